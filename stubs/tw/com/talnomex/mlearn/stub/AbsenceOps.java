// The stand-in for the school's mService web service: absence rules and records, roll calls.
package tw.com.talnomex.mlearn.stub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Rows: absenceRule (courseId and the points one roll call takes off per status: absent, late, leave),
 * absenceDate (a roll call: id, courseId, teacherId, activityName, absenceDate as "yyyy/MM/dd HH:mm:ss",
 * the form the edit screen parses) and absencePerson (absenceDateId, studentId, absenceType, reason).
 * Status codes as the screens send them: 0 present, 1 absent, 2 leave, 3 late.
 * The rules: GetAbsenceDescr states the course's points per status. A student's record counts the
 * roll calls of the course where the student was not present (absent, leave or late), lists their
 * dates with the status, and its Score is the sum of the points those take off (0 without a rule).
 * A student with no status in a roll call shows as present. Roll calls and their statuses are
 * read and written by the course's teachers and assistants only.
 */
final class AbsenceOps {
    static final String[] STATUS = {"出席", "缺席", "請假", "遲到"};
    static final String[] RULE_KEYS = {null, "absent", "leave", "late"};
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    static void register(MService s) {
        s.register("GetAbsenceDescr", AbsenceOps::descr);
        s.register("GetAbsenceStuRecord", AbsenceOps::stuRecord);
        s.register("GetAbsenceList", AbsenceOps::list);
        s.register("GetAbsenceDateInfo", AbsenceOps::dateInfo);
        s.register("GetAbsenceStudentList", AbsenceOps::studentList);
        s.register("AddAbsenceDate", AbsenceOps::addDate);
        s.register("AddPersonRollBook", c -> setStatus(c, "0", ""));
        s.register("AddAbsencePerson", c -> setStatus(c, c.arg("IsAbsenceType"), c.arg("Reason")));
    }

    static String descr(Call c) {
        c.account();
        Map<String, String> r = c.server().row("absenceRule", "courseId", c.arg("courseId"));
        return r == null ? "" : MService.escape("缺席每次扣 " + r.get("absent") + " 分，遲到每次扣 " + r.get("late")
                + " 分，請假每次扣 " + r.get("leave") + " 分。");
    }

    static String stuRecord(Call c) {
        String courseId = c.arg("courseId"), student = c.arg("StudentId");
        if (!c.account().equals(student)) {
            staff(c, courseId);
        }
        Map<String, String> rule = c.server().row("absenceRule", "courseId", courseId);
        int count = 0, score = 0;
        List<String> dates = new ArrayList<>();
        for (Map<String, String> d : rollCalls(c, courseId)) {
            Map<String, String> p = person(c, d.get("id"), student);
            int type = p == null ? 0 : Integer.parseInt(p.get("absenceType"));
            if (type != 0) {
                count++;
                score += rule == null ? 0 : Integer.parseInt(rule.get(RULE_KEYS[type]));
                dates.add(d.get("absenceDate") + " " + STATUS[type]);
            }
        }
        dates.sort(null);
        return MService.xml("RecordCount", String.valueOf(count)) + MService.xml("RecordDate", String.join("<br>", dates))
                + MService.xml("Score", String.valueOf(score));
    }

