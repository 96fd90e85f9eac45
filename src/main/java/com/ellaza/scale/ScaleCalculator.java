package com.ellaza.scale;

/** Turns a size of the layouts into screen pixels; the Scale views keep resource sizes, so the factor is 1. */
public final class ScaleCalculator {

    private static final ScaleCalculator INSTANCE = new ScaleCalculator();

    private final float scale = 1f;

    private ScaleCalculator() {
    }

    public static ScaleCalculator getInstance() {
        return INSTANCE;
    }

    public int scaleWidthOrHeight(int size) {
        return Math.round(size * scale);
    }
}
