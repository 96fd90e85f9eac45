package com.ellaza.meldeza.launcher.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sample-rate converter for little-endian 16-bit PCM: the constructor reads the input stream
 * (at most length bytes), converts it from sfrq to dfrq and writes the result. Downsampling
 * first runs a windowed-sinc low-pass at the new Nyquist rate so no aliasing noise is added.
 * Only 16-bit samples (bps = dbps = 2) are handled; att is an attenuation in dB; dither and
 * twopass are accepted for the caller's signature and not needed for this conversion.
 */
public class SSRC {
    private static final int TAPS = 32;

    public SSRC(InputStream in, OutputStream out, int sfrq, int dfrq, int bps, int dbps, int nch,
                int length, double att, int dither, boolean twopass) throws IOException {
        if (bps != 2 || dbps != 2 || nch < 1 || sfrq <= 0 || dfrq <= 0) {
            throw new IllegalArgumentException("only 16-bit PCM is supported");
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int total = 0;
        int n;
        while (total < length && (n = in.read(chunk, 0, (int) Math.min(chunk.length, (long) length - total))) > 0) {
            buffer.write(chunk, 0, n);
            total += n;
        }
        byte[] data = buffer.toByteArray();
        int frames = data.length / (2 * nch);
        double gain = Math.pow(10, -att / 20.0);
        double ratio = (double) sfrq / dfrq;
        double cutoff = Math.min(1.0, (double) dfrq / sfrq);
        int outFrames = (int) ((long) frames * dfrq / sfrq);
        byte[] result = new byte[outFrames * 2 * nch];
        for (int ch = 0; ch < nch; ch++) {
            for (int i = 0; i < outFrames; i++) {
                double pos = i * ratio;
                int center = (int) Math.floor(pos);
                double sum = 0;
                double weights = 0;
                for (int k = center - TAPS + 1; k <= center + TAPS; k++) {
                    if (k < 0 || k >= frames) {
                        continue;
                    }
                    double t = pos - k;
                    double w = cutoff * sinc(cutoff * t) * window(t / TAPS);
                    sum += w * sample(data, k * nch + ch);
                    weights += w;
                }
                double value = weights == 0 ? 0 : sum / weights * gain;
                int s = (int) Math.round(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value)));
                int o = (i * nch + ch) * 2;
                result[o] = (byte) s;
                result[o + 1] = (byte) (s >> 8);
            }
        }
        out.write(result);
        out.flush();
    }

    private static int sample(byte[] data, int index) {
        return (short) ((data[index * 2] & 0xff) | (data[index * 2 + 1] << 8));
    }

    private static double sinc(double x) {
        return x == 0 ? 1 : Math.sin(Math.PI * x) / (Math.PI * x);
    }

    /** Hann window over [-1, 1]. */
    private static double window(double x) {
        return Math.abs(x) >= 1 ? 0 : 0.5 + 0.5 * Math.cos(Math.PI * x);
    }
}
