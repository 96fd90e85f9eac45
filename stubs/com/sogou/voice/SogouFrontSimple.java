package com.sogou.voice;

/** Stand-in for a speech front-end SDK (outside SDK): the launcher only asks it to exit, and it holds nothing. */
public final class SogouFrontSimple {
    private SogouFrontSimple() {
    }

    public static void exit() {
    }
}
