package com.ellaza.meldeza.launcher.common.constants;

import com.ellaza.meldeza.launcher.models.bean.SwitchBean;

import java.util.HashMap;
import java.util.Map;

/** Texts of the voice assistant: greetings, guide examples, fixed replies, help lists and hot-word hints. */
public class AitalkConstants {

    /** Greetings spoken when the voice panel opens. */
    public static final String[] GUIDE_ANSWER_AITALK = {
            "主人，有什么可以帮您？",
            "您好，请说出您的需要",
            "我在，请吩咐"
    };

    /** Sets of example requests shown in the voice panel. */
    public static final String[][] GUIDE_MESSAGE_AITALK = {
            { "导航去天安门", "附近的加油站", "回家" },
            { "播放周杰伦的歌", "下一首", "暂停播放" },
            { "打电话给张三", "今天天气怎么样", "播放新闻" }
    };

    public static final String[] COMMAND_GIDELANGUAGE_NOSUPPORT = {
            "抱歉，这个我还不会，换个说法试试吧",
            "我没听懂，请再说一遍"
    };

    public static final String[] COMMAND_GIDELANGUAGE_EXITAITALK = {
            "好的，有需要再叫我",
            "再见"
    };

    public static final String[] COMMAND_GIDELANGUAGE_NORECORD = {
            "我没有听清，请再说一遍",
            "请再说一次"
    };

    /** Orders of a voice scene mapped to the command index and text that are sent on. */
    public static final Map<Integer, SwitchBean> SEND_ORDER_ORDER_MAP = new HashMap<Integer, SwitchBean>();

    static {
        SEND_ORDER_ORDER_MAP.put(133, new SwitchBean(133, "播放有声节目"));
    }

    /** Groups of the voice help list. */
    public static final String[] GROUP_HELP_AITALK = {
            "导航", "音乐", "电话", "消息", "天气与新闻"
    };

    /** Examples of each help group (one row per group). */
    public static final String[][] CHILD_HELP_AITALK = {
            { "导航去天安门", "附近的加油站", "回家", "去公司", "退出导航" },
            { "播放周杰伦的歌", "上一首", "下一首", "暂停播放", "继续播放" },
            { "打电话给张三", "拨打10086" },
            { "查看消息", "回复消息" },
            { "今天天气怎么样", "明天会下雨吗", "播放新闻" }
    };

    /** The same examples in the EBO variant. */
    public static final String[][] CHILD_HELP_AITALK_EBO = CHILD_HELP_AITALK;

    /** Hot-word hints on the home page; the part after the last “ is highlighted. */
    public static final String[] EBO_HOT_LAUNCE = {
            "你可以说“导航去公司”",
            "你可以说“播放音乐”",
            "你可以说“打电话给张三”",
            "你可以说“今天天气怎么样”",
            "你可以说“播放新闻”",
            "你可以说“回家”",
            "你可以说“附近的加油站”",
            "你可以说“查看消息”"
    };

    /** Hot-word hints on the map page. */
    public static final String[] EBO_HOT_MAP = {
            "你可以说“导航去天安门”",
            "你可以说“附近的停车场”",
            "你可以说“放大地图”",
            "你可以说“回家”"
    };

    /** Hot-word hints on the music pages. */
    public static final String[] EBO_HOT_MUSIC = {
            "你可以说“下一首”",
            "你可以说“上一首”",
            "你可以说“暂停播放”",
            "你可以说“继续播放”",
            "你可以说“播放周杰伦的歌”",
            "你可以说“随机播放”"
    };

    /** Hot-word hints while a route is shown. */
    public static final String[] EBO_HOT_STARTNAV = {
            "你可以说“开始导航”",
            "你可以说“退出导航”",
            "你可以说“查看全程”"
    };
}
