package com.ellaza.meldeza.launcher.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The 16 kHz to 8 kHz conversion used for the car microphone's voice messages. */
public class SSRCTest {

    private static byte[] tones(int rate, int seconds, double... freqs) {
        byte[] pcm = new byte[rate * seconds * 2];
        for (int i = 0; i < rate * seconds; i++) {
            double v = 0;
            for (double f : freqs) {
                v += 8000 * Math.sin(2 * Math.PI * f * i / rate);
            }
            int s = (int) Math.round(v);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /** Amplitude of one frequency in the middle of a 16-bit PCM signal. */
    private static double amplitude(byte[] pcm, int rate, double freq) {
        int n = pcm.length / 2;
        double re = 0, im = 0;
        int from = n / 4, to = 3 * n / 4;
        for (int i = from; i < to; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            re += s * Math.cos(2 * Math.PI * freq * i / rate);
            im -= s * Math.sin(2 * Math.PI * freq * i / rate);
        }
        return 2 * Math.hypot(re, im) / (to - from);
    }

    @Test
    public void downsamplingKeepsSpeechBandAndDropsWhatWouldAlias() throws Exception {
        byte[] in = tones(16000, 1, 500, 6000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SSRC(new ByteArrayInputStream(in), out, 16000, 8000, 2, 2, 1, Integer.MAX_VALUE, 0.0, 0, true);
        byte[] pcm8 = out.toByteArray();

        assertEquals(in.length / 2, pcm8.length);
        assertEquals(8000, amplitude(pcm8, 8000, 500), 800);
        // 6 kHz folds onto 2 kHz at an 8 kHz rate unless it is filtered out first
        assertTrue(amplitude(pcm8, 8000, 2000) < 400);
    }
}
