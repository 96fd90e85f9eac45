/*
 * Turns an AIUI event into a SpeechResult. The event's info JSON gives the sub type and content id
 * of the first data entry, and the result bytes stored under that id in the event's data bundle
 * are decoded as UTF-8 JSON. A "text" field yields the recognised words as partial strings;
 * otherwise an "nlp" result with an intent fills in the question, and depending on rc the service,
 * answer, data and semantic slots. Errors are logged and whatever was built so far is returned.
 */
package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.iflytek.aiui.AIUIEvent;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.models.bean.AiuiCommentBean;
import com.ellaza.meldeza.launcher.models.bean.AiuiCw;
import com.ellaza.meldeza.launcher.models.bean.AiuiSemanticBean;
import com.ellaza.meldeza.launcher.models.bean.AiuiText;
import com.ellaza.meldeza.launcher.models.bean.AiuiW;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AiuiResultAdapter implements ISpeechResultAdapter<AIUIEvent> {

    /**
     * 执行成功，返回的语义结果均为执行成功
     */
    private static final int RCSUSSERS = 0;

    /**
     * nlp/rc字段，没有有效结果
     */
    private static final int RCNORESULT = 3;

    /**
     * nlp/rc字段，没有服务支持
     */
    private static final int RCNOSUPPORT = 4;

    @Override
    public SpeechResult adapterSpeechData(AIUIEvent wordSlots) {
        // Stays null when there is no cnt_id, the payload is empty, or an exception occurs before
        // the result object is created.
        SpeechResult speechResult = null;
        try {
            JSONObject jsonObject = new JSONObject(wordSlots.info);
            JSONArray mdata = jsonObject.getJSONArray("data");

            // Only the first data entry and its first content item are read; any later ones are
            // ignored.
            JSONObject jNluresult = mdata.getJSONObject(0);
            JSONObject mparams = jNluresult.getJSONObject("params");
            String sub = mparams.optString("sub");

            JSONObject cjt = jNluresult.getJSONArray("content").getJSONObject(0);
            if (!cjt.has("cnt_id")) return speechResult;

            String cnt_id = cjt.getString("cnt_id");
            // A missing key makes the byte array null, so the String constructor throws and the
            // method returns null through the catch block.
            byte[] dlen = wordSlots.data.getByteArray(cnt_id);
            String tmpStr = new String(dlen, "utf-8");

            if (TextUtils.isEmpty(tmpStr)) return speechResult;

            JSONObject jsonResult = new JSONObject(tmpStr);

            AppUtils.writeTxtToFile("AuI", jsonResult.toString());

            speechResult = new SpeechResult();

            // Recognition text wins over semantics: when "text" is present the method returns here
            // and never reads "intent". If "text" is not an object, an empty SpeechResult comes
            // back.
            if (!jsonResult.isNull("text")) {
                // 动态修正
                JSONObject text = jsonResult.optJSONObject("text");
                if (null != text) {
                    AiuiText resultText = JSON.parseObject(text.toString(), AiuiText.class);
                    List<AiuiCw> aiuiCws = resultText.getWs();
                    List<String> partString = new ArrayList<>();
                    // Flattens ws then cw in order, e.g. ws [[a],[b,c]] gives [a, b, c].
                    for (AiuiCw aiuiCw : aiuiCws) {
                        List<AiuiW> aiuiWS = aiuiCw.getCw();
                        for (AiuiW aiuiW : aiuiWS) {
                            String _w = aiuiW.getW();
                            partString.add(_w);
                        }
                    }
                    speechResult.setPartString(partString);
                }
                return speechResult;
            }


            // 语义结果
            if ("nlp".equals(sub) && !jsonResult.isNull("intent")) {
                JSONObject intent = jsonResult.optJSONObject("intent");
                if (null != intent) {
                    AiuiCommentBean aiuiCommentBean = JSON.parseObject(intent.toString(), AiuiCommentBean.class);

                    String text = aiuiCommentBean.getText();
                    speechResult.setSpeechInput(text); //设置提问内容

                    // 自定义语义服务
                    if ((aiuiCommentBean.getRc() == RCSUSSERS) || (aiuiCommentBean.getRc() == RCNORESULT)) {
                        speechResult.setIntention(aiuiCommentBean.getService());
                        speechResult.setSpeechAnswer(aiuiCommentBean.getAnswer());  //设置回复内容

                        String data = aiuiCommentBean.getData();
                        speechResult.setResponse(data);

                        JSONObject semantic = aiuiCommentBean.getSemantic();
                        if (semantic != null) {
                            AiuiSemanticBean sematicBean = JSON.parseObject(semantic.toString(), AiuiSemanticBean.class);
                            speechResult.setIntent(sematicBean.getIntent());

                            //内置更多（轮播信息）
                            if (!semantic.isNull("attr")) {
                                speechResult.addSemantic("moreresult", sematicBean);
                            } else {
                                // If "slots" is missing this throws, and the catch returns the
                                // result with intent set but no slot entries.
                                JSONArray slots = semantic.getJSONArray("slots");
                                if ((null != slots) && (slots.length() > 0)) {
                                    for (int i = 0; i < slots.length(); i++) {
                                        JSONObject filed = slots.getJSONObject(i);
                                        AiuiSemanticBean semanticBean = JSON.parseObject(filed.toString(), AiuiSemanticBean.class);
                                        speechResult.addSemantic(filed.getString("name"), semanticBean);
                                    }
                                }
                            }
                        }
                        return speechResult;
                    }
                    else if (aiuiCommentBean.getRc() == RCNOSUPPORT) {
                        speechResult.setIntention("no");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("message", "异常===" + e.toString());
        }

        return speechResult;
    }



    /**
     * Returns "" when parsing yields no object, otherwise the key's value, which is null when the
     * key is absent.
     */
    public String parseJSONWithJSONObject(String jtosData, String json_key){
        String json_value = "";
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jtosData);
        if (jsonObject != null){
            json_value = jsonObject.getString(json_key);
        }
        return json_value;
    }
}
