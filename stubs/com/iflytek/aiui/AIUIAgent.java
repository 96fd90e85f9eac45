package com.iflytek.aiui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the speech recognition and understanding agent (outside SDK, a cloud service; not
 * rebuilt). It "hears" through {@link HeardSpeech}: on a recording (message 22, or audio written
 * with 2 and closed with 3) it reports record start (11), begin of speech (VAD 0), the dictation
 * result (iat), end of speech (VAD 2) and the understanding result (nlp) that {@link AiuiGrammar}
 * computes from the words; silence gives VAD 3 (no speech). Events come on the main looper.
 * Without a configuration (the cfg asset text) recording fails with error 10120 (no network).
 */
public class AIUIAgent implements HeardSpeech.Ear {
    private static final int STEP_MS = 40;

    private final AIUIListener listener;
    private final String params;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean recording;
    private boolean writing;
    private boolean audioHasSpeech;
    private String writtenTranscript;
    private int delay;

    private AIUIAgent(String params, AIUIListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        AIUIAgent agent = new AIUIAgent(params, listener);
        agent.emit(3, 2, null);
        return agent;
    }

    public void sendMessage(AIUIMessage msg) {
        delay = 0;
        switch (msg.msgType) {
            case 7: // wake up
                emit(3, 3, null);
                break;
            case 22: // start the built-in recorder
                if (TextUtils.isEmpty(params)) {
                    emit(2, 10120, null);
                    return;
                }
                recording = true;
                emit(11, 0, null);
                HeardSpeech.recogniser = this;
                String text = HeardSpeech.take();
                if (text != null) {
                    hear(text);
                }
                break;
            case 23: // stop the recorder
                if (recording) {
                    emit(12, 0, null);
                }
                stopListening();
                break;
            case 2: // audio written by the app (head-unit microphone)
                if (!writing) {
                    writing = true;
                    audioHasSpeech = false;
                    writtenTranscript = null;
                    HeardSpeech.recogniser = this;
                }
                if (msg.data != null && HeardSpeech.isSpeech(msg.data, msg.data.length)) {
                    audioHasSpeech = true;
                }
                break;
            case 3: // no more audio
                if (writing) {
                    writing = false;
                    stopListening();
                    String heard = writtenTranscript != null ? writtenTranscript : HeardSpeech.take();
                    understand(audioHasSpeech && heard != null ? heard : "");
                }
                break;
            case 8: // sleep
                emit(5, 0, null);
                break;
            case 6: // stop
                stopListening();
                recording = false;
                writing = false;
                break;
            default: // 21 clean history: no dialogue history is kept
                break;
        }
    }

    public void destroy() {
        stopListening();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean hear(String text) {
        if (writing) {
            writtenTranscript = text;
            return true;
        }
        if (!recording) {
            return false;
        }
        stopListening();
        understand(text);
        return true;
    }

    private void stopListening() {
        recording = false;
        if (HeardSpeech.recogniser == this) {
            HeardSpeech.recogniser = null;
        }
    }

    private void understand(String text) {
        if (TextUtils.isEmpty(text.trim())) {
            emit(6, 3, null); // no speech before the timeout
            return;
        }
        emit(6, 0, null);
        StringBuilder ws = new StringBuilder();
        for (String word : AiuiGrammar.words(text)) {
            ws.append(ws.length() == 0 ? "" : ",").append("{\"cw\":[{\"w\":").append(AiuiGrammar.quote(word)).append("}]}");
        }
        result("iat", "{\"text\":{\"ws\":[" + ws + "]}}");
        emit(6, 2, null);
        result("nlp", AiuiGrammar.understand(text));
    }

    private void result(String sub, String json) {
        Bundle data = new Bundle();
        data.putByteArray("0", json.getBytes(StandardCharsets.UTF_8));
        emit(1, 0, "{\"data\":[{\"params\":{\"sub\":\"" + sub + "\"},\"content\":[{\"cnt_id\":\"0\"}]}]}", data);
    }

    private void emit(int type, int arg1, String info) {
        emit(type, arg1, info, null);
    }

    private void emit(final int type, final int arg1, final String info, final Bundle data) {
        delay += STEP_MS;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(new AIUIEvent(type, arg1, 0, info, data));
            }
        }, delay);
    }
}
