package com.ellaza.meldeza.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ellaza.android.model.CommandInfo;
import com.ellaza.meldeza.launcher.models.bean.ActionBean;
import com.fvwcrs.android.launcher.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The launcher's application: the app-wide context, the hand-over of voice commands to the
 * activity, and the dialog layer of the activity on screen for views built from other contexts.
 */
public class MainApplication extends Application {

    /** Receives the voice commands handed to {@link #onCommandReceiveVoice(Context, CommandInfo)}. */
    public interface OnActivityListener {
        void onCommandReceive(Context context, CommandInfo info);
    }

    private static MainApplication sInstance;

    /** When the car link came up (ms), 0 while not linked. */
    public static long connectTime;
    public static boolean isAitalkTip;
    public static boolean isAlbumLoad;

    private OnActivityListener mOnActivityListener;
    private WeakReference<Activity> mCurrentActivity = new WeakReference<Activity>(null);
    private final ArrayList<ActionBean> mActionBeans = new ArrayList<ActionBean>();

    public static MainApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCurrentActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mCurrentActivity.get() == activity) {
                    mCurrentActivity = new WeakReference<Activity>(null);
                }
            }
        });
    }

    public void setOnActivityListener(OnActivityListener listener) {
        mOnActivityListener = listener;
    }

    /** A voice command (from the voice receiver) for the activity. */
    public void onCommandReceiveVoice(Context context, CommandInfo info) {
        if (mOnActivityListener != null) {
            mOnActivityListener.onCommandReceive(context, info);
        }
    }

    /** The dialog layer (R.id.flyt_dialog) of the activity on screen, or null. */
    public FrameLayout getFrameLayout() {
        Activity activity = mCurrentActivity.get();
        if (activity == null) {
            return null;
        }
        View layer = activity.findViewById(R.id.flyt_dialog);
        return layer instanceof FrameLayout ? (FrameLayout) layer : null;
    }

    /** The slides of the promotion carousel; the app loads none. */
    public ArrayList<ActionBean> getActionBeanArrayList() {
        return mActionBeans;
    }
}
