/*
 * Stand-in for the hot-topic (operation) configuration server (127.0.0.1 only). Its data is a
 * small table of entries, each switched on or off by the day of the month:
 *   GET /operate/config    {"data":{"config":[{mark,status,title,iconType,icon}]}}
 *   GET /img/N.png         a small solid-colour PNG (the icons)
 */
package infostub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

public class TopicServer extends InfoServer {
    /** mark, title, icon type, on from day, on until day */
    private static final Object[][] ENTRIES = {
            {"launcher_Operate", "春节出行提示", "PNG", 1, 31},
            {"map_poi_Operate", "节假日高速免费通行", "PNG", 1, 31},
            {"map_poi_ncov_end_search", "目的地防疫查询", "PNG", 32, 32},
    };
    private String base = "";
    /** The day the switches are computed for (today, unless a test sets it). */
    public Calendar today = Calendar.getInstance();

    @Override
    public String start() throws IOException {
        base = super.start();
        return base;
    }

    @Override
    protected Reply answer(String path, Map<String, String> q) throws IOException {
        if (path.startsWith("/img/")) {
            return png(24, 24, 0xE53935);
        }
        if (!path.endsWith("/operate/config")) {
            return null;
        }
        try {
            int day = today.get(Calendar.DAY_OF_MONTH);
            JSONArray config = new JSONArray();
            for (int i = 0; i < ENTRIES.length; i++) {
                Object[] e = ENTRIES[i];
                boolean on = day >= (int) e[3] && day <= (int) e[4];
                config.put(new JSONObject().put("mark", e[0]).put("status", on ? "1" : "0").put("title", e[1])
                        .put("iconType", e[2]).put("icon", base + "/img/" + i + ".png"));
            }
            return Reply.text(200, "application/json", new JSONObject().put("data", new JSONObject().put("config", config)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
