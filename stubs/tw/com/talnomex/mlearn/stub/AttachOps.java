// The stand-in for the school's mService web service: attachment lists.
package tw.com.talnomex.mlearn.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class AttachOps {
    static void register(MService s) {
        s.register("GetAttachFileList", AttachOps::attachFiles);
    }

    /**
     * The files of one owner: every caller sends the owner's id as resId and its kind as metaType
     * (20/21 homework and submissions, 30 topics, 31 replies, 84 announcements); file rows keep them
     * under the same keys. RealityFileName is the URL the app downloads.
     */
    static String attachFiles(Call c) {
        c.account();
        List<Map<String, String>> files = new ArrayList<>();
        for (Map<String, String> f : c.server().rows("file", "resId", c.arg("resId"))) {
            if (Objects.equals(f.get("metaType"), c.arg("metaType"))) {
                files.add(f);
            }
        }
        return MService.rows("AttachFileInfoData", files, "id", "AttachMediaId", "name", "DisplayFileName",
                "url", "RealityFileName", "mimeType", "MimeType", "size", "FileSize");
    }
}
