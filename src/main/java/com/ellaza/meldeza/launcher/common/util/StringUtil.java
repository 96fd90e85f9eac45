/*
 * Static string helpers for formatting dates, times, play counts and durations, and for comparing
 * date strings. They also turn a list of AitalkBean into Base64 text and back through Java object
 * streams, strip span tags and rewrite @mentions into spoken phrases using PlatformManager contact
 * lookups. Another helper shortens text by a width count in which CJK characters count as two. The
 * methods are independent of each other; only the two precompiled patterns are shared. Each call
 * creates its own SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.ellaza.meldeza.launcher.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.models.bean.AitalkBean;
import com.ellaza.meldeza.launcher.presenters.manager.PlatformManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.Character.UnicodeBlock;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述 字符相关工具类
 *
 */
public class StringUtil {
    /**
     * Non-greedy, so two empty span elements are matched one at a time, not as one match covering
     * the text between them.
     */
    private static Pattern EMOJI = Pattern.compile("<span.*?></span>");
    private static Pattern AI_TE = Pattern.compile("@[^\\s]+\\s?");

    /**
     * 生成日期格式方法
     *
     * @param num
     * @return
     */
    public static String getDateFormat(int num) {
        // Any value below 10 gets a leading 0: 7 becomes "07", 12 stays "12", and -3 becomes
        // "0-3".
        String str = num + "";
        if (num < 10) {
            str = String.format("%d%d", 0, num);
        }
        return str;
    }

    /**
     * 获取当前时间
     *
     * @param format
     * @return
     */
    public static String getNowDateFormat(String format) {
        Date date = new Date();
        // Uses the default locale. A malformed pattern throws IllegalArgumentException to the
        // caller.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return format.format(date);
    }

