package com.iflytek.aiui;

import infostub.WeatherServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the speech-understanding stand-in (outside SDK): a small rule grammar that turns the
 * heard words into the understanding result the launcher parses, {"intent":{rc, text, service,
 * answer, data, semantic:{intent, slots}}}, for the services and slots the launcher handles.
 * Answers are computed (arithmetic, date and time, the weather stand-in's forecast); unknown words
 * give rc 4 (no service).
 */
public final class AiuiGrammar {
    private static final String INSTRUCTION = "OS1195258364.INSTRUCTION";
    private static final String NAVIGATION = "OS1195258364.NAVIGATION";
    private static final String WECHAT = "OS1195258364.WECHAT";
    private static final String DIGITS = "零一二两三四五六七八九十";
    private static final String[] NEWS = {"体育", "娱乐", "社会", "军事", "房产", "汽车", "星座", "本地", "热点"};

    private AiuiGrammar() {
    }

    /** Splits the dictation into the words shown while listening (two characters each). */
    static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < text.length(); i += 2) {
            out.add(text.substring(i, Math.min(text.length(), i + 2)));
        }
        return out;
    }

    public static String understand(String raw) {
        // punctuation goes, and spaces but those between Latin letters or digits (inside names)
        String t = raw.trim().replaceAll("[。，,.!！？?]|(?<![A-Za-z0-9])\\s+|\\s+(?![A-Za-z0-9])", "");
        Matcher m;
        // instructions
        if (t.matches("再见|退出|退出语音|拜拜")) return ok(t, INSTRUCTION, "EXIT", null);
        if (t.matches("确定|确认|是的|好的|开始导航吧")) return ok(t, INSTRUCTION, "CONFIRM", null);
        if (t.matches("取消|不要了|算了")) return ok(t, INSTRUCTION, "CANCEL", null);
        if ((m = Pattern.compile("^第(.{1,3}?)[个条项]$").matcher(t)).find() && number(m.group(1)) > 0) {
            return ok(t, INSTRUCTION, "SELECT", slot("number", String.valueOf(number(m.group(1)))));
        }
        if (t.matches("下一页|下页")) return ok(t, INSTRUCTION, "NEXTPAGE", null);
        if (t.matches("上一页|上页")) return ok(t, INSTRUCTION, "PREPAGE", null);
        if (t.matches("返回首页|回到首页|返回主页|回到主页")) return ok(t, INSTRUCTION, "RETURN", null);
        if (t.matches("帮助|你能做什么|语音帮助")) return ok(t, INSTRUCTION, "HELP", null);
        if (t.matches("打开设置|设置")) return ok(t, INSTRUCTION, "SETTING", null);
        if (t.matches(".*客服电话|.*服务热线")) return ok(t, INSTRUCTION, "HOTLINE", null);
        // map and navigation
        if (t.matches("打开地图|打开导航")) return ok(t, "mapU", "OPEN_MAP", null);
        if (t.matches("关闭地图|退出导航|关闭导航")) return ok(t, "mapU", "CLOSE_MAP", null);
        if (t.matches("我在哪|我在哪里|我的位置|当前位置")) {
            return ok(t, "mapU", "LOCATE", slot("endLoc.ori_loc", "CURRENT_ORI_LOC") + "," + slot("startLoc.ori_loc", "CURRENT_ORI_LOC"));
        }
        if (t.matches("回家|我要回家|导航回家")) return ok(t, "mapU", "QUERY", slot("endLoc.ori_loc", "家"));
        if (t.matches("去公司|导航去公司|我要去公司")) return ok(t, "mapU", "QUERY", slot("endLoc.ori_loc", "公司"));
        if ((m = Pattern.compile("^(?:附近|周边)的?(加油站|停车场|餐厅|餐馆|饭店|酒店|宾馆)$").matcher(t)).find()) {
            String kind = m.group(1);
            String service = kind.equals("加油站") ? "gasStation" : kind.equals("停车场") ? "parkingLot"
                    : kind.matches("餐厅|餐馆|饭店") ? "restaurantSearch" : "hotelSearch";
            // near the car: the current city and point, as the slots the launcher reads for each service
            return ok(t, service, "QUERY", service.equals("restaurantSearch") || service.equals("hotelSearch")
                    ? slot("location.poi", "CURRENT_POI")
                    : slot("location.city", "CURRENT_CITY") + "," + slot("location.poi", "CURRENT_POI"));
        }
        if ((m = Pattern.compile("^(?:导航(?:去|到)?|我要去|带我去|去)(.+)$").matcher(t)).find()) {
            return ok(t, "mapU", "QUERY", slot("endLoc.ori_loc", m.group(1)) + "," + slot("startLoc.ori_loc", "CURRENT_ORI_LOC"));
        }
        // the launcher's ZOOMOUT enlarges the map ("即将放大地图") and ZOOMIN shrinks it
        if (t.matches("放大地图")) return ok(t, NAVIGATION, "ZOOMOUT", null);
        if (t.matches("缩小地图")) return ok(t, NAVIGATION, "ZOOMIN", null);
        if (t.matches("打开路况")) return ok(t, NAVIGATION, "ROUTE_CONDITION", slot("open", "open"));
        if (t.matches("关闭路况")) return ok(t, NAVIGATION, "ROUTE_CONDITION", slot("close", "close"));
        if (t.matches("白天模式")) return ok(t, NAVIGATION, "MODE_DAY", null);
        if (t.matches("夜间模式|黑夜模式")) return ok(t, NAVIGATION, "MODE_NIGHT", null);
        if (t.matches("停止导航|结束导航")) return ok(t, NAVIGATION, "STOPNAVI", null);
        if (t.matches("开始导航")) return ok(t, NAVIGATION, "NAVIGATE_START", null);
        if (t.matches("查看全程|全程概览")) return ok(t, NAVIGATION, "ROUTE", null);
        // chat messages
        if (t.matches("打开免打扰|开启免打扰")) return ok(t, WECHAT, "DISTURB_ON", null);
        if (t.matches("关闭免打扰")) return ok(t, WECHAT, "DISTURB_OFF", null);
        if (t.matches("查看消息|读消息|播报消息")) return ok(t, WECHAT, "READMES", null);
        if (t.matches("登录微信")) return ok(t, WECHAT, "LOGINWX", null);
        if (t.matches("打开微信")) return ok(t, WECHAT, "OPENAPP", null);
        if (t.matches("微信设置")) return ok(t, WECHAT, "WECHATSET", null);
        if (t.matches("退出组队|退出组队导航")) return ok(t, WECHAT, "GROUPNAVI", null);
        if ((m = Pattern.compile("^(?:发消息给|给)(.+?)(?:发消息)?$").matcher(t)).find() && t.contains("消息")) {
            return ok(t, "message", "SEND", slot("receiver", m.group(1)) + "," + slot("contentType", "text"));
        }
        if (t.matches("发消息|回复消息")) return ok(t, "message", "SEND", slot("contentType", "text"));
        // phone
        if (t.matches("打开通讯录|打开电话本|查看联系人")) return ok(t, "telephone", "INSTRUCTION", slot("insType", "CONTACTS"));
        if (t.matches("打开通话记录|通话记录|查看通话记录")) return ok(t, "telephone", "INSTRUCTION", slot("insType", "CALL_LOG"));
        if ((m = Pattern.compile("^(?:打电话给|给(.+?)打电话|呼叫|拨打|打给)(.*)$").matcher(t)).find()) {
            String who = m.group(1) != null ? m.group(1) : m.group(2);
            if (who.matches("[0-9]{3,}")) return ok(t, "telephone", "DIAL", slot("code", who));
            if (!who.isEmpty()) return ok(t, "telephone", "DIAL", slot("name", who));
        }
        // music
        if (t.matches("暂停|暂停播放|停止播放")) return ok(t, "musicX", "INSTRUCTION", slot("insType", "pause"));
        if (t.matches("下一首|切歌")) return ok(t, "musicX", "INSTRUCTION", slot("insType", "next"));
        if (t.matches("上一首")) return ok(t, "musicX", "INSTRUCTION", slot("insType", "past"));
        if (t.matches("继续播放|播放音乐")) return ok(t, "musicX", "INSTRUCTION", slot("insType", "播放"));
        if (t.matches("随机播放")) return ok(t, "musicX", "INSTRUCTION", slot("insType", "random"));
        if (t.matches("单曲循环")) return ok(t, "musicX", "INSTRUCTION", slot("insType", "cycle"));
        if (t.matches("打开本地音乐|本地音乐")) return ok(t, "OS1195258364.MUSIC", "LOCALMUSIC", null);
        // news
        for (String c : NEWS) {
            if (t.matches("(?:我要听|播放|打开)?" + c + "新闻")) return ok(t, "news", "PLAY", slot("category", c));
        }
        if (t.matches("(?:我要听|播放|打开)?时尚新闻")) return ok(t, "news", "PLAY", slot("keyword", "时尚"));
        if (t.matches("(?:我要听|播放|打开)?新闻")) return ok(t, "news", "PLAY", null);
        // audio programmes
        if ((m = Pattern.compile("^(?:我要听|我想听|讲个|讲一个|来个|来一个|播放)(.*?)(相声|评书|小说|笑话|故事|戏曲)$").matcher(t)).find()) {
            String kind = m.group(2);
            String service = kind.equals("相声") ? "crossTalk" : kind.equals("评书") ? "storyTelling"
                    : kind.equals("小说") ? "novel" : kind.equals("笑话") ? "joke" : kind.equals("戏曲") ? "drama" : "story";
            String what = m.group(1).replaceAll("的$", "");
            String slots = what.isEmpty() ? null : slot(service.equals("joke") ? "category" : "name", what);
            // stories with nothing named ask for the whole category (OPEN), not a named QUERY
            String intent = service.equals("story") && what.isEmpty() ? "OPEN" : "QUERY";
            return answer(t, service, intent, slots, null, service.equals("joke") ? "{\"result\":[]}" : null);
        }
        if ((m = Pattern.compile("^(?:播放|我想听|我要听)(.+?)的歌$").matcher(t)).find()) {
            return ok(t, "musicX", "PLAY", slot("artist", m.group(1)));
        }
        if ((m = Pattern.compile("^(?:播放|我想听|我要听)(.+?)的(.+)$").matcher(t)).find()) {
            return ok(t, "musicX", "PLAY", slot("artist", m.group(1)) + "," + slot("song", m.group(2)));
        }
        if ((m = Pattern.compile("^(?:播放|我想听|我要听)(.+)$").matcher(t)).find()) {
            return ok(t, "musicX", "PLAY", slot("song", m.group(1)));
        }
        // direct answers
        if (t.contains("天气") || t.matches(".*会下(雨|雪)吗")) {
            return answer(t, "weather", "QUERY", slot("queryType", "内容"), WeatherServer.describe(t, Calendar.getInstance()), null);
        }
        if ((m = Pattern.compile("^(\\d+|[" + DIGITS + "]+)(加|减|乘以|除以)(\\d+|[" + DIGITS + "]+)(?:等于几|等于多少|是多少)?$").matcher(t)).find()) {
            return answer(t, "AIUI.calc", "CALC", null, m.group(1) + m.group(2) + m.group(3) + "等于" + calc(number(m.group(1)), m.group(2), number(m.group(3))), null);
        }
        if (t.matches("现在几点了?|几点了|现在几点钟")) {
            return answer(t, "datetimeX", "WHATTIME", null, "现在是" + new SimpleDateFormat("H点m分", Locale.CHINA).format(new Date()), null);
        }
        if (t.matches("今天几号|今天是几号|今天星期几|今天几月几号")) {
            return answer(t, "datetimeX", "WHATDATE", null, "今天是" + new SimpleDateFormat("M月d日EEEE", Locale.CHINA).format(new Date()), null);
        }
        return "{\"intent\":{\"rc\":4,\"text\":" + quote(t) + ",\"service\":\"\",\"semantic\":{\"slots\":[]}}}";
    }

    private static String calc(int a, String op, int b) {
        switch (op) {
            case "加":
                return String.valueOf(a + b);
            case "减":
                return String.valueOf(a - b);
            case "乘以":
                return String.valueOf(a * b);
            default:
                return b == 0 ? "无穷大" : (a % b == 0 ? String.valueOf(a / b) : String.valueOf((double) a / b));
        }
    }

    /** Arabic or Chinese number up to 99; 0 when it is not a number. */
    static int number(String s) {
        if (s.matches("\\d+")) return Integer.parseInt(s);
        int value = 0;
        int digit = -1;
        for (char c : s.toCharArray()) {
            int d = DIGITS.indexOf(c);
            if (d < 0) return 0;
            if (c == '十') {
                value += (digit <= 0 ? 1 : digit) * 10;
                digit = -1;
            } else {
                digit = c == '两' ? 2 : (d > 2 ? d - 1 : d);
            }
        }
        return value + Math.max(digit, 0);
    }

    private static String ok(String text, String service, String intent, String slots) {
        return answer(text, service, intent, slots, null, null);
    }

    private static String answer(String text, String service, String intent, String slots, String answer, String data) {
        return "{\"intent\":{\"rc\":" + (answer == null && "weather".equals(service) ? 3 : 0)
                + ",\"text\":" + quote(text) + ",\"service\":" + quote(service)
                + (answer != null ? ",\"answer\":{\"text\":" + quote(answer) + "}" : "")
                + (data != null ? ",\"data\":" + data : "")
                + ",\"semantic\":{\"intent\":" + quote(intent) + ",\"slots\":[" + (slots == null ? "" : slots) + "]}}}";
    }

    private static String slot(String name, String value) {
        return "{\"name\":" + quote(name) + ",\"value\":" + quote(value) + ",\"normValue\":" + quote(value) + "}";
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }
}
