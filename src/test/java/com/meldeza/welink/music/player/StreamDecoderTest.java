package com.meldeza.welink.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldeza.welink.music.player.base.DecoderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StreamDecoderTest {

    /** Records what the decoder reports. */
    static class Recorder implements DecoderListener {
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        final List<String> events = new ArrayList<String>();
        int sampleRate;
        int channels;
        int firstFlags;

        @Override
        public void onStart(String mimeType, int sampleRate, int channel, long duration) {
            this.sampleRate = sampleRate;
            this.channels = channel;
            events.add("start");
        }

        @Override
        public void onPause() {
            events.add("pause");
        }

        @Override
        public void onStartPlay() {
            events.add("play");
        }

        @Override
        public void onStop() {
            events.add("stop");
        }

        @Override
        public void onTransport(byte[] data, boolean isFirst, String... extra) {
            if (isFirst) {
                firstFlags++;
            }
            if (data.length == 0) {
                events.add("end");
            }
            pcm.write(data, 0, data.length);
        }

        @Override
        public void onPlayUpdate(int percent, long currentms, long totalms) {
        }

        @Override
        public void onError(int errorCode, String msg) {
            events.add("error " + errorCode);
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }
    }

    @Test
    public void mp3FileDecodesToStereo16BitPcmOfItsLength() {
        Recorder recorder = new Recorder();
        StreamDecoder decoder = new StreamDecoder(recorder);
        // one second of a 440 Hz mono tone at 22050 Hz, made with lame
        decoder.setDataSource(new File("src/test/data/tone440.mp3").getAbsolutePath());
        decoder.run();

        assertEquals(22050, recorder.sampleRate);
        assertEquals(1, recorder.channels);
        assertEquals(Arrays.asList("start", "play", "end", "complete"), recorder.events);
        assertEquals(1, recorder.firstFlags);
        byte[] pcm = recorder.pcm.toByteArray();
        int frames = pcm.length / 4;
        assertEquals(0, pcm.length % 4);
        assertTrue("frames " + frames, frames >= 22050 && frames <= 22050 + 3 * 1152);
        // mono doubled into both channels; a 440 Hz tone rises through zero 440 times a second
        int rises = 0;
        boolean low = false;
        for (int f = 0; f < frames; f++) {
            short left = (short) ((pcm[f * 4] & 0xff) | (pcm[f * 4 + 1] << 8));
            short right = (short) ((pcm[f * 4 + 2] & 0xff) | (pcm[f * 4 + 3] << 8));
            assertEquals(left, right);
            if (left < -2000) {
                low = true;
            } else if (low && left > 2000) {
                rises++;
                low = false;
            }
        }
        assertTrue("rises " + rises, rises >= 430 && rises <= 450);
    }

    @Test
    public void missingFileReportsOpenError() {
        Recorder recorder = new Recorder();
        StreamDecoder decoder = new StreamDecoder(recorder);
        decoder.setDataSource("/nonexistent/a.mp3");
        decoder.run();
        assertEquals(Arrays.asList("error 101"), recorder.events);
        assertEquals(StreamDecoder.STATE_STOPPED, decoder.getPlayStateGuard().getState());
    }
}
