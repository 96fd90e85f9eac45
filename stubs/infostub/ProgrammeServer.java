/*
 * Stand-in for the audio-programme search server (127.0.0.1 only). Its data is a small track
 * table (title, announcer, category); it answers
 *   GET /radio/p1/searchTracks?keyword&pageSize...
 *        {"result":{"content":[{announcer:{nickname,id,avatarUrl}, trackTitle, playUrl24M4a, playUrl32,
 *         playUrl64, playUrl64M4a, coverUrlLarge, coverUrlMiddle, coverUrlSmall, duration}]}}
 *        with the tracks whose title, announcer or category holds the keyword (an empty keyword
 *        matches none), at most pageSize of them.
 */
package infostub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

public class ProgrammeServer extends InfoServer {
    /** title, announcer, category, seconds */
    private static final Object[][] TRACKS = {
            {"郭德纲相声：论五十年相声之变迁", "德云社", "相声", 1820},
            {"相声：报菜名", "曲艺团", "相声", 960},
            {"单田芳评书：隋唐演义 第一回", "单田芳", "评书", 1500},
            {"评书：三国演义 第一回", "袁阔成", "评书", 1560},
            {"睡前故事：小红帽", "故事姐姐", "故事", 420},
            {"儿童故事：三只小猪", "故事姐姐", "故事", 380},
            {"有声小说：平凡的世界 第一章", "主播小北", "有声小说", 1800},
            {"有声书：活着 第一章", "主播小南", "有声书", 1700},
            {"笑话段子精选 第一期", "开心主播", "段子", 300},
            {"京剧：霸王别姬 选段", "戏曲频道", "戏曲", 600},
            {"黄梅戏：天仙配 选段", "戏曲频道", "戏曲", 540},
    };

    @Override
    protected Reply answer(String path, Map<String, String> q) throws IOException {
        if (!path.endsWith("/searchTracks")) {
            return null;
        }
        String keyword = q.containsKey("keyword") ? q.get("keyword") : "";
        int size = q.containsKey("pageSize") ? Integer.parseInt(q.get("pageSize")) : 20;
        try {
            JSONArray content = new JSONArray();
            for (int i = 0; i < TRACKS.length && content.length() < size; i++) {
                Object[] t = TRACKS[i];
                if (!keyword.isEmpty() && (((String) t[0]).contains(keyword) || ((String) t[1]).contains(keyword)
                        || ((String) t[2]).contains(keyword))) {
                    String audio = "/audio/" + i;
                    content.put(new JSONObject()
                            .put("announcer", new JSONObject().put("nickname", t[1]).put("id", String.valueOf(1000 + i)).put("avatarUrl", "/img/" + i + ".png"))
                            .put("trackTitle", t[0])
                            .put("playUrl24M4a", audio + "_24.m4a").put("playUrl32", audio + "_32.mp3")
                            .put("playUrl64", audio + "_64.mp3").put("playUrl64M4a", audio + "_64.m4a")
                            .put("coverUrlLarge", "/img/" + i + ".png").put("coverUrlMiddle", "/img/" + i + ".png")
                            .put("coverUrlSmall", "/img/" + i + ".png").put("duration", String.valueOf(t[3])));
                }
            }
            return Reply.text(200, "application/json", new JSONObject().put("result", new JSONObject().put("content", content)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
