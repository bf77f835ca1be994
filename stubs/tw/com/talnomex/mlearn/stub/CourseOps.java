// The stand-in for the school's mService web service: course lists by role.
package tw.com.talnomex.mlearn.stub;

import java.util.Map;

final class CourseOps {
    static void register(MService s) {
        s.register("GetCourseList", CourseOps::courseList);
    }

    /** With a known ticket: the courses where the request's accountId is a member in its role (tea, ta, stu, aud). */
    static String courseList(Call c) {
        c.account();
        StringBuilder b = new StringBuilder();
        for (Map<String, String> m : c.server().rows("member", "accountId", c.arg("accountId"))) {
            Map<String, String> course = c.server().row("course", "id", m.get("courseId"));
            if (course == null || !m.get("role").equals(c.arg("role"))) {
                continue;
            }
            Map<String, String> teacher = c.server().row("account", "id", course.get("teacher"));
            b.append("<CourseData>").append(MService.fields(course, "id", "CourseId", "pmtCrsNo", "PmtCrsNo",
                    "courseNo", "CourseNo", "courseName", "CourseName", "crsYear", "CrsYear", "crsSemester",
                    "CrsSemester", "forumEnable", "ForumEnable", "oldCourse", "OldCourse", "time", "Time"))
                    .append(MService.xml("TeacherName", teacher == null ? null : teacher.get("name")))
                    .append(MService.xml("UserRole", m.get("role"))).append("</CourseData>");
        }
        return b.toString();
    }
}
