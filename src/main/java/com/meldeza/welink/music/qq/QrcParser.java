package com.meldeza.welink.music.qq;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses QRC lyrics, lines "[start,duration]word(start,duration)word(start,duration)..." with times
 * in ms, into lines keyed by their whole second; the page colours the words sung so far from the
 * word marks it finds in a line.
 */
public class QrcParser {
    private static final Pattern LINE = Pattern.compile("^\\[(\\d+),(\\d+)\\](.*)$");
    final TreeMap<Long, String> lines = new TreeMap<Long, String>();

    /**
     * @param keepMarks keep the line tag and word marks in the lines (false gives plain text)
     */
    public HashMap<String, String> parser(String text, boolean keepMarks) {
        lines.clear();
        if (text != null) {
            for (String raw : text.split("\\r?\\n")) {
                Matcher m = LINE.matcher(raw.trim());
                if (!m.matches()) {
                    continue;
                }
                String line = keepMarks ? raw.trim() : m.group(3).replaceAll("\\(\\d+,\\d+\\)", "");
                lines.put(Long.parseLong(m.group(1)), line);
            }
        }
        return LrcParser.bySecond(lines);
    }

    /** The lines in time order as "[mm:ss.xx]line", without marks (for the car's song info). */
    public List<String> getLyricList() {
        TreeMap<Long, String> plain = new TreeMap<Long, String>();
        for (java.util.Map.Entry<Long, String> e : lines.entrySet()) {
            plain.put(e.getKey(), e.getValue().replaceAll("^\\[\\d+,\\d+\\]", ""));
        }
        return LrcParser.lyricList(plain);
    }
}
