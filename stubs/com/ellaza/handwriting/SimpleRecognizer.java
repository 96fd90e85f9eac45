/* Stand-in for the handwriting engine's holder (com.ellaza.handwriting.SimpleRecognizer). */
package com.ellaza.handwriting;

import android.content.Context;

public class SimpleRecognizer {
    private static final SimpleRecognizer INSTANCE = new SimpleRecognizer();
    private HandWritingRecognizer recognizer;

    public static SimpleRecognizer getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (recognizer == null) {
            recognizer = new HandWritingRecognizer();
        }
    }

    public HandWritingRecognizer getRecognoizer() {
        return recognizer;
    }
}
