/*
 * Rotates spoken-command hint phrases in a TextView. showHotNav(true, ...) shows the container
 * with a first phrase for one of four hint types and installs a listener. A repeating Timer
 * started by startHotNavTime fires that listener every 3 seconds; each tick posts to the Handler
 * to advance the phrase. When a per-type time limit passes, the tick calls showHotNav(false, ...),
 * which hides the container and clears the listener while the timer keeps ticking with nothing to
 * do. Phrase positions are static counters on Configs, so rotation resumes where it stopped on the
 * next display.
 */
package com.ellaza.meldeza.launcher.views.widget;

import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.common.constants.AitalkConstants;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.weather.views.interfaces.ITextListenter;

import java.util.Timer;
import java.util.TimerTask;

public class HotWordNav {
    /**
     * Created in the constructor, so it posts to the looper of the constructing thread; view
     * updates from timer ticks go through it.
     */
    private Handler handler;
    /**
     * Read on every timer tick, so swapping it changes what each tick does without rescheduling
     * the timer.
     */
    private ITextListenter tTimerListenter;
    /**
     * Hint type codes passed as the type argument of showHotNav; each selects its own phrase
     * array, counter and time limit.
     */
    private static final int NAVGUIDINDEX=4;
    private Timer timer;
    private static final int MAPGUIDINDEX=2;
    private static final int LAUNCHGUIDINDEX=1;
    private static final int MUSICGUIDINDEX=3;
    private int preType;//当前引导组件的类型
    /**
     * Start time of the music hint, refreshed on each music display; its 60-second limit is
     * measured from this rather than from the time argument.
     */
    private long musicTime;
    public void setTimerListenter(ITextListenter tTimerListenter) {
        this.tTimerListenter = tTimerListenter;
    }
    /**
     * 启动热点词轮换定时器，每3秒刷新一次
     */
    public void startHotNavTime() {
        if(timer==null){
            // A daemon timer, so its thread does not keep the process alive; it is reused until
            // cancleTimer clears it.
            timer = new Timer(true);
        }
        // Zero delay makes the first tick fire immediately, then every 3000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                    if (tTimerListenter != null) {
                        tTimerListenter.setText();
                    }
            }
        }, 0, 3000);
    }
    public HotWordNav() {
        handler = new Handler();
        preType=0;
    }
    /**
     * 显示热点词组件
     * @param isChange 是否显示组件
     * @param linearLayout 容器
     * @param textView 热点词的显示
     * @param type 当前引导组件的类型
     * @param time 当前系统的的时间
     */
    public void showHotNav(boolean isChange, final View linearLayout, final TextView textView,final int type,final long time) {
        //判断容器与显示的textview是否为空
        if (linearLayout == null || textView == null){
            return;
        }
        //判断是否要显示容器
        if (isChange) {
            if (type==MUSICGUIDINDEX){
                musicTime=time;
            }
            //显示启动页热点词
            if (type == LAUNCHGUIDINDEX) {
                //第一次显示第一条，不轮换
                if(Configs.launchIndex==0){
                    setViewText(textView, AitalkConstants.EBO_HOT_LAUNCE[0]);
                }else{
                    Configs.launchIndex++;
                    // Later displays advance first; the modulus keeps the index in 0..7, so a
                    // counter at 9 becomes 10 and shows phrase 2.
                    setViewText(textView, AitalkConstants.EBO_HOT_LAUNCE[Configs.launchIndex % 8]);
                }
            } else if (type == MAPGUIDINDEX) {
                if(Configs.navIndex==0){
                    setViewText(textView, AitalkConstants.EBO_HOT_MAP[0]);
                }else{
                    Configs.navIndex++;
                    setViewText(textView, AitalkConstants.EBO_HOT_MAP[Configs.navIndex % 4]);
                }
            } else if (type == MUSICGUIDINDEX) {
                if(Configs.musicIndex==0){
                    setViewText(textView, AitalkConstants.EBO_HOT_MUSIC[0]);
                }else{
                    Configs.musicIndex++;
                    setViewText(textView, AitalkConstants.EBO_HOT_MUSIC[Configs.musicIndex % 6]);
                }
            }else if (type == NAVGUIDINDEX) {
                if(Configs.startNavIndex==0){
                    setViewText(textView, AitalkConstants.EBO_HOT_STARTNAV[0]);
                }else{
                    Configs.startNavIndex++;
                    setViewText(textView, AitalkConstants.EBO_HOT_STARTNAV[Configs.startNavIndex % 3]);
                }
            }
            // The container is made visible only after its text is set, so it never shows stale
            // text.
            linearLayout.setVisibility(View.VISIBLE);
            // Replaces any earlier listener, so only the views and type from the latest call keep
            // rotating.
            setTimerListenter(new ITextListenter() {
                @Override
                public void setText() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (type == LAUNCHGUIDINDEX) {
                                Configs.launchIndex++;
                                setViewText(textView, AitalkConstants.EBO_HOT_LAUNCE[Configs.launchIndex % 8]);
                            } else if (type == MAPGUIDINDEX) {
                                Configs.navIndex++;
                                setViewText(textView, AitalkConstants.EBO_HOT_MAP[Configs.navIndex % 4]);
                            } else if (type == MUSICGUIDINDEX) {
                                Configs.musicIndex++;
                                setViewText(textView, AitalkConstants.EBO_HOT_MUSIC[Configs.musicIndex % 6]);
                            }else if (type == NAVGUIDINDEX) {
                                Configs.startNavIndex++;
                                setViewText(textView, AitalkConstants.EBO_HOT_STARTNAV[Configs.startNavIndex % 3]);
                            }
                            if (type == LAUNCHGUIDINDEX) {
                                // The launch hint hides once 59.7 seconds have passed since the
                                // time argument; map and navigation hints use 30 seconds, and
                                // music uses 60 seconds from musicTime.
                                if ((System.currentTimeMillis() - time) >= 59700) {
                                    showHotNav(false, linearLayout, textView, type,time);
                                }
                            }else if(type == MUSICGUIDINDEX){
                                if ((System.currentTimeMillis() - musicTime) >= 60*1000){
                                    showHotNav(false, linearLayout, textView, type,time);
                                }
                            }else {
                                if ((System.currentTimeMillis() - time) >= 30*1000) {
                                    showHotNav(false, linearLayout, textView, type,time);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // Records the type being hidden.
            preType=type;
            linearLayout.setVisibility(View.GONE);
            // With the listener cleared, timer ticks do nothing until the next showHotNav(true,
            // ...).
            setTimerListenter(null);
        }
    }
    /**
     * Colours the text from the last opening curly quote to the end white. The string must contain
     * that mark; otherwise the start index is -1 and setSpan rejects it.
     */
    private void setViewText(TextView textView, String str) {
        //对字体进行更改
        int position = str.lastIndexOf("“");
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), position, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
    /** Called after the wake word is re-armed: restarts the hint rotation if it was stopped. */
    public void resumeShowHotNav() {
        // cancleTimer sets the field to null, so a timer is recreated only after a cancel; a
        // running timer is left alone.
        if (timer == null) {
            startHotNavTime();
        }
    }

    public void cancleTimer(){
        //取消定时器
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }
}
