// The stand-in for the school's mService web service: system news.
package tw.com.talnomex.mlearn.stub;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class NewsOps {
    static void register(MService s) {
        s.register("GetSystemNewsList2", NewsOps::systemNews);
    }

    /** The latest topCount news rows (all of them without a topCount), latest first. */
    static String systemNews(Call c) {
        List<Map<String, String>> news = c.server().rows("news");
        news.sort(Comparator.comparing((Map<String, String> r) -> r.getOrDefault("postTime", "")).reversed());
        String top = c.arg("topCount");
        if (top != null && !top.isBlank()) {
            news = news.subList(0, Math.max(0, Math.min(news.size(), Integer.parseInt(top.trim()))));
        }
        return MService.rows("SystemNewsData", news, "id", "NewsId", "caption", "Caption", "isUrl", "IsUrl",
                "beginTime", "BeginTime", "endTime", "EndTime", "poster", "PosterName", "postTime", "PostTime",
                "content", "Content");
    }
}
