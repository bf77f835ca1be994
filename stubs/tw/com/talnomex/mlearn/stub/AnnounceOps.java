// The stand-in for the school's mService web service: course announcements.
package tw.com.talnomex.mlearn.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class AnnounceOps {
    static final String[] BULLETIN_FIELDS = {
            "id", "BulletinId", "courseId", "CourseId", "bulType", "BulType", "caption", "Caption",
            "content", "Content", "beginDate", "BeginDate", "endDate", "EndDate", "notifyType", "NotifyType",
    };

    static void register(MService s) {
        s.register("GetStuAnnouncementList", AnnounceOps::list);
        s.register("GetAnnouncementList", AnnounceOps::list);
        s.register("GetAnnouncementDetail", AnnounceOps::detail);
        s.register("AddAnnouncement", AnnounceOps::add);
    }

    /** The course's announcements of the requested bulType (1 latest, 2 important), latest begin date first. */
    static String list(Call c) {
        c.account();
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : c.server().rows("announce", "courseId", c.arg("courseId"))) {
            if (r.getOrDefault("bulType", "").equals(c.arg("bulType"))) {
                found.add(r);
            }
        }
        found.sort(Comparator.comparing((Map<String, String> r) -> r.getOrDefault("beginDate", "")).reversed());
        return MService.rows("BulletinData", found, BULLETIN_FIELDS);
    }

    static String detail(Call c) {
        c.account();
        Map<String, String> r = c.server().row("announce", "id", c.arg("bulletinId"));
        return r == null ? "" : "<BulletinData>" + MService.fields(r, BULLETIN_FIELDS) + "</BulletinData>";
    }

    /** Only the course's teacher or assistant may add; status 0 names the new announcement's id. */
    static String add(Call c) {
        String account = c.account();
        String courseId = c.arg("courseId");
        boolean staff = c.server().rows("member", "courseId", courseId).stream()
                .anyMatch(m -> account.equals(m.get("accountId")) && List.of("tea", "ta").contains(m.get("role")));
        if (!staff) {
            return MService.xml("Status", "1") + MService.xml("Description", "not a teacher of course " + courseId);
        }
        Map<String, String> r = c.server().add("announce", Map.of("courseId", courseId, "poster", account,
                "bulType", c.arg("bulType"), "caption", c.arg("caption"), "content", c.arg("content"),
                "beginDate", c.arg("beginDate"), "endDate", c.arg("endDate"), "notifyType", c.arg("notify")));
        return MService.xml("Status", "0") + MService.xml("Description", r.get("id"));
    }
}
