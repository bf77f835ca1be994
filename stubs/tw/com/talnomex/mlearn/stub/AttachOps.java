// The stand-in for the school's mService web service: the attachment lists of any area.
package tw.com.talnomex.mlearn.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GetAttachFileList(loginTicket, resId, metaType, courseId): the `file` rows whose resId and metaType are the ones
 * the app sends (the owner's id and the kind of owner, e.g. 20 a homework, 21 a submission, 30 a topic, 31 a
 * reply, 84 an announcement), in the order stored. RealityFileName is the URL the stand-in serves the file at.
 */
final class AttachOps {
    static void register(MService s) {
        s.register("GetAttachFileList", AttachOps::attachFileList);
    }

    static String attachFileList(Call c) {
        c.account();
        List<Map<String, String>> files = new ArrayList<>();
        for (Map<String, String> f : c.server().rows("file", "resId", c.arg("resId"))) {
            if (f.getOrDefault("metaType", "").equals(c.arg("metaType"))) {
                files.add(f);
            }
        }
        return MService.rows("AttachFileInfoData", files, "id", "AttachMediaId", "name", "DisplayFileName",
                "url", "RealityFileName");
    }
}
