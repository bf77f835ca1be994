// The stand-in for the school's mService web service: a student's scores.
package tw.com.talnomex.mlearn.stub;

import java.util.List;
import java.util.Map;

final class ScoreOps {
    static void register(MService s) {
        s.register("GetScoreData", ScoreOps::scoreData);
    }

    /** The account's score items in the course, in seed order, each inside its category element. */
    static String scoreData(Call c) {
        c.account();
        StringBuilder b = new StringBuilder();
        for (Map<String, String> s : c.server().rows("score", "accountId", c.arg("accountId"))) {
            if (s.get("courseId").equals(c.arg("courseId"))) {
                String item = MService.rows("ScoreItemData", List.of(s),
                        "categoryName", "CategoryName", "displayName", "DisplayName", "score", "Score1");
                b.append('<').append(s.get("category")).append('>').append(item)
                        .append("</").append(s.get("category")).append('>');
            }
        }
        return b.toString();
    }
}
