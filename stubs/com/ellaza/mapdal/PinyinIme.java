/*
 * Stand-in for the map engine's pinyin lookup (native, com.ellaza.mapdal.PinyinIme): answers from the
 * pinyin engine stand-in's table.
 */
package com.ellaza.mapdal;

public class PinyinIme {
    private final String dataFile;

    public PinyinIme(String dataFile) {
        this.dataFile = dataFile;
    }

    /** The words for a pinyin string, comma separated. */
    public String lookupPyStr(String pinyin) {
        com.ellaza.pinyin.PinyinIme.openDecoderFromAssets(null, dataFile, null);
        String[] words = com.ellaza.pinyin.PinyinIme.searchAll(pinyin);
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(w);
        }
        return sb.toString();
    }
}