    /** The course's roll calls, latest first. */
    static String list(Call c) {
        staff(c, c.arg("courseId"));
        List<Map<String, String>> rows = rollCalls(c, c.arg("courseId"));
        rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("absenceDate")).reversed());
        return MService.rows("AbsenceData", rows, ABSENCE_FIELDS);
    }

    static final String[] ABSENCE_FIELDS = {"id", "AbsenceDataId", "courseId", "CourseId",
            "activityName", "ActivityName", "teacherId", "TeacherId", "absenceDate", "AbsenceDate"};

    static String dateInfo(Call c) {
        return MService.fields(rollCall(c, c.arg("AbsenceDateId")), ABSENCE_FIELDS);
    }

    /** The course's students with their status in the roll call (present when it has none yet). */
    static String studentList(Call c) {
        String courseId = c.arg("courseId");
        staff(c, courseId);
        StringBuilder b = new StringBuilder();
        for (Map<String, String> m : c.server().rows("member", "courseId", courseId)) {
            if ("stu".equals(m.get("role"))) {
                Map<String, String> a = c.server().row("account", "id", m.get("accountId"));
                Map<String, String> p = person(c, c.arg("AbsenceDateId"), m.get("accountId"));
                b.append("<AbsenceStuData>").append(MService.xml("StudentId", a.get("id")))
                        .append(MService.xml("Account", a.get("account"))).append(MService.xml("Name", a.get("name")))
                        .append(MService.xml("AbsenceType", p == null ? "0" : p.get("absenceType")))
                        .append(MService.xml("Reason", p == null ? "" : p.get("reason"))).append("</AbsenceStuData>");
            }
        }
        return b.toString();
    }

    /** Stores the roll call, or updates the name and date of the one with this id. */
    static String addDate(Call c) {
        String courseId = c.arg("courseId"), id = c.arg("AbsenceDateId");
        String teacher = staff(c, courseId);
        String date = LocalDateTime.parse(c.arg("AbsenceDate")).format(SHOWN);
        synchronized (c.server()) {
            Map<String, String> d = c.server().row("absenceDate", "id", id);
            if (d == null) {
                c.server().add("absenceDate", Map.of("id", id, "courseId", courseId, "teacherId", teacher,
                        "activityName", c.arg("ActivityName"), "absenceDate", date));
            } else if (courseId.equals(d.get("courseId"))) {
                d.put("activityName", c.arg("ActivityName"));
                d.put("absenceDate", date);
            } else {
                throw new IllegalArgumentException("roll call " + id + " is not of " + courseId);
            }
        }
        return MService.xml("Status", "0") + MService.xml("Description", id);
    }

    /** Sets a student's status and reason in a roll call of a course the caller teaches. */
    static String setStatus(Call c, String type, String reason) {
        Map<String, String> d = rollCall(c, c.arg("AbsenceDateId"));
        String student = c.arg("StudentId");
        if (type == null || !type.matches("[0-3]") || c.server().rows("member", "courseId", d.get("courseId"))
                .stream().noneMatch(m -> student.equals(m.get("accountId")) && "stu".equals(m.get("role")))) {
            throw new IllegalArgumentException("status " + type + " for " + student + " in " + d.get("id"));
        }
        synchronized (c.server()) {
            Map<String, String> p = person(c, d.get("id"), student);
            if (p == null) {
                c.server().add("absencePerson", Map.of("absenceDateId", d.get("id"), "studentId", student,
                        "absenceType", type, "reason", reason == null ? "" : reason));
            } else {
                p.put("absenceType", type);
                p.put("reason", reason == null ? "" : reason);
            }
        }
        return MService.xml("Status", "0") + MService.xml("Description", d.get("id"));
    }

    private static List<Map<String, String>> rollCalls(Call c, String courseId) {
        return c.server().rows("absenceDate", "courseId", courseId);
    }

    /** The roll call with this id, of a course the caller teaches. */
    private static Map<String, String> rollCall(Call c, String id) {
        Map<String, String> d = c.server().row("absenceDate", "id", id);
        if (d == null) {
            throw new IllegalArgumentException("no roll call " + id);
        }
        staff(c, d.get("courseId"));
        return d;
    }

    private static Map<String, String> person(Call c, String absenceDateId, String studentId) {
        for (Map<String, String> p : c.server().rows("absencePerson", "absenceDateId", absenceDateId)) {
            if (p.get("studentId").equals(studentId)) {
                return p;
            }
        }
        return null;
    }

    /** The caller's account id when the caller is a teacher or assistant of the course; otherwise an error. */
    private static String staff(Call c, String courseId) {
        String me = c.account();
        for (Map<String, String> m : c.server().rows("member", "courseId", courseId)) {
            if (me.equals(m.get("accountId")) && ("tea".equals(m.get("role")) || "ta".equals(m.get("role")))) {
                return me;
            }
        }
        throw new IllegalArgumentException(me + " does not teach " + courseId);
    }
}
