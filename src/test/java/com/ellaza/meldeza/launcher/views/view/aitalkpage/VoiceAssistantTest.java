package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellaza.meldeza.launcher.common.constants.AitalkConstants;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.iflytek.tts.TtsService.TTSPlayerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The voice assistant from the program's start: the voice button opens the panel, and each heard
 * utterance goes recogniser -> understanding -> AitalkParseData -> spoken reply -> scene action.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest extends VoicePanelBase {
    @Test
    public void panelTurnsUnknownWordsWeatherNavigationChatAndACall() throws Exception {
        openPanel();
        assertTrue(Arrays.asList(AitalkConstants.GUIDE_ANSWER_AITALK).contains(TTSPlayerImpl.SPOKEN.get(0)));

        List<String> reply = hear("你好啊");
        assertTrue(reply.toString(), Arrays.asList(AitalkConstants.COMMAND_GIDELANGUAGE_NOSUPPORT).contains(reply.get(0)));
        assertTrue(Configs.isShowAitalkView); // listens again

        reply = hear("今天天气怎么样");
        assertTrue(reply.toString(), reply.get(0).startsWith("北京今天"));

        reply = hear("导航去天安门");
        assertTrue(reply.toString(), reply.get(0).startsWith("找到3个结果"));
        reply = hear("第一个");
        assertEquals("[已选择第1个，即将为您导航]", reply.toString());
        assertEquals(20001, activity.getCurrentPagePosition());
        assertTrue(!Configs.isShowAitalkView);

        openPanel();
        reply = hear("查看消息"); // chat commands reach the chat part of the parser
        assertEquals("[微信未登录，请先连接车机登录后再尝试]", reply.toString());

        openPanel();
        reply = hear("打电话给张三"); // found in the phone book read at the start
        assertEquals("[好的]", reply.toString());
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getData().toString());
    }
}
