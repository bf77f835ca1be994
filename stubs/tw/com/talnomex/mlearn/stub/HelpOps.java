// The stand-in for the school's mService web service: help classes and help messages.
package tw.com.talnomex.mlearn.stub;

import java.util.Map;

final class HelpOps {
    static void register(MService s) {
        s.register("GetHelpClassList", HelpOps::helpClasses);
        s.register("RegistryHelpMessage", HelpOps::registryHelpMessage);
    }

    static String helpClasses(Call c) {
        return MService.rows("HelpClassData", c.server().rows("helpClass"), "id", "ClassId", "caption", "Caption");
    }

    /**
     * Every argument goes to the outbox as a "help" entry; the answer names the entry's id. A classId
     * that names no help class gets status 1 and is not recorded.
     */
    static String registryHelpMessage(Call c) {
        String classId = c.arg("classId");
        if (classId != null && c.server().row("helpClass", "id", classId) == null) {
            return MService.xml("Status", "1") + MService.xml("Description", "no help class " + classId);
        }
        Map<String, String> entry = c.server().record("help", c.args());
        return MService.xml("Status", "0") + MService.xml("Description", entry.get("id"));
    }
}
