/*
 * Stand-in for the audio-programme search server (127.0.0.1 only). Its data is a small track
 * table (title, announcer, category); it answers
 *   GET /radio/p1/searchTracks?keyword&pageSize...
 *        {"result":{"content":[{announcer:{nickname,id,avatarUrl}, trackTitle, playUrl32, playUrl64,
 *         coverUrlLarge, coverUrlMiddle, coverUrlSmall, duration}]}}
 *        with the tracks whose title, announcer or category holds the keyword (an empty keyword
 *        matches none), at most pageSize of them; the addresses are full ones on this server (no
 *        M4A addresses: it serves no AAC), which also answers
 *   GET /audio/{i}_32.mp3, /audio/{i}_64.mp3  the track's audio: MPEG-1 Layer I frames (32 kHz
 *        mono, 32 kbit/s) computed here, a tone of the track's own pitch as long as the track
 *   GET /img/{i}.png  the track's cover and announcer picture: a plain grey placeholder
 */
package infostub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    private String base;

    @Override
    public String start() throws IOException {
        base = super.start();
        return base;
    }

    @Override
    protected Reply answer(String path, Map<String, String> q) throws IOException {
        Matcher m = Pattern.compile("^/audio/(\\d+)_(?:32|64)\\.mp3$|^/img/(\\d+)\\.png$").matcher(path);
        if (m.find()) {
            int i = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2));
            if (i >= TRACKS.length) {
                return null;
            }
            return m.group(1) != null ? new Reply(200, "audio/mpeg", tone(1 + i % 4, (Integer) TRACKS[i][3])) : png(64, 64, 0x808080);
        }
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
                    String audio = base + "/audio/" + i;
                    String img = base + "/img/" + i + ".png";
                    content.put(new JSONObject()
                            .put("announcer", new JSONObject().put("nickname", t[1]).put("id", String.valueOf(1000 + i)).put("avatarUrl", img))
                            .put("trackTitle", t[0])
                            .put("playUrl32", audio + "_32.mp3").put("playUrl64", audio + "_64.mp3")
                            .put("coverUrlLarge", img).put("coverUrlMiddle", img)
                            .put("coverUrlSmall", img).put("duration", String.valueOf(t[3])));
                }
            }
            return Reply.text(200, "application/json", new JSONObject().put("result", new JSONObject().put("content", content)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * {@code seconds} of 12 ms frames, each: the header, a 4-bit allocation per subband (8 bits a
     * sample in {@code subband} alone), its 6-bit scale factor and 12 equal samples, which the
     * synthesis filter turns into a tone at about subband * 500 Hz.
     */
    static byte[] tone(int subband, int seconds) {
        int frames = seconds * 1000 / 12;
        byte[] out = new byte[frames * 48];
        for (int f = 0; f < frames; f++) {
            int o = f * 48;
            out[o] = (byte) 0xFF;
            out[o + 1] = (byte) 0xFF;
            out[o + 2] = 0x18;
            out[o + 3] = (byte) 0xC0;
            put(out, (o + 4) * 8 + subband * 4, 7, 4);
            int bit = put(out, (o + 4) * 8 + 32 * 4, 8, 6);
            for (int s = 0; s < 12; s++) {
                bit = put(out, bit, 0xC0, 8);
            }
        }
        return out;
    }

    /** Writes the n low bits of value from bit index {@code bit} on; returns the next bit index. */
    private static int put(byte[] b, int bit, int value, int n) {
        for (int i = n - 1; i >= 0; i--, bit++) {
            if (((value >> i) & 1) != 0) {
                b[bit >> 3] |= 0x80 >> (bit & 7);
            }
        }
        return bit;
    }
}
