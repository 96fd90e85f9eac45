package com.meldeza.welink.message.common.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text helpers for chat messages. */
public class MessageUtils {
    /** The service's emoji markup: a span whose class names the code point. */
    private static final Pattern EMOJI = Pattern.compile("<span class=\"emoji emoji([0-9a-fA-F]+)\"></span>");
    private static final Pattern WEBSITE = Pattern.compile("https?://\\S+");
    private static final Pattern FLAG = Pattern.compile("^\\{[^}]*\\}-");

    /** Turns the emoji markup into the characters it names; other text stays. */
    public static String emojiFormat(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Matcher m = EMOJI.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (m.find()) {
            String replacement;
            try {
                replacement = new String(Character.toChars(Integer.parseInt(m.group(1), 16)));
            } catch (IllegalArgumentException e) {
                replacement = "";
            }
            m.appendReplacement(buffer, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * The link a voice message of this app carries: the first web address in the text, else what
     * follows the "{...}-" flag; "" when there is neither.
     */
    public static String getWebsite(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        Matcher m = WEBSITE.matcher(content);
        if (m.find()) {
            return m.group();
        }
        Matcher flag = FLAG.matcher(content);
        return flag.find() ? content.substring(flag.end()).trim() : "";
    }

    /** "source(group):text" for a group member's message, "source:text" otherwise. */
    public static String locationHistoryFormat(String source, String group, String text) {
        StringBuilder builder = new StringBuilder();
        builder.append(source == null ? "" : source);
        if (!TextUtils.isEmpty(group)) {
            builder.append('(').append(group).append(')');
        }
        builder.append(':').append(text == null ? "" : text);
        return builder.toString();
    }
}
