// The stand-in for the school's mService web service: forums, topics, replies and file uploads.
package tw.com.talnomex.mlearn.stub;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ForumOps {
    static void register(MService s) {
        s.register("GetForumList", ForumOps::forums);
        s.register("GetTopicList", ForumOps::topics);
        s.register("GetTopicInfo", ForumOps::topicInfo);
        s.register("GetReplyList", ForumOps::replies);
        s.register("AddDiscussReply", ForumOps::addReply);
        s.register("DeleteDiscussReply", ForumOps::deleteReply);
        s.register("GetTopicUnitList", ForumOps::units);
        s.register("GetTopicForumList", ForumOps::topicForums);
        s.register("AddDiscussTopic", ForumOps::addTopic);
        s.register("DeleteDiscussTopic", ForumOps::deleteTopic);
        s.register("FileUploadManage", ForumOps::upload);
    }

    /** The course's forums, each with the number of its topics. */
    static String forums(Call c) {
        c.account();
        StringBuilder b = new StringBuilder();
        for (Map<String, String> f : c.server().rows("forum", "courseId", c.arg("courseId"))) {
            int count = c.server().rows("topic", "forumId", f.get("id")).size();
            b.append("<DiscussForumData>").append(MService.fields(f, "id", "ForumId", "caption", "Caption"))
                    .append(MService.xml("TopicCount", String.valueOf(count))).append("</DiscussForumData>");
        }
        return b.toString();
    }

    /** The forum's topics in the course, with the date and poster of the latest reply. */
    static String topics(Call c) {
        c.account();
        StringBuilder b = new StringBuilder();
        for (Map<String, String> t : c.server().rows("topic", "forumId", c.arg("forumId"))) {
            if (!t.get("courseId").equals(c.arg("courseId"))) {
                continue;
            }
            List<Map<String, String>> replies = replies(c.server(), t.get("id"));
            b.append("<DiscussTopicData>").append(MService.fields(t, "id", "TopicId", "replyId", "ReplyId",
                    "forumId", "ForumId", "caption", "Caption", "beginDate", "BeginDate", "endDate", "EndDate"));
            if (!replies.isEmpty()) {
                Map<String, String> last = replies.get(replies.size() - 1);
                b.append(MService.xml("LastPostDate", last.get("postDate")))
                        .append(MService.xml("LastPostName", name(c.server(), last.get("accountId"))));
            }
            b.append("</DiscussTopicData>");
        }
        return b.toString();
    }

    /** The topic's post; InProcess is true while today lies within its begin and end dates. */
    static String topicInfo(Call c) {
        c.account();
        Map<String, String> t = c.server().row("topic", "id", c.arg("topicId"));
        if (t == null) {
            return "";
        }
        String today = LocalDate.now().toString();
        boolean open = today.compareTo(t.get("beginDate")) >= 0 && today.compareTo(t.get("endDate")) <= 0;
        return MService.fields(t, "id", "TopicId", "replyId", "ReplyId", "forumId", "ForumId", "caption", "Caption",
                "content", "Content", "postDate", "PostDate", "accountId", "AccountId")
                + MService.xml("Poster", name(c.server(), t.get("accountId")))
                + MService.xml("InProcess", String.valueOf(open));
    }

    static String replies(Call c) {
        c.account();
        StringBuilder b = new StringBuilder();
        for (Map<String, String> r : replies(c.server(), c.arg("topicId"))) {
            b.append("<DiscussReplyData>").append(MService.fields(r, "id", "ReplyId", "topicId", "TopicId",
                    "parentId", "ParentId", "caption", "Caption", "content", "Content", "postDate", "PostDate",
                    "accountId", "AccountId"))
                    .append(MService.xml("Poster", name(c.server(), r.get("accountId"))))
                    .append(MService.xml("IsDeletedMark", "false")).append("</DiscussReplyData>");
        }
        return b.toString();
    }

    /** Stores the reply under the id the app made; the reply screens read false as stored. */
    static String addReply(Call c) {
        String account = c.account();
        Map<String, String> t = c.server().row("topic", "id", c.arg("topicId"));
        if (t == null) {
            return "true";
        }
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", c.arg("newTopicReplyId"));
        r.put("topicId", t.get("id"));
        r.put("courseId", t.get("courseId"));
        r.put("parentId", c.arg("replyId"));
        r.put("accountId", account);
        r.put("caption", c.arg("subject"));
        r.put("content", c.arg("content"));
        r.put("postDate", now());
        c.server().add("reply", r);
        return "false";
    }

    /** A reply goes when it is the caller's own or the caller teaches the course. */
    static String deleteReply(Call c) {
        String account = c.account();
        Map<String, String> r = c.server().row("reply", "id", c.arg("replyId"));
        if (r == null || !(account.equals(r.get("accountId")) || teaches(c.server(), account, r.get("courseId")))) {
            return "false";
        }
        return String.valueOf(c.server().remove("reply", "id", r.get("id")));
    }

    static String units(Call c) {
        c.account();
        return MService.rows("TopicUnitData", c.server().rows("forumUnit", "courseId", c.arg("courseId")),
                "id", "TreeNodeId", "unitName", "UnitName");
    }

    static String topicForums(Call c) {
        c.account();
        return MService.rows("TopicForumData", c.server().rows("forum", "courseId", c.arg("courseId")),
                "id", "ForumId", "caption", "Caption");
    }

    /** A teacher of the course stores a topic under the id the app made; true when stored. */
    static String addTopic(Call c) {
        String account = c.account();
        if (!teaches(c.server(), account, c.arg("courseId"))) {
            return "false";
        }
        Map<String, String> t = new LinkedHashMap<>();
        t.put("id", c.arg("newTopicId"));
        t.put("replyId", "R-" + c.arg("newTopicId"));
        t.put("courseId", c.arg("courseId"));
        t.put("forumId", c.arg("forumId"));
        t.put("unitId", c.arg("unitId"));
        t.put("caption", c.arg("topicName"));
        t.put("content", c.arg("content"));
        t.put("beginDate", c.arg("beginDate"));
        t.put("endDate", c.arg("endDate"));
        t.put("accountId", account);
        t.put("postDate", now());
        c.server().add("topic", t);
        return "true";
    }

    /** A teacher of the course deletes the topic with its replies. */
    static String deleteTopic(Call c) {
        String account = c.account();
        Map<String, String> t = c.server().row("topic", "id", c.arg("topicId"));
        if (t == null || !teaches(c.server(), account, t.get("courseId"))) {
            return "false";
        }
        c.server().remove("reply", "topicId", t.get("id"));
        return String.valueOf(c.server().remove("topic", "id", t.get("id")));
    }

    /**
     * app.asmx: decodes the Base64 medias and stores the file for its owner (referenceSourceId as resId,
     * with its metaType); the app reads 0 as stored.
     */
    static String upload(Call c) {
        byte[] data = Base64.getMimeDecoder().decode(c.arg("medias"));
        String name = c.arg("fileName");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("name", name);
        f.put("resId", c.arg("referenceSourceId"));
        f.put("metaType", c.arg("metaType"));
        f.put("courseId", c.arg("courseId"));
        f.put("uploaderId", c.arg("UploaderId"));
        f.put("url", c.server().storeFile(name, data));
        f.put("size", String.valueOf(data.length));
        f.put("mimeType", MService.mimeType(name));
        c.server().add("file", f);
        return "0";
    }

    private static List<Map<String, String>> replies(MService s, String topicId) {
        List<Map<String, String>> replies = s.rows("reply", "topicId", topicId);
        replies.sort(Comparator.comparing(r -> r.getOrDefault("postDate", "")));
        return replies;
    }

    /** The account is the course's teacher or assistant. */
    private static boolean teaches(MService s, String accountId, String courseId) {
        for (Map<String, String> m : s.rows("member", "accountId", accountId)) {
            if (m.get("courseId").equals(courseId) && (m.get("role").equals("tea") || m.get("role").equals("ta"))) {
                return true;
            }
        }
        return false;
    }

    private static String name(MService s, String accountId) {
        Map<String, String> a = s.row("account", "id", accountId);
        return a == null ? null : a.get("name");
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
