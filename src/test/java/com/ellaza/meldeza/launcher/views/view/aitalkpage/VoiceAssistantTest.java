package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.StandIns;
import com.ellaza.meldeza.launcher.common.constants.AitalkConstants;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.provider.SearchProvider;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.fvwcrs.android.launcher.R;
import com.iflytek.tts.TtsService.TTSPlayerImpl;

import infostub.ProgrammeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The voice assistant from the program's start: the voice button opens the panel, and each heard
 * utterance goes recogniser -> understanding -> AitalkParseData -> spoken reply -> scene action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the start's phone screen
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
        StandIns.tap(activity.findViewById(R.id.btn_cancel)); // the map's GPS prompt (Robolectric's GPS is off) above all
        assertTrue(!Configs.isShowAitalkView);

        openPanel();
        hear("导航去北京协和医院");
        assertEquals("[即将为您导航]", hear("确定").toString());
        idle(12); // the route board starts guidance by itself
        assertEquals(20001, activity.getCurrentPagePosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.naviDisplayBoard).getVisibility());

        openPanel();
        float zoom = NaviManager.getNaviManager().getMapController().getZoomLevel();
        assertEquals("[即将放大地图]", hear("放大地图").toString());
        assertEquals(zoom + 1, NaviManager.getNaviManager().getMapController().getZoomLevel(), 0.01);
        openPanel();
        reply = hear("附近的加油站"); // the car's four stations, nearest first
        assertTrue(reply.toString(), reply.get(0).startsWith("找到4个结果"));
        hear("取消");

        openPanel();
        reply = hear("查看消息"); // chat commands reach the chat part of the parser
        assertEquals("[微信未登录，请先连接车机登录后再尝试]", reply.toString());

        openPanel();
        reply = hear("打电话给张三"); // found in the phone book read at the start
        assertEquals("[好的]", reply.toString());
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getData().toString());

        ProgrammeServer programmes = new ProgrammeServer();
        ServerSettings.setBase(SearchProvider.XIMA_HOST, programmes.start());
        openPanel();
        reply = hear("讲个故事"); // the whole category: the programme server's stories
        assertEquals("[找到2个相关节目，您要听第几个？]", reply.toString());
        hear("取消"); // else the next words answer this question
        programmes.stop();

        openPanel();
        hear("导航去天安门");
        StandIns.tap(((ListView) activity.findViewById(R.id.list_choice)).getChildAt(1)); // a person taps the second place
        idle(2);
        assertEquals(20001, activity.getCurrentPagePosition());
        assertTrue(!Configs.isShowAitalkView);
    }
}
