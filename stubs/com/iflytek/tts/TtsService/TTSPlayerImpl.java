package com.iflytek.tts.TtsService;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the speech-synthesis engine (outside SDK, not rebuilt). It turns the text into
 * 16 kHz 16-bit mono PCM, one short tone per character (pitch from the character code, silence
 * for punctuation and spaces), and "plays" it on the main looper in 100 ms steps: START, progress
 * by character offset, PCM chunks while needPcmData(true), then END. stop() reports END at once.
 */
public class TTSPlayerImpl implements IWelinkTTSPlayer {
    public static final int SAMPLE_RATE = 16000;
    /** Speaking time of one character (5 characters a second). */
    public static final int CHAR_MS = 200;
    private static final int STEP_MS = 100;
    private static final int BYTES_PER_MS = SAMPLE_RATE * 2 / 1000;

    /** Every text any player was asked to speak, in order (what the speaker "said"). */
    public static final List<String> SPOKEN = Collections.synchronizedList(new ArrayList<String>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TTSUserListener listener;
    private volatile boolean needPcm;
    private int status = 0;
    private String text;
    private byte[] pcm;
    private int playedMs;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };

    @Override
    public void init(int mode) {
        status = 0;
    }

    @Override
    public void setTTSUserListener(TTSUserListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOnlyOutPcm(boolean onlyOutPcm) {
    }

    @Override
    public void needPcmData(boolean need) {
        needPcm = need;
    }

    @Override
    public void play(String text) {
        handler.removeCallbacks(step);
        this.text = text == null ? "" : text;
        SPOKEN.add(this.text);
        pcm = synthesize(this.text);
        playedMs = 0;
        status = 2;
        report(TTSUserListener.PlayStatus.START);
        handler.post(step);
    }

    private void step() {
        if (status != 2) {
            return;
        }
        int totalMs = text.length() * CHAR_MS;
        int endMs = Math.min(totalMs, playedMs + STEP_MS);
        if (needPcm && listener != null && endMs > playedMs) {
            int from = playedMs * BYTES_PER_MS;
            int len = (endMs - playedMs) * BYTES_PER_MS;
            byte[] chunk = new byte[len];
            System.arraycopy(pcm, from, chunk, 0, len);
            listener.onPlayingData(len, chunk);
        }
        playedMs = endMs;
        if (listener != null) {
            listener.onPlayProgressChange(Math.min(text.length(), playedMs / CHAR_MS), text.length(), playedMs);
        }
        if (playedMs >= totalMs) {
            status = 0;
            report(TTSUserListener.PlayStatus.END);
        } else {
            handler.postDelayed(step, STEP_MS);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(step);
        if (status != 0) {
            status = 0;
            report(TTSUserListener.PlayStatus.END);
        }
    }

    @Override
    public void pause() {
        if (status == 2) {
            handler.removeCallbacks(step);
            status = 4;
            report(TTSUserListener.PlayStatus.PAUSE);
        }
    }

    @Override
    public void resume() {
        if (status == 4) {
            status = 2;
            report(TTSUserListener.PlayStatus.RESUME);
            handler.postDelayed(step, STEP_MS);
        }
    }

    @Override
    public void destroy() {
        handler.removeCallbacks(step);
        status = 0;
    }

    @Override
    public int getPlayerStatus() {
        return status;
    }

    private void report(TTSUserListener.PlayStatus s) {
        if (listener != null) {
            listener.onPlayStatus(s);
        }
    }

    /** One tone of CHAR_MS per character; punctuation and blanks are silent. */
    public static byte[] synthesize(String text) {
        int samplesPerChar = SAMPLE_RATE * CHAR_MS / 1000;
        byte[] out = new byte[text.length() * samplesPerChar * 2];
        int p = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean silent = Character.isWhitespace(c) || !Character.isLetterOrDigit(c);
            double freq = 180 + (c % 48) * 12;
            for (int n = 0; n < samplesPerChar; n++) {
                double fade = Math.min(1.0, Math.min(n, samplesPerChar - n) / 160.0);
                short v = silent ? 0 : (short) (8000 * fade * Math.sin(2 * Math.PI * freq * n / SAMPLE_RATE));
                out[p++] = (byte) v;
                out[p++] = (byte) (v >> 8);
            }
        }
        return out;
    }
}
