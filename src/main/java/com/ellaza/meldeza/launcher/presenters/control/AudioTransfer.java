package com.ellaza.meldeza.launcher.presenters.control;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Encodes 8 kHz mono 16-bit PCM into an AMR-NB file ("#!AMR\n" followed by the encoder's frames)
 * with the platform's MediaCodec encoder for the given MIME type ("audio/3gpp").
 */
public class AudioTransfer {

    /** What was converted: the raw PCM source, the encoded file and its MIME type. */
    public static class AudioTransferParams {
        public String sourcePath;
        public String destination;
        public String encodeType;
    }

    private static final int SAMPLE_RATE = 8000;
    private static final long TIMEOUT_US = 10000;

    public static void encode(AudioTransferParams params, ArrayList<byte[]> pcmData) throws IOException {
        MediaCodec codec = MediaCodec.createEncoderByType(params.encodeType);
        MediaFormat format = MediaFormat.createAudioFormat(params.encodeType, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        FileOutputStream out = new FileOutputStream(params.destination);
        try {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int chunk = 0;
            int offset = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        buffer.clear();
                        int written = 0;
                        while (chunk < pcmData.size() && buffer.remaining() > 0) {
                            byte[] data = pcmData.get(chunk);
                            int n = Math.min(buffer.remaining(), data.length - offset);
                            buffer.put(data, offset, n);
                            written += n;
                            offset += n;
                            if (offset >= data.length) {
                                chunk++;
                                offset = 0;
                            }
                        }
                        inputDone = chunk >= pcmData.size();
                        codec.queueInputBuffer(in, 0, written, 0,
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        byte[] frame = new byte[info.size];
                        buffer.position(info.offset);
                        buffer.get(frame);
                        out.write(frame);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
        } finally {
            out.close();
            codec.stop();
            codec.release();
        }
    }
}
