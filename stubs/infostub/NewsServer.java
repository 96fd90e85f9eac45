/*
 * Stand-in for the news server (127.0.0.1 only). Its data is a channel table and, per channel,
 * a few articles made from the channel's topics; the local channel's articles name the city
 * nearest to the given lng/lat:
 *   GET .../channel?...                 {"status":"0","item":[{"id","name","bisCustom"}]}
 *   GET .../list?channelId&pageSize...  {"status":"0","item":[{newsId,title,abstracts,pubDate,source,smallpicurl,newsType,author,content}]}
 *   GET .../content?newsId...           {"status":"0","item":[{title,pubDate,source,newsType,author,content,picCount,pictures,vidUrl}]},
 *                                       status "1" and no item for an unknown id
 *   GET /img/N.png                      a small solid-colour PNG
 */
package infostub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class NewsServer extends InfoServer {
    /** id, name, custom by default, topics */
    private static final Object[][] CHANNELS = {
            {201, "今日要闻", false, "经济,交通,天气"},
            {202, "体育", true, "足球,篮球,马拉松"},
            {203, "娱乐", true, "电影,音乐节,综艺"},
            {204, "星座", false, "运势,性格"},
            {205, "时尚", false, "春装,配饰"},
            {206, "本地", false, "地铁,公园,社区"},
            {207, "财经", false, "股市,汇率,消费"},
            {208, "科技", false, "芯片,航天,新能源"},
            {209, "社会", false, "志愿者,教育"},
            {210, "汽车", true, "新车,充电桩"},
            {211, "房产", false, "租房,楼市"},
            {212, "军事", false, "演习,装备"},
    };
    private String base = "";

    @Override
    public String start() throws IOException {
        base = super.start();
        return base;
    }

    @Override
    protected Reply answer(String path, Map<String, String> q) throws IOException {
        try {
            if (path.startsWith("/img/")) {
                return png(path);
            }
            if (path.endsWith("/channel")) {
                JSONArray items = new JSONArray();
                for (Object[] c : CHANNELS) {
                    items.put(new JSONObject().put("id", c[0]).put("name", c[1]).put("bisCustom", c[2]));
                }
                return json(new JSONObject().put("status", "0").put("item", items));
            }
            if (path.endsWith("/list")) {
                Object[] c = channel(Integer.parseInt(q.get("channelId")));
                if (c == null) {
                    return json(new JSONObject().put("status", "1").put("message", "no such channel"));
                }
                int place = place(q);
                JSONArray items = new JSONArray();
                String[] topics = ((String) c[3]).split(",");
                int size = q.containsKey("pageSize") ? Integer.parseInt(q.get("pageSize")) : 10;
                for (int k = 1; k <= Math.min(size, topics.length + 2); k++) {
                    JSONObject a = article(c, k, place);
                    a.remove("pictures");
                    a.put("smallpicurl", base + "/img/" + k + ".png");
                    items.put(a);
                }
                return json(new JSONObject().put("status", "0").put("item", items));
            }
            if (path.endsWith("/content")) {
                String[] id = String.valueOf(q.get("newsId")).split("-", 3);
                Object[] c = id.length == 3 ? channel(Integer.parseInt(id[0])) : null;
                if (c == null) {
                    return json(new JSONObject().put("status", "1").put("message", "no such article"));
                }
                return json(new JSONObject().put("status", "0").put("item", new JSONArray().put(article(c, Integer.parseInt(id[1]), Integer.parseInt(id[2])))));
            }
        } catch (JSONException | NumberFormatException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return null;
    }

    private static Object[] channel(int id) {
        for (Object[] c : CHANNELS) {
            if ((int) c[0] == id) {
                return c;
            }
        }
        return null;
    }

    /** The city nearest to lng/lat as its index in WeatherServer's table, -1 without a place. */
    private static int place(Map<String, String> q) {
        if (q.containsKey("lng") && q.containsKey("lat")) {
            return WeatherServer.cityIndex(Double.parseDouble(q.get("lng")), Double.parseDouble(q.get("lat")));
        }
        return -1;
    }

    /** Article k of a channel: two paragraphs, a picture between them when k is odd. */
    private JSONObject article(Object[] c, int k, int placeIndex) throws JSONException {
        String place = placeIndex < 0 ? "全国" : WeatherServer.cityName(placeIndex);
        String[] topics = ((String) c[3]).split(",");
        String topic = topics[(k - 1) % topics.length];
        String title = place + c[1] + "：" + topic + "动态第" + k + "期";
        String first = place + "今日" + topic + "方面有新进展，记者在现场了解到相关情况。";
        String second = "有关部门表示，" + topic + "工作将继续推进，请关注后续报道。";
        boolean picture = k % 2 == 1;
        JSONObject a = new JSONObject()
                .put("newsId", c[0] + "-" + k + "-" + placeIndex)
                .put("title", title)
                .put("abstracts", first)
                .put("pubDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() - k * 3600_000L)))
                .put("source", c[1] + "频道")
                .put("newsType", String.valueOf(c[0]))
                .put("author", "记者" + k)
                .put("content", first + (picture ? "[IMG_1]" : "") + second)
                .put("picCount", picture ? "1" : "null")
                .put("vidUrl", "");
        JSONArray pictures = new JSONArray();
        if (picture) {
            pictures.put(new JSONObject().put("title", topic).put("url", base + "/img/" + k + ".png"));
        }
        a.put("pictures", pictures);
        return a;
    }

    private static Reply png(String path) throws IOException {
        int n = Integer.parseInt(path.replaceAll("\\D", ""));
        return png(32, 24, 0x204080 + (n * 0x302010 & 0x7f7f7f));
    }

    private static Reply json(JSONObject o) {
        return Reply.text(200, "application/json", o.toString());
    }
}
