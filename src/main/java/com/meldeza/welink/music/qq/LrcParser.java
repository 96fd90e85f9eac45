package com.meldeza.welink.music.qq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses LRC lyrics ("[mm:ss.xx]line", several time tags per line allowed) into lines keyed by
 * their whole second as a string, the form QPlayer looks them up in.
 */
public class LrcParser {
    private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    /** Lines by start time in ms, in time order. */
    final TreeMap<Long, String> lines = new TreeMap<Long, String>();

    /**
     * @param keepMarks keep word timing marks "(start,duration)" in the lines (false drops them)
     */
    public HashMap<String, String> parser(String text, boolean keepMarks) {
        lines.clear();
        if (text != null) {
            for (String raw : text.split("\\r?\\n")) {
                Matcher m = TAG.matcher(raw);
                List<Long> times = new ArrayList<Long>();
                int end = 0;
                while (m.find() && m.start() == end) {
                    long ms = Long.parseLong(m.group(1)) * 60000 + Long.parseLong(m.group(2)) * 1000;
                    if (m.group(3) != null) {
                        String frac = (m.group(3) + "00").substring(0, 3);
                        ms += Long.parseLong(frac);
                    }
                    times.add(ms);
                    end = m.end();
                }
                String line = raw.substring(end).trim();
                if (!keepMarks) {
                    line = line.replaceAll("\\(\\d+,\\d+\\)", "");
                }
                for (Long t : times) {
                    lines.put(t, line);
                }
            }
        }
        return bySecond(lines);
    }

    static HashMap<String, String> bySecond(TreeMap<Long, String> lines) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<Long, String> e : lines.entrySet()) {
            if (!e.getValue().isEmpty()) {
                map.put(String.valueOf(e.getKey() / 1000), e.getValue());
            }
        }
        return map;
    }

    /** The lines in time order as "[mm:ss.xx]line", without word marks (for the car's song info). */
    public List<String> getLyricList() {
        return lyricList(lines);
    }

    static List<String> lyricList(TreeMap<Long, String> lines) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<Long, String> e : lines.entrySet()) {
            long ms = e.getKey();
            list.add(String.format(java.util.Locale.ROOT, "[%02d:%02d.%02d]%s", ms / 60000, ms / 1000 % 60, ms % 1000 / 10,
                    e.getValue().replaceAll("\\(\\d+,\\d+\\)", "")));
        }
        return list;
    }
}
