// The stand-in for the school's mService web service: homework, its submissions and their lists.
package tw.com.talnomex.mlearn.stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Homework rows (`homework`) of a course and the students' submissions (`hwkSubmit`). Dates are yyyy-MM-dd and
 * are compared with today's date: a homework is open from beginDate through endDate, closed after endDate.
 * The list types are the ones the app's tab fragments send (the tabs' names in the list activities).
 * <p>
 * GetStuHomeworkList (the caller's own homework; a homework not yet begun is not shown) by listType:
 * 1 need submit: open, not submitted; 2 peer: submitted and peer-reviewed (isStuEvaluate);
 * 3 not submitted: closed, not submitted; 4 submitted: submitted, not peer-reviewed.
 * <p>
 * GetTeaHomeworkList by listType: 1 processing: open; 2 pending: closed, not graded; 3 processed: closed and
 * graded; 4 forenotice: not yet begun.
 * <p>
 * GetHwkSubmitList by listType (the app's note: 0 not submitted, 1 submitted): 1 the homework's submissions;
 * 0 the course's students without one.
 */
final class HomeworkOps {
    static void register(MService s) {
        s.register("GetStuHomeworkList", HomeworkOps::stuHomeworkList);
        s.register("GetTeaHomeworkList", HomeworkOps::teaHomeworkList);
        s.register("GetHomeworkInfo", HomeworkOps::homeworkInfo);
        s.register("GetHwkSubmitList", HomeworkOps::hwkSubmitList);
    }

    static final String[] HOMEWORK_FIELDS = {
            "id", "HomeworkId", "displayName", "DisplayName", "unitName", "UnitName", "content", "Content",
            "beginDate", "BeginDate", "endDate", "EndDate", "submitType", "SubmitType",
    };

    static String stuHomeworkList(Call c) {
        String account = c.account();
        String listType = c.arg("listType");
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> h : c.server().rows("homework", "courseId", c.arg("courseId"))) {
            if (state(h) < 0) {
                continue;
            }
            Map<String, String> sub = submission(c.server(), h.get("id"), account);
            boolean peer = "true".equals(h.get("isStuEvaluate"));
            String type = sub == null ? (state(h) == 0 ? "1" : "3") : (peer ? "2" : "4");
            if (type.equals(listType)) {
                Map<String, String> row = new LinkedHashMap<>(h);
                row.put("hwkSubmitId", sub == null ? null : sub.get("id"));
                list.add(row);
            }
        }
        return MService.rows("HomeworkData", list, with(HOMEWORK_FIELDS, "hwkSubmitId", "HwkSubmitId"));
    }

    static String teaHomeworkList(Call c) {
        c.account();
        String listType = c.arg("listType");
        List<Map<String, String>> students = c.server().rows("member", "courseId", c.arg("courseId"));
        students.removeIf(m -> !"stu".equals(m.get("role")));
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> h : c.server().rows("homework", "courseId", c.arg("courseId"))) {
            int state = state(h);
            String type = state < 0 ? "4" : state == 0 ? "1" : "true".equals(h.get("graded")) ? "3" : "2";
            if (type.equals(listType)) {
                int submitted = c.server().rows("hwkSubmit", "hwkId", h.get("id")).size();
                long notSubmitted = students.stream()
                        .filter(m -> submission(c.server(), h.get("id"), m.get("accountId")) == null).count();
                Map<String, String> row = new LinkedHashMap<>(h);
                row.put("submitCount", String.valueOf(submitted));
                row.put("noSubmitCount", String.valueOf(notSubmitted));
                list.add(row);
            }
        }
        return MService.rows("HomeworkData", list,
                with(HOMEWORK_FIELDS, "submitCount", "SubmitCount", "noSubmitCount", "NoSubmitCount"));
    }

    static String homeworkInfo(Call c) {
        c.account();
        Map<String, String> h = c.server().row("homework", "id", c.arg("hwkId"));
        return h == null ? "" : "<HomeworkData>" + MService.fields(h, HOMEWORK_FIELDS) + "</HomeworkData>";
    }

    static String hwkSubmitList(Call c) {
        c.account();
        String hwkId = c.arg("hwkId");
        List<Map<String, String>> list = new ArrayList<>();
        if ("1".equals(c.arg("listType"))) {
            for (Map<String, String> s : c.server().rows("hwkSubmit", "hwkId", hwkId)) {
                list.add(submitData(c.server(), hwkId, s.get("accountId"), s));
            }
            list.sort(Comparator.comparing(r -> r.getOrDefault("submitTime", "")));
        } else {
            for (Map<String, String> m : c.server().rows("member", "courseId", c.arg("courseId"))) {
                if ("stu".equals(m.get("role")) && submission(c.server(), hwkId, m.get("accountId")) == null) {
                    list.add(submitData(c.server(), hwkId, m.get("accountId"), Map.of()));
                }
            }
        }
        return MService.rows("SubmitData", list, "hwkId", "HwkId", "id", "HwkSubmitId", "name", "Submiter",
                "submitTime", "SubmitTime");
    }

    /** -1 not yet begun, 0 open, 1 closed. */
    private static int state(Map<String, String> h) {
        String today = LocalDate.now().toString();
        return today.compareTo(h.getOrDefault("beginDate", "")) < 0 ? -1
                : today.compareTo(h.getOrDefault("endDate", "")) <= 0 ? 0 : 1;
    }

    private static Map<String, String> submission(MService s, String hwkId, String accountId) {
        for (Map<String, String> sub : s.rows("hwkSubmit", "hwkId", hwkId)) {
            if (sub.get("accountId").equals(accountId)) {
                return sub;
            }
        }
        return null;
    }

    private static Map<String, String> submitData(MService s, String hwkId, String accountId, Map<String, String> sub) {
        Map<String, String> row = new LinkedHashMap<>(sub);
        Map<String, String> a = s.row("account", "id", accountId);
        row.put("hwkId", hwkId);
        row.put("name", a == null ? accountId : a.get("name"));
        return row;
    }

    private static String[] with(String[] fields, String... more) {
        String[] all = Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        return all;
    }
}
