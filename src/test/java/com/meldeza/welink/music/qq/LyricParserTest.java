package com.meldeza.welink.music.qq;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

public class LyricParserTest {

    @Test
    public void lrcLinesAreKeyedByWholeSecondInTimeOrder() {
        LrcParser parser = new LrcParser();
        HashMap<String, String> map = parser.parser("[ti:Song]\n[00:01.00]hello\n[01:02.50][00:03.20]again\n", false);
        assertEquals("hello", map.get("1"));
        assertEquals("again", map.get("3"));
        assertEquals("again", map.get("62"));
        assertEquals(3, map.size());
        assertEquals(Arrays.asList("[00:01.00]hello", "[00:03.20]again", "[01:02.50]again"), parser.getLyricList());
    }

    @Test
    public void qrcKeepsWordMarksForTheHighlightButNotForTheList() {
        QrcParser parser = new QrcParser();
        HashMap<String, String> map = parser.parser("[2000,1000]He(2000,400)llo(2400,600)\n[4500,500]x(4500,500)", true);
        assertEquals("[2000,1000]He(2000,400)llo(2400,600)", map.get("2"));
        assertEquals("[4500,500]x(4500,500)", map.get("4"));
        assertEquals(Arrays.asList("[00:02.00]Hello", "[00:04.50]x"), parser.getLyricList());
        assertEquals("Hello", parser.parser("[2000,1000]He(2000,400)llo(2400,600)", false).get("2"));
    }
}
