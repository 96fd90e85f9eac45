package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.service.UpdateService;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.views.view.helppage.SettingPageAboutView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app side of the update service. MainActivity binds UpdateService with {@link #connection};
 * pages send requests through {@link #mServiceMessenger} with {@link #mClientMessenger} as
 * replyTo. Until the service is bound, mServiceMessenger keeps the requests and hands them on
 * once it is. Replies: 0 show an update dialog (bundle type/desc/version/path), 1 download
 * progress (arg1 1 with showLoading/percent, arg1 0 stopped), 3 a toast (desc), 5 whether a new
 * version is known (arg1).
 */
public class UpdateProcessManager {
    private static UpdateProcessManager sInstance;
    private final Context mContext;
    private Messenger mBoundMessenger;
    private final List<Message> mPending = new ArrayList<>();
    private SettingPageAboutView.OnPhoneUpdateListener mPhoneUpdateListener;

    public Messenger mServiceMessenger;
    public Messenger mClientMessenger;

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                return;
            }
            mBoundMessenger = new Messenger(service);
            for (Message msg : mPending) {
                forward(msg);
            }
            mPending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBoundMessenger = null;
        }
    };

    private UpdateProcessManager(Context context) {
        mContext = context;
        mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = Message.obtain(msg);
                if (mBoundMessenger == null) {
                    mPending.add(copy);
                } else {
                    forward(copy);
                }
            }
        });
        mClientMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onServiceReply(msg);
            }
        });
    }

    public static synchronized UpdateProcessManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateProcessManager(context);
        }
        return sInstance;
    }

    public void setPhoneUpdateListener(SettingPageAboutView.OnPhoneUpdateListener listener) {
        mPhoneUpdateListener = listener;
    }

    private void forward(Message msg) {
        try {
            mBoundMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void sendToService(int what, int arg1, Bundle data) {
        Message msg = Message.obtain(null, what, arg1, 0);
        msg.setData(data);
        msg.replyTo = mClientMessenger;
        try {
            mServiceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void onServiceReply(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case 0:
                showUpdateDialog(data);
                break;
            case 1:
                if (mPhoneUpdateListener != null) {
                    if (msg.arg1 == 1) {
                        mPhoneUpdateListener.onGetMessage(1, data.getString("showLoading"), data.getInt("percent"));
                    } else {
                        mPhoneUpdateListener.onGetMessage(0, null, 0);
                    }
                }
                break;
            case 3:
                CommonUtil.showToast(mContext, data.getString("desc"));
                break;
            case 5:
                if (MainActivity.getInstance() != null) {
                    MainActivity.getInstance().sendToPage(10023, 502, msg.arg1);
                }
                break;
            default:
                break;
        }
    }

    /** Dialog types of UpdateManager: 1 install, 2 ask for mobile data, 3 downloading, 4 asked by hand on mobile data. */
    private void showUpdateDialog(final Bundle data) {
        final int type = data.getInt("type");
        int dialogId;
        switch (type) {
            case 1:
                dialogId = 56;
                break;
            case 2:
                dialogId = 55;
                break;
            case 3:
                dialogId = 57;
                break;
            default:
                dialogId = 58;
                break;
        }
        PopDialogManager dialogManager = PopDialogManager.getInstance(mContext);
        dialogManager.setLauncherUpdateVersion(data.getString("version"));
        dialogManager.setLauncherUpdateContent(data.getString("desc"));
        dialogManager.setOnShowUpdateListener(new UpdateManager.OnShowUpdateListener() {
            @Override
            public void onPositive() {
                sendToService(UpdateService.MSG_DIALOG_POSITIVE, type, data);
            }

            @Override
            public void onNegative() {
                sendToService(UpdateService.MSG_DIALOG_NEGATIVE, type, data);
            }
        });
        dialogManager.addDialogID(dialogId);
    }
}
