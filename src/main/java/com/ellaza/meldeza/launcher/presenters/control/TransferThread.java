package com.ellaza.meldeza.launcher.presenters.control;

import java.util.ArrayList;

/** Converts recorded PCM (the car's microphone) into an AMR file on its own thread. */
public class TransferThread extends Thread {

    public interface TransferCallback {
        void onSuccess(AudioTransfer.AudioTransferParams params);

        void onFailed(String errorMessage);
    }

    /** Coder/decoder 2 means encode PCM into the given type. */
    public static final int ENCODE = 2;

    private final int mCoderDecoder;
    private final AudioTransfer.AudioTransferParams mParams;
    private final ArrayList<byte[]> mPcmData;
    private final TransferCallback mCallback;

    private TransferThread(Builder builder) {
        super("welinklauncher_audioTransfer");
        mCoderDecoder = builder.coderDecoder;
        mParams = builder.params;
        mPcmData = builder.pcmData;
        mCallback = builder.callback;
    }

    @Override
    public void run() {
        try {
            if (mCoderDecoder != ENCODE) {
                throw new IllegalArgumentException("unsupported coder/decoder " + mCoderDecoder);
            }
            AudioTransfer.encode(mParams, mPcmData == null ? new ArrayList<byte[]>() : mPcmData);
            if (mCallback != null) {
                mCallback.onSuccess(mParams);
            }
        } catch (Exception e) {
            if (mCallback != null) {
                mCallback.onFailed(String.valueOf(e.getMessage()));
            }
        }
    }

    public static class Builder {
        private int coderDecoder;
        private final AudioTransfer.AudioTransferParams params = new AudioTransfer.AudioTransferParams();
        private ArrayList<byte[]> pcmData;
        private TransferCallback callback;

        public Builder setCoderDecoder(int coderDecoder) {
            this.coderDecoder = coderDecoder;
            return this;
        }

        public Builder setSourcePath(String sourcePath) {
            params.sourcePath = sourcePath;
            return this;
        }

        public Builder setDestination(String destination) {
            params.destination = destination;
            return this;
        }

        public Builder setPCMData(ArrayList<byte[]> pcmData) {
            this.pcmData = pcmData;
            return this;
        }

        public Builder setEncodeType(String encodeType) {
            params.encodeType = encodeType;
            return this;
        }

        public Builder setTransferCallback(TransferCallback callback) {
            this.callback = callback;
            return this;
        }

        public TransferThread create() {
            return new TransferThread(this);
        }
    }
}
