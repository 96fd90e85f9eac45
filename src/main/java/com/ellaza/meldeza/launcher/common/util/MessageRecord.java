package com.ellaza.meldeza.launcher.common.util;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

/**
 * Records a voice message with the phone's microphone straight into an AMR file (MediaRecorder).
 * The temporary path is where raw PCM of the car's microphone is kept before it is encoded.
 */
public class MessageRecord {
    private static MessageRecord sInstance;
    private MediaRecorder mRecorder;

    public interface OnRecordListener {
        void onPrepared();

        void onError();

        /** The microphone cannot be used (errCode: 1 prepare failed, 2 start failed). */
        void unavailable(int errCode);
    }

    public static synchronized MessageRecord getInstance() {
        if (sInstance == null) {
            sInstance = new MessageRecord();
        }
        return sInstance;
    }

    private static String dir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Test");
        dir.mkdirs();
        return dir.getPath();
    }

    public String getAMRFilePath() {
        return dir() + "/message_record.amr";
    }

    public String getAudioTempFilePath() {
        return dir() + "/message_record.pcm";
    }

    public void startRecord(final OnRecordListener listener) {
        stopRecord();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(getAMRFilePath());
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    listener.onError();
                }
            });
            recorder.prepare();
        } catch (Exception e) {
            recorder.release();
            listener.unavailable(1);
            return;
        }
        try {
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            listener.unavailable(2);
            return;
        }
        mRecorder = recorder;
        listener.onPrepared();
    }

    public void stopRecord() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stopped before any data was recorded
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void release() {
        stopRecord();
    }
}
