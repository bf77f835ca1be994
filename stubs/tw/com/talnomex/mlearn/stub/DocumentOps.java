// The stand-in for the school's mService web service: course documents and their files.
package tw.com.talnomex.mlearn.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class DocumentOps {
    static void register(MService s) {
        s.register("GetMaterialDocList", DocumentOps::materialDocList);
        s.register("GetAttachFiles", DocumentOps::attachFiles);
    }

    /** The course's documents of one kind (docType 1 lecture, 2 reference), in seed order. */
    static String materialDocList(Call c) {
        c.account();
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> d : c.server().rows("doc", "courseId", c.arg("courseId"))) {
            if (d.get("docType").equals(c.arg("docType"))) {
                found.add(d);
            }
        }
        return MService.rows("MaterialDocData", found, "id", "DocumentId", "displayName", "DisplayName",
                "beginDate", "BeginDate", "endDate", "EndDate");
    }

    /**
     * The document's files that the request's userRole (0 teacher, 1 assistant, 2 student) may see:
     * a file's roles key lists them. A request without a role sees none.
     */
    static String attachFiles(Call c) {
        c.account();
        String role = c.arg("userRole");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> f : c.server().rows("file", "docId", c.arg("docId"))) {
            if (role != null && Arrays.asList(f.getOrDefault("roles", "").split(",")).contains(role.trim())) {
                found.add(f);
            }
        }
        return MService.rows("AttachFileInfoData", found, "id", "AttachMediaId", "name", "DisplayFileName",
                "url", "RealityFileName", "mimeType", "MimeType", "size", "FileSize");
    }
}
