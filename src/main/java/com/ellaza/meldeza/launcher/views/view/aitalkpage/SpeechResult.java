package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One recognition turn: what was said, the reply text, the service (intention) and its intent,
 * the service's data as JSON text, the dictation words of a partial result, and the slots by name.
 */
public class SpeechResult<T> {
    private String speechInput;
    private String speechAnswer;
    private String intention;
    private String intent;
    private String response;
    private List<String> partString;
    private final Map<String, T> semantics = new HashMap<>();

    public String getSpeechInput() { return speechInput; }
    public void setSpeechInput(String speechInput) { this.speechInput = speechInput; }
    public String getSpeechAnswer() { return speechAnswer; }
    public void setSpeechAnswer(String speechAnswer) { this.speechAnswer = speechAnswer; }
    public String getIntention() { return intention; }
    public void setIntention(String intention) { this.intention = intention; }
    public String getIntent() { return intent; }
    public void setIntent(String intent) { this.intent = intent; }
    public String getResponse() { return response; }
    public void setResponse(String response) { this.response = response; }
    public List<String> getPartString() { return partString; }
    public void setPartString(List<String> partString) { this.partString = partString; }

    /** A slot; a second one of the same name replaces the first. */
    public void addSemantic(String key, T value) {
        semantics.put(key, value);
    }

    public T getSemanticFormKey(String key) {
        return semantics.get(key);
    }
}
