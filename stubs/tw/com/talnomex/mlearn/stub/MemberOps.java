// The stand-in for the school's mService web service: a course's members, their personal data and e-mail.
package tw.com.talnomex.mlearn.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MemberOps {
    /** GetCourseUserContactInfo's userRole numbers and the member roles they stand for. */
    private static final Map<String, String> CONTACT_ROLES = Map.of("1", "tea", "2", "ta", "3", "stu");

    static void register(MService s) {
        s.register("GetMemberList", MemberOps::memberList);
        s.register("GetPersonalData", MemberOps::personalData);
        s.register("GetCourseUserContactInfo", MemberOps::contactInfo);
        s.register("SendMail", MemberOps::sendMail);
    }

    /** The accounts of the course's members with the role, in seed order, each with the member role. */
    private static List<Map<String, String>> members(Call c, String role) {
        c.account();
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> m : c.server().rows("member", "courseId", c.arg("courseId"))) {
            Map<String, String> a = c.server().row("account", "id", m.get("accountId"));
            if (a != null && m.get("role").equals(role)) {
                Map<String, String> row = new LinkedHashMap<>(a);
                row.put("role", role);
                found.add(row);
            }
        }
        return found;
    }

    static String memberList(Call c) {
        return MService.rows("AccountData", members(c, c.arg("role")),
                "id", "AccountId", "name", "Name", "departId", "DepartId", "role", "UserRole");
    }

    /** userRole 1, 2, 3: the course's teachers, assistants, students. */
    static String contactInfo(Call c) {
        return MService.rows("ContactInfoData", members(c, CONTACT_ROLES.get(c.arg("userRole"))),
                "id", "AccountId", "name", "AccountName", "email", "EMail");
    }

    /** The account row with its personal row's keys added and the department's name. */
    static String personalData(Call c) {
        c.account();
        Map<String, String> a = c.server().row("account", "id", c.arg("accountId"));
        if (a == null) {
            return "";
        }
        Map<String, String> p = new LinkedHashMap<>(a);
        Map<String, String> personal = c.server().row("personal", "accountId", a.get("id"));
        if (personal != null) {
            p.putAll(personal);
        }
        Map<String, String> depart = c.server().row("depart", "id", a.get("departId"));
        p.put("departName", depart != null ? depart.get("name") : a.get("departId"));
        return MService.fields(p, "departName", "DepartName", "name", "DisplayName", "account", "Account",
                "email", "EMail", "msn", "MSNAccount", "tel", "Phone", "mobile", "Mobile", "blogUrl", "BlogUrl",
                "officeRoom", "OfficeRoom", "nickName", "Nickname", "introduce", "SelfIntro");
    }

    /**
     * Records a "mail" entry: the sender (the ticket's account and its address), the to, cc and other
     * addresses (each list joined with "; "), subject, content and course. Status 1 without a recipient.
     */
    static String sendMail(Call c) {
        String from = c.account();
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("from", from);
        Map<String, String> a = c.server().row("account", "id", from);
        entry.put("fromEmail", a == null ? "" : a.getOrDefault("email", ""));
        for (String key : new String[] {"to", "cc", "other"}) {
            entry.put(key, addresses(c.arg(key)));
        }
        if ((entry.get("to") + entry.get("cc") + entry.get("other")).isEmpty()) {
            return MService.xml("Status", "1") + MService.xml("Description", "no recipient");
        }
        for (String key : new String[] {"subject", "content", "courseId"}) {
            entry.put(key, c.arg(key) == null ? "" : c.arg(key));
        }
        return MService.xml("Status", "0") + MService.xml("Description", c.server().record("mail", entry).get("id"));
    }

    private static String addresses(String list) {
        List<String> found = new ArrayList<>();
        for (String address : (list == null ? "" : list).split("[;,]")) {
            if (!address.isBlank()) {
                found.add(address.trim());
            }
        }
        return String.join("; ", found);
    }
}