    /**
     * 比较时间差
     *
     * @param start
     * @param end
     * @return
     */
    public static boolean comPareDate(String start, String end) {
        // Returns true when either input is null or fails to parse. It returns false only when the
        // truncated day difference, start minus end, is below 1. For example, 23 hours gives 0 and
        // so false; 25 hours gives 1 and so true; a start before end gives a negative value and so
        // false.
        boolean isOverDate = true;
        if (start != null && end != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startDate = format.parse(start);
                Date endDate = format.parse(end);
                long interval = (startDate.getTime() - endDate.getTime()) / (1000 * 60 * 60 * 24);
                if (interval < 1) {
                    isOverDate = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isOverDate;
    }

    /**
     * 把List对象转换为字符串方法
     *
     * @return
     */
    public static String SceneList2String(ArrayList<AitalkBean> mSceneList) {
        // Returns null for a null or empty list, and also when serialization fails. AitalkBean
        // must be Serializable, otherwise writeObject throws and the result is null.
        if (mSceneList == null || mSceneList.size() == 0) {
            return null;
        }
        String SceneListString = null;
        //创建一个内存输出流
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        //创建一个对象输出流，用于包装输出流
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            //用对象流的writeObject()方法写入对象
            oos.writeObject(mSceneList);
            //用字节流的toByteArray()方法获取字节数组
            SceneListString = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return SceneListString;
    }


    /**
     * 把String对象转换为List方法
     *
     * @return
     */
    public static List String2SceneList(String str) {
        // A stream or class-resolution failure gives null. A string that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException, which none of the handlers below catch.
        // The result is cast to an untyped List without checking the element type.
        if (str == null) {
            return null;
        }
        List mSceneList = null;
        try {
            byte[] SceneListByte = Base64.decode(str.getBytes(), Base64.DEFAULT);
            // 创建一个内存输入流
            ByteArrayInputStream bis = new ByteArrayInputStream(SceneListByte);
            //创建一个对象输入流
            ObjectInputStream ois = new ObjectInputStream(bis);
            //使用对象流的readObject()方法读出对象
            mSceneList = (List) ois.readObject();
            ois.close();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return mSceneList;
    }

    /**
     * 过滤掉所有表情
     *
     * @param emojiStr
     * @return
     */
    public static String emojiFilter(String emojiStr) {
        // Null or empty input is returned as it is.
        if (TextUtils.isEmpty(emojiStr)) {
            return emojiStr;
        }
        Matcher emojiMatcher = EMOJI.matcher(emojiStr);
        // The matcher scans the original text. Each replace removes every copy of that exact span
        // text at once, so a later match of the same text replaces nothing.
        while (emojiMatcher.find()) {
            String emojiContent = emojiMatcher.group(0);
            emojiStr = emojiStr.replace(emojiContent, "");
        }
        return emojiStr;
    }

    /**
     * AI爱特转换
     *
     * @param str
     * @return
     */
    public static String aiteFormat(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        // The matcher runs over the original string while str is rewritten, so the contains check
        // skips a mention already replaced by an earlier identical match.
        Matcher aiteMatcher = AI_TE.matcher(str);
        while (aiteMatcher.find()) {
            String aiteStr = aiteMatcher.group(0);
            if (!str.contains(aiteStr)) {
                continue;
            }

            //去掉开头的@和结尾可能有的空白
            String nickName = aiteStr.trim().substring(1);
            // A name equal to the current user's nickname becomes "爱特你说,". Otherwise the contact
            // is looked up by nickname and its stored nickname is used if found, or else the raw
            // text. For example, "@Tom 你好" with no match gives "爱特Tom说,你好", and the trailing space
            // is removed with the mention.
            ContactInfo userInfo = PlatformManager.getInstance(context).getUserInfo();
            String userNickName = userInfo == null ? null : userInfo.getNickName();
            if (TextUtils.equals(userNickName, nickName)) {
                str = str.replace(aiteStr, "爱特你说,");
                continue;
            }
            ContactInfo contactInfo = PlatformManager.getInstance(context).getUserInfoByNickName(nickName);
            if (contactInfo != null) {
                nickName = contactInfo.getNickName();
            }
            str = str.replace(aiteStr, "爱特" + nickName + "说,");
        }
        return str;
    }

    /**
     * 按字节，对字符串进行截取
     *
     * @param text
     * @param byteLen
     * @return
     */
    public static String subStringByBytes(String text, int byteLen) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        char chars[] = text.toCharArray();    //转换成字符
        //遍历每个字符中的字节长度，逐步累加，中文字符按2个字节计算
        int textByteLen = 0;
        StringBuilder strBuilder = new StringBuilder();
        // Counts per UTF-16 char, so each half of a surrogate pair is tested separately.
        for (char c : chars) {
            if (isChinese(c)) {
                textByteLen += 2;
            } else {
                textByteLen += 1;
            }

            //当前累加的字节长度，已经超过限定的长度，则返回限定的字符串
            if (textByteLen > byteLen) {
                break;
            }
            strBuilder.append(c);
        }

        // The ellipsis depends on the running count passing 20, not on byteLen. With byteLen 10,
        // "abcdefghijkl" stops at count 11 and returns "abcdefghij" without an ellipsis. With
        // byteLen 30, 25 ASCII chars give count 25, so the whole text plus "..." is returned.
        if (textByteLen > 20) {
            strBuilder.append("...");
        }

        return strBuilder.toString();
    }

    /// <summary>
    /// 判断字符是否是中文
    /// </summary>
    private static boolean isChinese(char c) {
        // CJK ideographs, CJK symbols and punctuation, half- and full-width forms, and general
        // punctuation such as curly quotes all count as two units.
        UnicodeBlock ub = UnicodeBlock.of(c);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }

    /**
     * 判断一个字符是否是数字
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // "*" also accepts the empty string, so "" gives true. Only ASCII digits pass, so "-1" and
        // "1.5" give false. A null argument throws from matcher.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();

    }

    /**
     * 获取当前时间： 年 月 日
     *
     * @return
     */
    public static String getNowDate() {
        Date date = new Date(System.currentTimeMillis());
        // Same pattern that isSameDay parses, so this output can be passed to it.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        String dateStr = simpleDateFormat.format(date);
        return dateStr;
    }

    /**
     * 判断两个日期是否为同一天
     *
     * @param date1
     * @param date2
     * @return
     */
    public static boolean isSameDay(String date1, String date2) {
        // Both strings are parsed and re-formatted, then compared as normalized day text. The
        // result is false when either string is null or fails to parse.
        boolean date = false;
        if (date1 != null && date2 != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                Date startDate = format.parse(date1);
                Date endDate = format.parse(date2);

                if (startDate == null) {
                    return date;
                }

                String dateStart = format.format(startDate);
                String dateEnd = format.format(endDate);

                if (dateStart.equals(dateEnd)) {
                    date = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * 设置歌单内单曲名称描述
     *
     * @param context
     * @param authorDesc
     * @param textView
     */
    public static void setTextAublem(Context context, String authorDesc, TextView textView) {
        // Colours the text from index 4 up to the first "个". authorDesc must contain "个" at index
        // 4 or later, or setSpan throws.
        SpannableStringBuilder builder = new SpannableStringBuilder(authorDesc);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.white50));
        builder.setSpan(colorSpan, 4, authorDesc.indexOf("个"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    /**
     * 毫秒转换
     * @param str
     * @return
     */
    public static String StrToDate(String str){
        // str is epoch milliseconds. The result is the year and zero-padded month in the device's
        // default time zone; January becomes "-01".
        Calendar cal= Calendar.getInstance();
        cal.setTimeInMillis(Long.parseLong(str));
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH)+1;
        if (month < 10){
            return year +"-0"+month;
        }else {
            return year +"-"+month;
        }
    }

    /**
     * 播放次数
     *
     * @param num
     * @return
     */
    public static String getPlayCount(String num) {
        try {
            DecimalFormat df = new DecimalFormat("0.0");
            double i = Double.parseDouble(num);
            // Counts above 10000 are shown in units of 万 with one decimal: "123456" gives
            // "12.3万次", while exactly 10000 gives "10000次". Values of 10000 and below are
            // truncated, so "99.9" gives "99次". Null or non-numeric input gives "".
            if (i > 10000) {
                return df.format(i / 10000) + "万次";
            } else {
                int j = (int) i;
                return j + "次";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 播放时间
     *
     * @param duration
     * @return
     */
    public static String getPlayTime(int duration) {
        // duration is in seconds and becomes m:ss with no hour field: 125 gives "2:05", and 3725
        // gives "62:05".
        int skipSeconds = duration / 60;
        if (duration % 60 < 10) {
            return skipSeconds + ":0" + duration % 60;
        } else {
            return skipSeconds + ":" + duration % 60;
        }
    }

    /**
     * 提取字符串中的数字
     * @param str
     * @return
     */
    public static Float getFloatFromString(String str){
        // Returns the first run of digits and ignores any sign or decimal point, so "3.5km" gives
        // 3.0. It returns null when there are no digits and throws on a null string.
        Pattern p = Pattern.compile("[0-9]+");
        Matcher matcher = p.matcher(str);
        while(matcher.find()) {
            String group = matcher.group();
            if (!TextUtils.isEmpty(group)) {
                return Float.valueOf(group);
            }
        }
        return null;
    }

}
