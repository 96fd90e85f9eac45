/*
 * Stand-in for the pinyin input engine (native, com.ellaza.pinyin.PinyinIme): a small built-in table
 * of words with their pinyin, searched by full spelling, spelling prefix and syllable initials, and a
 * table of words to the words that usually follow them (next-word prediction).
 */
package com.ellaza.pinyin;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PinyinIme {

    /** word, then its syllables separated by blanks. */
    private static final String[][] WORDS = {
            {"你", "ni"}, {"你好", "ni hao"}, {"你们", "ni men"}, {"尼", "ni"}, {"泥", "ni"}, {"呢", "ne"},
            {"好", "hao"}, {"号", "hao"}, {"我", "wo"}, {"我们", "wo men"}, {"们", "men"}, {"门", "men"},
            {"的", "de"}, {"北京", "bei jing"}, {"北", "bei"}, {"京", "jing"}, {"上海", "shang hai"},
            {"上", "shang"}, {"海", "hai"}, {"加油站", "jia you zhan"}, {"加", "jia"}, {"家", "jia"},
            {"油", "you"}, {"有", "you"}, {"站", "zhan"}, {"中国", "zhong guo"}, {"中", "zhong"},
            {"国", "guo"}, {"回家", "hui jia"}, {"回", "hui"}, {"公司", "gong si"}, {"公", "gong"},
            {"司", "si"}, {"餐厅", "can ting"}, {"停车场", "ting che chang"}, {"车", "che"},
            {"医院", "yi yuan"}, {"银行", "yin hang"}, {"酒店", "jiu dian"}, {"天安门", "tian an men"},
            {"天", "tian"}, {"机场", "ji chang"}, {"火车站", "huo che zhan"},
    };

    /** word, then the words that follow it. */
    private static final String[][] NEXT = {
            {"你", "好", "们", "的"}, {"你好", "吗", "啊"}, {"我", "们", "的", "家"}, {"我们", "的", "回家"},
            {"北", "京"}, {"北京", "天安门", "火车站", "机场"}, {"上", "海", "班"}, {"上海", "火车站", "机场"},
            {"加", "油站"}, {"回", "家"}, {"中", "国"}, {"公", "司"}, {"天", "安门"}, {"好", "的"},
            {"停", "车场"}, {"火", "车站"}, {"家", "里"},
    };

    private static boolean opened;
    private static boolean initialsAsSpelling;

    /** Opens the built-in dictionary (the asset names are those of the real engine's files). */
    public static boolean openDecoderFromAssets(Context context, String sysDict, String userDict) {
        opened = true;
        return true;
    }

    /** When on, a query may also be the first letters of each syllable ("nh" finds 你好). */
    public static void enableShmAsSzm(boolean enable) {
        initialsAsSpelling = enable;
    }

    /** Each search here starts afresh; there is no earlier search state to drop. */
    public static void resetSearch() {
    }

    /** Words for a pinyin query: whole spelling first, then spelling prefix, then initials. */
    public static String[] searchAll(String pinyin) {
        if (!opened || pinyin == null || pinyin.length() == 0) {
            return new String[0];
        }
        String query = pinyin.toLowerCase();
        Set<String> exact = new LinkedHashSet<String>();
        Set<String> prefix = new LinkedHashSet<String>();
        Set<String> initials = new LinkedHashSet<String>();
        for (String[] w : WORDS) {
            String[] syllables = w[1].split(" ");
            StringBuilder spelling = new StringBuilder();
            StringBuilder first = new StringBuilder();
            for (String s : syllables) {
                spelling.append(s);
                first.append(s.charAt(0));
            }
            if (spelling.toString().equals(query)) {
                exact.add(w[0]);
            } else if (spelling.toString().startsWith(query)) {
                prefix.add(w[0]);
            } else if (initialsAsSpelling && first.toString().equals(query)) {
                initials.add(w[0]);
            }
        }
        List<String> all = new ArrayList<String>(exact);
        all.addAll(prefix);
        all.addAll(initials);
        return all.toArray(new String[0]);
    }

    /** Words that follow the given text: those of the whole text, else those of its last character. */
    public static String[] getAllPredicts(String text) {
        if (!opened || text == null || text.length() == 0) {
            return new String[0];
        }
        String[] found = next(text);
        if (found.length == 0 && text.length() > 1) {
            found = next(text.substring(text.length() - 1));
        }
        return found;
    }

    private static String[] next(String word) {
        for (String[] n : NEXT) {
            if (n[0].equals(word)) {
                String[] out = new String[n.length - 1];
                System.arraycopy(n, 1, out, 0, out.length);
                return out;
            }
        }
        return new String[0];
    }
}
