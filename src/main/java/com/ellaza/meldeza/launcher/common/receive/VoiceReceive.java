package com.ellaza.meldeza.launcher.common.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ellaza.android.model.CommandInfo;
import com.ellaza.meldeza.launcher.MainApplication;

import org.json.JSONObject;

/**
 * Receives the voice and music command broadcasts (registered by the home page) and hands their
 * COMMAND_DATA {"moduleName", "command": {"method", "extData"}} to the application as a
 * CommandInfo, which passes it on to MainActivity.
 */
public class VoiceReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("com.meldeza.extra.COMMAND_DATA");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            JSONObject command = object.optJSONObject("command");
            if (command == null || command.isNull("method")) {
                return;
            }
            CommandInfo info = new CommandInfo();
            info.setModuleName(object.optString("moduleName"));
            info.setMethod(command.getString("method"));
            info.setExtData(command.optJSONObject("extData"));
            MainApplication.getInstance().onCommandReceiveVoice(context, info);
        } catch (Exception e) {
            // malformed command data is dropped
        }
    }
}
