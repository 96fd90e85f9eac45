/*
 * Stand-in for the handwriting recognizer (native, com.ellaza.handwriting). Points are added one by
 * one; (-1, 0) ends a stroke. Each stroke is classed by its direction (horizontal, vertical, falling
 * left, falling right, dot) and the sequence of classes is looked up in a small table of characters.
 */
package com.ellaza.handwriting;

import java.util.ArrayList;
import java.util.List;

public class HandWritingRecognizer {

    /** stroke classes (H horizontal, V vertical, L falling left, R falling right, D dot), characters. */
    private static final String[][] TABLE = {
            {"H", "一乙"}, {"V", "丨十"}, {"L", "丿人"}, {"R", "乀人八"}, {"D", "丶"},
            {"HH", "二三"}, {"HV", "十干"}, {"VH", "十上"}, {"LR", "人八入"}, {"HHH", "三王"},
            {"HVH", "土士干"}, {"VHH", "上土"}, {"HLR", "大天"}, {"HHV", "干于"},
    };

    private int language;
    private int maxCandidates = 10;
    private String userWordPath;

    public void setLanguage(int language) {
        this.language = language;
    }

    public void loadUserWord(String path) {
        userWordPath = path;
    }

    public void setMaxCandidateNumber(int max) {
        maxCandidates = max;
    }

    /** Candidate characters, best first, as one string (empty when nothing matches). */
    public String recognize(RecognizeStrokeCollection strokes) {
        String key = strokes.classes();
        StringBuilder out = new StringBuilder();
        for (String[] row : TABLE) {
            if (row[0].equals(key)) {
                out.append(row[1]);
            }
        }
        // With no exact shape, characters whose shape starts with the strokes drawn so far.
        if (out.length() == 0 && key.length() > 0) {
            for (String[] row : TABLE) {
                if (row[0].startsWith(key)) {
                    out.append(row[1]);
                }
            }
        }
        return out.length() > maxCandidates ? out.substring(0, maxCandidates) : out.toString();
    }

    /** The points of the strokes written; (-1, 0) closes a stroke. */
    public static class RecognizeStrokeCollection {
        private final List<int[]> points = new ArrayList<int[]>();

        public void add(int x, int y) {
            points.add(new int[]{x, y});
        }

        String classes() {
            StringBuilder sb = new StringBuilder();
            List<int[]> stroke = new ArrayList<int[]>();
            for (int[] p : points) {
                if (p[0] == -1 && p[1] == 0) {
                    if (!stroke.isEmpty()) {
                        sb.append(classOf(stroke));
                    }
                    stroke.clear();
                } else {
                    stroke.add(p);
                }
            }
            if (!stroke.isEmpty()) {
                sb.append(classOf(stroke));
            }
            return sb.toString();
        }

        private static char classOf(List<int[]> stroke) {
            int[] a = stroke.get(0);
            int[] b = stroke.get(stroke.size() - 1);
            int dx = b[0] - a[0];
            int dy = b[1] - a[1];
            if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                return 'D';
            }
            if (Math.abs(dx) > 2 * Math.abs(dy)) {
                return 'H';
            }
            if (Math.abs(dy) > 2 * Math.abs(dx)) {
                return 'V';
            }
            return dx < 0 ? 'L' : 'R';
        }
    }
}
