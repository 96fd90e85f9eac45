package com.velvalia.hcicloudsdk.common.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Synthesis through the first commit's TtsSynth runner (cloud engine stand-in behind it). */
public class TtsSynthTest {

    static class Recorder implements ITtsHandler {
        final List<String> events = new ArrayList<>();
        int bytes;
        int state = -9;
        final CountDownLatch done = new CountDownLatch(1);
        volatile TtsSynth cancelOnData;

        @Override
        public void onStart(TtsSynth synth) {
            events.add("start");
        }

        @Override
        public void onResult(TtsSynth synth, byte[] data, int len) {
            bytes += len;
            if (cancelOnData != null) {
                cancelOnData.cancelAsync();
            }
        }

        @Override
        public void onError(TtsSynth synth, String step, int code) {
            events.add("error " + step + " " + code);
        }

        @Override
        public void onException(TtsSynth synth, Exception e) {
            events.add("exception");
        }

        @Override
        public void onFinish(TtsSynth synth, int state) {
            this.state = state;
            events.add("finish");
            done.countDown();
        }
    }

    @Test
    public void synthesisDeliversPcmOfEveryCharacterThenFinishes() throws Exception {
        Recorder r = new Recorder();
        new TtsSynth(r).startAsync("你好", "capkey=tts.cloud", "appkey=x");
        assertTrue(r.done.await(5, TimeUnit.SECONDS));
        assertEquals(0, r.state);
        assertEquals(2 * 16000 * 2 / 5, r.bytes); // two characters of 200 ms, 16-bit mono
        assertEquals("start", r.events.get(0));
        assertEquals("finish", r.events.get(r.events.size() - 1));
    }

    @Test
    public void cancelledSynthesisStopsEarlyAndReportsCancelled() throws Exception {
        Recorder r = new Recorder();
        TtsSynth synth = new TtsSynth(r);
        r.cancelOnData = synth;
        synth.startAsync("一二三四五", "capkey=tts.cloud", "appkey=x");
        assertTrue(r.done.await(5, TimeUnit.SECONDS));
        assertEquals(1, r.state);
        assertEquals(3200, r.bytes);
    }

    @Test
    public void sessionWithoutInitReportsTheError() throws Exception {
        Recorder r = new Recorder();
        new TtsSynth(r).startAsync("你好", "capkey=tts.cloud", null);
        assertTrue(r.done.await(5, TimeUnit.SECONDS));
        assertEquals(2, r.state);
        assertTrue(r.events.contains("error TTS 会话启动 1"));
    }
}
