package com.iflytek.aiui;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Part of the speech-engine stand-ins (outside SDK): the microphone. What is "heard" is given as
 * text, or as a WAV file whose transcript lies beside it (same name, .txt); a WAV below the
 * speech energy threshold is heard as silence (""). An utterance goes to the recogniser while it
 * records, else to the listening wake-word engine, else it waits for the next recording.
 */
public final class HeardSpeech {
    /** Mean absolute 16-bit sample value above which audio counts as speech. */
    public static final int SPEECH_LEVEL = 300;

    /** A listening engine; hear returns true when it takes the utterance. */
    public interface Ear {
        boolean hear(String text);
    }

    private static final Deque<String> pending = new ArrayDeque<>();
    static Ear recogniser;
    private static Ear wakeword;

    private HeardSpeech() {
    }

    /** The user says text ("" = silence until the engine gives up). */
    public static void say(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(text == null ? "" : text);
            }
        });
    }

    /** The user's audio, a 16-bit PCM WAV, with its transcript in the .txt file beside it. */
    public static void sayWav(File wav) throws IOException {
        byte[] all = Files.readAllBytes(wav.toPath());
        byte[] pcm = new byte[Math.max(0, all.length - 44)];
        System.arraycopy(all, Math.min(44, all.length), pcm, 0, pcm.length);
        String name = wav.getName().replaceAll("\\.[^.]*$", "");
        File txt = new File(wav.getParentFile(), name + ".txt");
        String transcript = txt.exists() ? new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).trim() : "";
        say(isSpeech(pcm, pcm.length) ? transcript : "");
    }

    static synchronized void deliver(String text) {
        if (recogniser != null && recogniser.hear(text)) {
            return;
        }
        if (wakeword != null && wakeword.hear(text)) {
            return;
        }
        pending.add(text);
    }

    /** The wake-word engine listening now, or null. */
    public static synchronized void setWakeword(Ear ear) {
        wakeword = ear;
    }

    public static synchronized void clearWakeword(Ear ear) {
        if (wakeword == ear) {
            wakeword = null;
        }
    }

    static synchronized String take() {
        return pending.poll();
    }

    /** Drops utterances nobody has heard yet. */
    public static synchronized void clear() {
        pending.clear();
    }

    public static boolean isSpeech(byte[] pcm, int len) {
        long sum = 0;
        int n = len / 2;
        for (int i = 0; i + 1 < len; i += 2) {
            sum += Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
        }
        return n > 0 && sum / n > SPEECH_LEVEL;
    }

}
