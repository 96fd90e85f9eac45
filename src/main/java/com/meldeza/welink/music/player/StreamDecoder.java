package com.meldeza.welink.music.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ellaza.android.net.ServerSettings;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.local.bean.MP3StreamHeaderInfo;
import com.meldeza.welink.music.player.base.DecoderListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes one MP3 source (a file path or an http(s) URL) on its own thread, frame by frame with
 * JLayer, into 16-bit interleaved stereo PCM (mono is doubled). The PCM goes to an AudioTrack, or,
 * while a car is connected, silence goes to the AudioTrack and the PCM to the listener's
 * onTransport only. Errors: 101 source can't be opened, 102 no MP3 frame, 103 decoding failed,
 * 104 no audio output.
 */
public class StreamDecoder implements Runnable {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_STOPPED = 4;

    /** The decoder's state, shared by the decoding thread and the callers. */
    public static class PlayStateGuard {
        private int state = STATE_IDLE;

        public synchronized int getState() {
            return state;
        }

        synchronized void setState(int state) {
            this.state = state;
            notifyAll();
        }

        /** Blocks while paused; false once stopped. */
        synchronized boolean awaitPlaying() throws InterruptedException {
            while (state == STATE_PAUSED) {
                wait();
            }
            return state != STATE_STOPPED;
        }
    }

    private final DecoderListener listener;
    private final PlayStateGuard guard = new PlayStateGuard();
    private String source;
    private volatile boolean stopRequested;
    private volatile long seekMs = -1;
    private volatile float volume = 1f;
    private volatile MP3StreamHeaderInfo headerInfo;
    private AudioTrack track;
    private InputStream input;

    public StreamDecoder(DecoderListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String source) {
        this.source = source;
    }

    public PlayStateGuard getPlayStateGuard() {
        return guard;
    }

    public MP3StreamHeaderInfo getHeaderInfo() {
        return headerInfo;
    }

    @Override
    public void run() {
        guard.setState(STATE_PREPARING);
        long length;
        Bitstream bitstream;
        try {
            length = open();
            bitstream = new Bitstream(input);
        } catch (IOException e) {
            fail(101, "open " + source + ": " + e.getMessage());
            return;
        }
        Decoder decoder = new Decoder();
        boolean first = true;
        boolean sent = false;
        long positionMs = 0;
        long totalMs = 0;
        try {
            Header header = bitstream.readFrame();
            if (header == null) {
                fail(102, "no MP3 frame in " + source);
                return;
            }
            int rate = header.frequency();
            int channels = header.mode() == Header.SINGLE_CHANNEL ? 1 : 2;
            totalMs = length > 0 ? (long) header.total_ms((int) Math.min(Integer.MAX_VALUE, length)) : 0;
            headerInfo = new MP3StreamHeaderInfo(rate, channels, header.bitrate(), totalMs);
            listener.onStart("audio/mpeg", rate, channels, totalMs * 1000);
            if (!createTrack(rate)) {
                fail(104, "no audio output for " + rate + " Hz");
                return;
            }
            guard.setState(STATE_PLAYING);
            listener.onStartPlay();
            while (header != null && !stopRequested) {
                if (guard.getState() == STATE_PAUSED) {
                    if (!guard.awaitPlaying()) {
                        break;
                    }
                    continue;
                }
                if (seekMs >= 0) {
                    long target = seekMs;
                    seekMs = -1;
                    if (target < positionMs) {
                        bitstream.close();
                        open();
                        bitstream = new Bitstream(input);
                        positionMs = 0;
                        header = bitstream.readFrame();
                    }
                    while (header != null && positionMs + header.ms_per_frame() <= target) {
                        positionMs += header.ms_per_frame();
                        bitstream.closeFrame();
                        header = bitstream.readFrame();
                    }
                    continue;
                }
                SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                byte[] pcm = toStereoBytes(out.getBuffer(), out.getBufferLength(), decoder.getOutputChannels());
                bitstream.closeFrame();
                if (MusicConfigs.isConnectCar) {
                    track.write(new byte[pcm.length], 0, pcm.length);
                } else {
                    track.write(pcm, 0, pcm.length);
                }
                listener.onTransport(pcm, first);
                first = false;
                sent = true;
                positionMs += (long) header.ms_per_frame();
                int percent = totalMs > 0 ? (int) Math.min(100, positionMs * 100 / totalMs) : 0;
                listener.onPlayUpdate(percent, positionMs, Math.max(totalMs, positionMs));
                header = bitstream.readFrame();
            }
        } catch (Exception e) {
            if (!stopRequested) {
                closeAll(bitstream);
                if (sent) {
                    listener.onTransport(new byte[0], false);
                }
                fail(103, "decode " + source + ": " + e);
                return;
            }
        }
        closeAll(bitstream);
        if (sent) {
            listener.onTransport(new byte[0], false);
        }
        guard.setState(STATE_STOPPED);
        if (stopRequested) {
            listener.onStop();
        } else {
            listener.onComplete();
        }
    }

    private long open() throws IOException {
        if (source == null) {
            throw new IOException("no source");
        }
        if (source.startsWith("http://") || source.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerSettings.url(source)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            input = new BufferedInputStream(connection.getInputStream());
            return connection.getContentLength();
        }
        File file = new File(source);
        input = new BufferedInputStream(new FileInputStream(file));
        return file.length();
    }

    private boolean createTrack(int rate) {
        try {
            int min = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 8192), AudioTrack.MODE_STREAM);
            if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
                return false;
            }
            track.setVolume(volume);
            track.play();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Interleaved 16-bit little-endian stereo; a mono sample goes to both channels. */
    static byte[] toStereoBytes(short[] samples, int length, int channels) {
        int frames = channels == 1 ? length : length / 2;
        byte[] out = new byte[frames * 4];
        for (int f = 0; f < frames; f++) {
            short l = channels == 1 ? samples[f] : samples[f * 2];
            short r = channels == 1 ? samples[f] : samples[f * 2 + 1];
            out[f * 4] = (byte) l;
            out[f * 4 + 1] = (byte) (l >> 8);
            out[f * 4 + 2] = (byte) r;
            out[f * 4 + 3] = (byte) (r >> 8);
        }
        return out;
    }

    private void fail(int code, String msg) {
        closeAll(null);
        guard.setState(STATE_STOPPED);
        listener.onError(code, msg);
    }

    private void closeAll(Bitstream bitstream) {
        try {
            if (bitstream != null) {
                bitstream.close();
            } else if (input != null) {
                input.close();
            }
        } catch (Exception ignored) {
        }
        releaseTrack();
    }

    private synchronized void releaseTrack() {
        if (track != null) {
            try {
                track.stop();
            } catch (IllegalStateException ignored) {
            }
            track.release();
            track = null;
        }
    }

    public void play() {
        resume();
    }

    public synchronized void pause() {
        if (guard.getState() == STATE_PLAYING) {
            guard.setState(STATE_PAUSED);
            if (track != null) {
                track.pause();
            }
            listener.onPause();
        }
    }

    public synchronized void resume() {
        if (guard.getState() == STATE_PAUSED) {
            if (track != null) {
                track.play();
            }
            guard.setState(STATE_PLAYING);
            listener.onStartPlay();
        }
    }

    public void stop() {
        stopRequested = true;
        if (guard.getState() == STATE_PAUSED) {
            guard.setState(STATE_PLAYING);
        }
    }

    public void release() {
        stop();
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ignored) {
        }
    }

    public void seekTo(long seconds) {
        seekMs = seconds * 1000;
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (track != null) {
            track.setVolume(volume);
        }
    }
}
