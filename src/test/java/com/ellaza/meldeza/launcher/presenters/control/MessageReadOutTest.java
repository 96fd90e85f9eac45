package com.ellaza.meldeza.launcher.presenters.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.ellaza.meldeza.launcher.MainActivity;
import com.iflytek.aiui.HeardSpeech;
import com.iflytek.tts.TtsService.TTSPlayerImpl;
import com.meldeza.welink.message.common.enums.MsgEnum;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The message read-out queue from the program's start: a tapped chat is read aloud, sender first. */
@RunWith(RobolectricTestRunner.class)
public class MessageReadOutTest {
    @Test
    public void tappedChatIsReadAloud() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_selected", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TTSPlayerImpl.SPOKEN.clear();

        WeChatMessageBean message = new WeChatMessageBean();
        message.setId("m1");
        message.setSource("张三");
        message.setSourceId("@zhangsan");
        message.setContent("晚上一起吃饭");
        message.setContentType(MsgEnum.text.type);
        List<WeChatMessageBean> chat = new ArrayList<>();
        chat.add(message);
        VoiceBroadcast.getInstance(activity).breakIn(chat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        System.out.println("READOUT " + TTSPlayerImpl.SPOKEN + " playing=" + VoiceBroadcast.getInstance(activity).isMessagePlaying());
        assertEquals("[张三说：晚上一起吃饭]", TTSPlayerImpl.SPOKEN.toString());
    }

    @Test
    public void wakeReplyHeardDuringReadOutIsSpokenAfterItAndTheReadOutGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_selected", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TTSPlayerImpl.SPOKEN.clear();

        List<WeChatMessageBean> chat = new ArrayList<>();
        for (String text : new String[] {"晚上一起吃饭", "明天见"}) {
            WeChatMessageBean message = new WeChatMessageBean();
            message.setId(text);
            message.setSource("张三");
            message.setSourceId("@zhangsan");
            message.setContent(text);
            message.setContentType(MsgEnum.text.type);
            chat.add(message);
        }
        VoiceBroadcast.getInstance(activity).breakIn(chat);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        HeardSpeech.say("下一首"); // a wake command while the first message is read; nothing plays music
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        HeardSpeech.clear();
        assertEquals("[张三说：晚上一起吃饭, 未找到下一首, 张三说：明天见]", TTSPlayerImpl.SPOKEN.toString());
    }
}
