/*
 * Shows every pop-up of the launcher through one reused AOADialog held by a process-wide
 * singleton, and orders the pop-ups with a queue of integer dialog IDs. Callers enqueue an ID with
 * addDialogID or insertDialogID, and refreshDialog maps the head ID to a show method that inflates
 * a layout, sizes it from dialogType and sets it as the dialog's content. Most close paths dismiss
 * the dialog and call removeDialogID, which drops the head and shows the next ID. Countdowns run
 * on java.util.Timer daemon threads or Handler messages and must reach the UI thread before
 * touching views. The location-share pop-up also drives voice playback, mute state and message
 * deletion through locationDismiss.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.AppUtils;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.StringUtil;
import com.ellaza.meldeza.launcher.models.bean.ActionBean;
import com.ellaza.meldeza.launcher.models.bean.PlayData;
import com.ellaza.meldeza.launcher.models.bean.Poi;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.control.VoiceBroadcast;
import com.ellaza.meldeza.launcher.presenters.interfaces.OnAitalkListener;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.view.messagepage.ChildMessageView;
import com.ellaza.meldeza.launcher.views.widget.AOADialog;
import com.ellaza.meldeza.launcher.views.widget.CircularImageV2;
import com.meldeza.android.welink.muapi.WLMuManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.view.MyNetworkImageView;
import com.meldeza.welink.message.models.bean.WeChatMessageBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 公共服务类，用来显示dialog
 */
public class PopDialogManager {

	/**
	 * Seconds left for the countdowns of showOneButtonDialog and showVoiceWakeupTips. Both write
	 * this one field, so starting either countdown resets the value the other was counting.
	 */
	private int count = 3;
	/**
	 * The one dialog every show method fills. Each show replaces its content view through
	 * setDialogSize. It is built lazily on first use and nulled only by dismissPermissionDialog,
	 * which makes the next show build a fresh one.
	 */
	private AOADialog popDialog;
	public Resources res;
	/**
	 * Countdown timer shared by showOneButtonDialog and showAOARefusedDialog. Each of them cancels
	 * and drops the previous instance before it may create a new one.
	 */
	private Timer timer;
	/*导航的定时器*/
	private Timer navTimer;
	/*是否使用setNaviTime设置的倒计时*/
	private boolean isResetTime;
	private Context mContext;
	/**
	 * ID most recently taken from the queue head by refreshDialog. It stays -1 until the first
	 * refresh, and while it is -1 removeDialogID does not remove anything from the queue.
	 */
	private int currdialogID = -1;
	private int position;
	private String naviokStr;
	private String navicancleStr;
	/**
	 * Queue of pending dialog IDs. Index 0 is the dialog on screen or the next to show.
	 * addDialogID rejects an ID already queued, but insertDialogID does not check for duplicates.
	 */
	private ArrayList<Integer> dialogarr = new ArrayList<Integer>();
	private View routeview;
	private OnDialogListener navlistener;
	/*导航dialog点击回调*/
	private View.OnClickListener navclicklistener;
	private MainActivity.NavOkClickListener navOkclicklistener;
	/**
	 * Seconds left on the navigation countdown run by navtTimer. The switch in
	 * showNavTwoButtonDialog sets it, or a prior setNaviTime call does.
	 */
	private int navCount;
	private ArrayList<ActionBean> list;
	private NotificationManager manager;
	private WebView web_view;

	private static PopDialogManager instance;
	//语音唤醒提示的倒计时
	private Timer aitalkTime;
	private int updateCount;
	private Timer updateTimer;
	private int commonCount;


	//最后的时间
	private int mTimeLimit = 0;

	//定时器
	private Handler mTimer = null;
	/**
	 * Source ID of the location message now shown, null when none is shown. An ID starting with
	 * "@@" is routed to group navigation by locationClickListener.
	 */
	private String mWXLocationShowingId = null;
	//是否正在显示位置分享弹窗
	boolean mIsShowingLocation = false;
	//VR微信位置广播是否已经开始
	public boolean mWechatVRLocationStart;

	//删除消息的回调
	private ChildMessageView.MsgDeleteCallback mMsgDeleteCallback = null;

	//微信消息
	private WeChatMessageBean mWeMessage = null;

	private ContactInfo mContactInfo = null;

	/*车机升级版本*/
	private String mCarUpdateVersion;
	private String mCarUpdateContent;
	/*手机升级版本*/
	private String mLauncherUpdateVersion;
	private String mLauncherUpdateContent;
	private onClearWeatherFav onClearWeatherFav;

	private UpdateManager.OnShowUpdateListener mOnShowUpdateListener;

	// 是否为弹窗权限拒绝弹窗
	boolean isShowPermissionDialog = false;
	/**
	 * Separator that showPermissionDialog splits its message on, one text row per piece.
	 */
	public static final String PERMISSION_SPLIT = "!--permission--!";

	public interface onClearWeatherFav {
		void onClickOk();
	}

	/**
	 * The Context from the first call is kept for the process lifetime, and later arguments are
	 * ignored. Many methods cast it to MainActivity, so that first call must pass the
	 * MainActivity.
	 */
	public static PopDialogManager getInstance(Context mContex) {
		if (instance == null) {
			synchronized (PopDialogManager.class) {
				if (instance == null) {
					instance = new PopDialogManager(mContex);
				}
			}
		}
		return instance;
	}

	/**
	 * Reads resources and the notification service once. onDestroy later uses the notification
	 * service to cancel a notification.
	 */
	private PopDialogManager(Context mContex) {
		mContext = mContex;
		res = mContext.getResources();
		manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 队列中升级类弹窗的数量
	 */
	private int updateDialogCount = 0;

	/**
	 * Picks the size rule used by setDialogSize and updateDialog. UPDATE and NavDialog get 80% of
	 * the screen in setDialogSize, and the other values get 60%.
	 */
	public enum DialogType {
		NONE,
		//网络dialog
		NetDialog,
		Size06_06,
		NavDialog,
		//一个按钮的Dialog
		OneButtonDialog,
		/*升级dialog*/
		UPDATE
	}

	/**
	 * Type of the dialog being built or shown. setDialogSize(View) reads it, so the code must set
	 * it before inflating. Close paths usually reset it to NONE, and closeNetWorkDialog checks it.
	 */
	private DialogType dialogType = DialogType.NONE;

	/**
	 * 设置车机升级版本
	 * @param version 为空时不修改
	 */
	public void setCarUpdateVersion(String version) {
		// An empty or null version is ignored, so the last non-empty value set stays in place.
		if (!TextUtils.isEmpty(version)) {
			mCarUpdateVersion = version;
		}
	}

	public void setCarUpdateContent(String content) {
		if (!TextUtils.isEmpty(content)) {
			mCarUpdateContent = content;
		}
	}

	/**
	 * The launcher version and content fields set here and in setLauncherUpdateContent are the
	 * texts shown by queue IDs 55 to 57. Empty input keeps the earlier value.
	 */
	public void setLauncherUpdateVersion(String version) {
		if (!TextUtils.isEmpty(version)) {
			mLauncherUpdateVersion = version;
		}
	}

	public void setLauncherUpdateContent(String content) {
		if (!TextUtils.isEmpty(content)) {
			mLauncherUpdateContent = content;
		}
	}

	public void setOnShowUpdateListener(UpdateManager.OnShowUpdateListener onShowUpdateListener) {
		mOnShowUpdateListener = onShowUpdateListener;
	}

	/**
	 * Builds a one-button notice. When isStart is true, the button shows a three-second countdown
	 * and closes the dialog by itself at zero. Both a button press and a cancel call
	 * listener.onCancel; the automatic close calls no listener and only dequeues the ID.
	 */
	public void showOneButtonDialog(String title, String content, final String btnStr, final OnDialogListener listener, boolean isStart) {

        try {
        	if (popDialog == null) {
				popDialog = new AOADialog(mContext, R.style.MyDialog);
			}
			// The previous countdown is stopped first. Otherwise its ticks would keep decrementing
			// count and dismiss the dialog now being shown.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			View view = LayoutInflater.from((MainActivity) mContext).inflate(R.layout.one_dialog, null);
			setDialogSize(view);
			TextView tvTitle = (TextView) view.findViewById(R.id.one_tv_title);
			if (!TextUtils.isEmpty(title)) {
				tvTitle.setText(title);
			}

			TextView tvContent = (TextView) view.findViewById(R.id.one_tv_desc);
			tvContent.setText(content);
			final TextView tvCancel = (TextView) view.findViewById(R.id.one_btn_cancel);
			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popDialog.dismiss();
					if (timer != null) {
						timer.cancel();
					}
					if (listener != null) {
						listener.onCancel();
					}

                    dialogType = DialogType.NONE;
                    removeDialogID();
				}
			});

			popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
				@Override
				public void onCancel() {
					popDialog.dismiss();
					if (timer != null) {
						timer.cancel();
					}
					if (listener != null) {
						listener.onCancel();
					}

                    dialogType = DialogType.NONE;
                    removeDialogID();
				}
			});
			popDialog.setCanceledOnTouchOutside(false);
			popDialog.setCancelable(true);
			popDialog.show();

			/*标志是否开始倒计时*/
			if (!isStart) {
				tvCancel.setText(btnStr);
			} else {
				tvCancel.setText(btnStr + "(3s)");
				count = 3;

                // The Handler binds to the thread that calls this method, normally the UI thread.
                // The Timer thread only posts messages to it, so the label and the dismiss run on
                // that thread.
                final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							count--;
							if (count <= 0) {
								// When the activity is already destroyed, the dismiss is skipped,
								// but the timer is still stopped and the queue still advances.
								if (!((MainActivity) mContext).getAppIsDestroy()) {
									popDialog.dismiss();
								}
								timer.cancel();
								removeDialogID();
							} else {
                                tvCancel.setText(btnStr + "(" + count + "s)");
							}
						}
					}
				};
				// The Timer is a daemon, so it does not keep the process alive. Its first tick
				// comes one second after scheduling and then one comes each second.
				timer = new Timer(true);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
				}, 1000, 1000);
			}
        } catch (Exception err) {
            LogManager.e(err.getMessage().toString());
        }
    }

	/**
	 * Builds a two-button confirm dialog on the shared popDialog. The pic argument only matters
	 * when it is -1, which sets the fixed microphone title. The cancel button and a cancel both
	 * dequeue, but the OK button leaves the dequeue to the listener. The listeners built in this
	 * class for this method each call removeDialogID in onOk.
	 */
	public void showTwoButtonDialog(int pic, String content, String btnOk, String btnCancel, final OnDialogListener listener) {

        if (popDialog == null) {
			popDialog = new AOADialog(mContext, 0);
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog, null);
		setDialogSize(view);
		ScaleTextView tvIcon = (ScaleTextView) view.findViewById(R.id.confirm_dialog_icon);
		if (pic == -1) {
			tvIcon.setText("麦克风开启提示");
		}

		TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
		tvDesc.setText(content);
        final TextView tvCancel = (TextView) view.findViewById(R.id.btn_cancel);

        tvCancel.setText(btnCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popDialog.dismiss();
				if (listener != null) {
					listener.onCancel();
				}

                removeDialogID();
			}
		});
		TextView tvOk = (TextView) view.findViewById(R.id.btn_ok);
		tvOk.setText(btnOk);
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popDialog.dismiss();
				if (listener != null) {
					listener.onOk();
				}

                dialogType = DialogType.NONE;
            }
		});

		popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCancel();
				}

                dialogType = DialogType.NONE;
                removeDialogID();
            }
		});
		popDialog.setCanceledOnTouchOutside(true);
		popDialog.setCancelable(false);
		popDialog.show();
	}

	/**
	 * 网络设置提示
	 */
	public void showNetWorkDialog() {
		// Network prompt. OK opens the system settings screen through the
		// "android.settings.SETTINGS" action and dequeues. The cancel button's own handler already
		// dequeues, so onCancel only resets the type.
		showTwoButtonDialog(R.drawable.popdialog_net_program, res.getString(R.string.dialog_set_neirong),
				res.getString(R.string.dialog_to_set), res.getString(R.string.dialog_cancle), new OnDialogListener() {

			@Override
			public void onOk() {
				dialogType = DialogType.NONE;
				Intent intent = new Intent("android.settings.SETTINGS");
				mContext.startActivity(intent);
				removeDialogID();
			}

			@Override
			public void onCancel() {

                dialogType = DialogType.NONE;
            }
		});
	}

	/**
	 * 退出应用提示，已显示时则关闭
	 */
	public void showExitDialog() {
		// A second call while any dialog is showing closes that dialog instead of opening the exit
		// prompt. This applies to whatever dialog is up, not only an exit prompt.
		if (popDialog != null) {
			if (popDialog.isShowing()) {
				popDialog.dismiss();
                removeDialogID();
                dialogType = DialogType.NONE;
				return;
			}
		}

        if (popDialog == null) {
			popDialog = new AOADialog(mContext, 0);
		}
		// The type is chosen before inflation because setDialogSize reads it: Chinese locales get
		// the 60% size and other locales get the 80% NavDialog size.
		if (CommonUtil.isChinese()) {
			dialogType = DialogType.Size06_06;
		} else {
			dialogType = DialogType.NavDialog;
		}

        View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog, null);
		setDialogSize(view);
		ScaleTextView tvIcon = (ScaleTextView) view.findViewById(R.id.confirm_dialog_icon);
		tvIcon.setVisibility(View.GONE);

        TextView mTitle = (TextView) view.findViewById(R.id.recor_dialog_txt);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.dialog_exit_title);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dp2px(22));

        TextView mDesc = (TextView) view.findViewById(R.id.tv_desc);
		mDesc.setText(R.string.dialog_exit_content);
		mDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dp2px(21));

        TextView mCancel = (TextView) view.findViewById(R.id.btn_cancel);
		mCancel.setText(R.string.cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popDialog.dismiss();
                removeDialogID();
                dialogType = DialogType.NONE;
            }
		});
		TextView mOK = (TextView) view.findViewById(R.id.btn_ok);
		mOK.setText(R.string.confirm);
		mOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) mContext).finish();
				popDialog.dismiss();
				removeDialogID();
			}
		});

        popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
			@Override
			public void onCancel() {
				popDialog.dismiss();
				removeDialogID();
				dialogType = DialogType.NONE;
			}
		});
		popDialog.setCanceledOnTouchOutside(true);
		popDialog.setCancelable(true);
		popDialog.show();
	}

	/**
	 * 拨打电话
	 */
	public void showcallPhoneDialog() {
		// Hotline call prompt. On OK the ID is dequeued first, and then the call goes one of three
		// ways: through the head unit when it supports calls, straight from the phone when no car
		// is connected, or, when a car is connected, through a follow-up confirm dialog with ID
		// 65.
		showTwoButtonDialog(R.drawable.popdialog_call,
				mContext.getResources().getString(R.string.setting_contact_hotline) + "4001234567",
				mContext.getResources().getString(R.string.dialog_Call),
				mContext.getResources().getString(R.string.cancel), new OnDialogListener() {

        				@Override
        				public void onOk() {
        					dialogType = DialogType.NONE;

                            removeDialogID();
                            if (WLMuManager.getInstance(mContext).isHuSupportCall()) {
        						sendDataToCarManager.getInstance(mContext).sendToCarTelphone(mContext, "4001234567");
        					} else {
        						if (!Configs.isConnectCar) {
        							CommonUtil.makeCall(mContext, "4001234567");
        						} else {
        							// The listener is stored in navlistener, which case 65 passes
        							// to showNavTwoButtonDialog. Its onOk places the call and
        							// dequeues the confirm dialog. The two-argument setter leaves
        							// navOkclicklistener unchanged.
        							getInstance(mContext).setNavDialogDialogListener(new OnDialogListener() {

									@Override
									public void onOk() {
										CommonUtil.makeCall(mContext, "4001234567");
										removeDialogID();
									}

									@Override
									public void onCancel() {
									}
								}, null);

								// 未连接车机时的拨号确认
								getInstance(mContext).addDialogID(65);
							}
						}

                    }

                    @Override
                    public void onCancel() {

                        dialogType = DialogType.NONE;
                    }
        });
    }

    /**
     * Login-timeout prompt. Both buttons dequeue the ID, clear the voice broadcast queue and
     * release the platform session. OK also logs in again when a car is connected. Without network
     * it opens the network dialog directly instead of logging in.
     */
    public void showLoginTimeoutDialog() {
        showTwoButtonDialog(R.drawable.popdialog_weixin, res.getString(R.string.login_timeout_content),
                res.getString(R.string.login_timeout_positive),
                res.getString(R.string.login_timeout_negative), new OnDialogListener() {

    				@Override
    				public void onOk() {
    					VoiceBroadcast.getInstance(mContext).clear();

                        if (!Configs.isConnectCar) {
    						String content = mContext.getResources().getString(R.string.login_retry_connect_car);
    						((MainActivity) mContext).showAlert(content);
    					}

                        removeDialogID();
                        if (!CommonUtil.isNetworkAvailable(mContext)) {
                            // The network dialog is shown directly rather than queued. Its type is
                            // set first so setDialogSize gives it the NetDialog size.
                            dialogType = DialogType.NetDialog;
                            showNetWorkDialog();
                            return;
                        }

                        PlatformManager.getInstance(mContext).release();
                        Configs.isShowWXSendView = false;
                        if (Configs.isConnectCar) {
    						PlatformManager.getInstance(mContext).login();
    					}
                    }

                    @Override
                    public void onCancel() {

                        removeDialogID();
                        VoiceBroadcast.getInstance(mContext).clear();
						PlatformManager.getInstance(mContext).release();
						Configs.isShowWXSendView = false;
                    }
        });

    }

	/**
	 * 显示消息删除提示框
	 */
	public void showMessageDeleteTips() {
        // Delete confirmation for a message. The button with id btn_cancel carries the
        // msg_delete_positive text and runs the callback's delete(). The btn_ok button runs
        // cancel(). The callback is cleared after one use, so a second press on a reused dialog
        // does nothing more.
        if (popDialog == null) {
            popDialog = new AOADialog((MainActivity) mContext, R.style.MyDialog);
        }
		View deleteLayout = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog, null, false);
        TextView mTitle = (TextView) deleteLayout.findViewById(R.id.confirm_dialog_icon);
        TextView mDesc = (TextView) deleteLayout.findViewById(R.id.tv_desc);
        TextView mCancel = (TextView) deleteLayout.findViewById(R.id.btn_cancel);
		TextView mOK = (TextView) deleteLayout.findViewById(R.id.btn_ok);
		mDesc.setText(res.getString(R.string.msg_delete_title));
		mCancel.setText(res.getString(R.string.msg_delete_positive));
		mOK.setText(res.getString(R.string.msg_delete_negative));

        deleteLayout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMsgDeleteCallback != null) {
					mMsgDeleteCallback.delete();
					mMsgDeleteCallback = null;
				}
				popDialog.dismiss();

                dialogType = DialogType.NONE;
                removeDialogID();
            }
		});

		deleteLayout.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMsgDeleteCallback != null) {
					mMsgDeleteCallback.cancel();
					mMsgDeleteCallback = null;
				}
				popDialog.dismiss();

                dialogType = DialogType.NONE;
                removeDialogID();
            }
		});

        setDialogSize(deleteLayout);
        popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
			@Override
			public void onCancel() {
				popDialog.dismiss();
				removeDialogID();
			}
		});

		// The cancel handler is set twice in a row. Only this second one also resets dialogType.
		popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
			@Override
			public void onCancel() {
				popDialog.dismiss();
				dialogType = DialogType.NONE;
				removeDialogID();
            }
		});
		popDialog.show();
	}

	/**
	 * 群位置共享提示，倒计时结束后开始群导航
	 */
	public void showStartGroupNaviTips(String content) {
        // Group-navigation countdown of five seconds. The negative button shows the countdown and
        // starts group navigation, either when pressed or when the count runs out. The positive
        // button only closes the dialog. A cancel stops the countdown without starting navigation.
        if (popDialog == null) {
            popDialog = new AOADialog(mContext, R.style.MyDialog);
        }
		mTimeLimit = 5;
		View groupView = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog_nav_group, null);
		final TextView group_negative = (TextView) groupView.findViewById(R.id.group_navi_negative);
		group_negative.setText(mContext.getResources().getString(R.string.location_positive_sec, mTimeLimit));
        TextView group_positive = (TextView) groupView
                .findViewById(R.id.group_navi_positive);
		((TextView) groupView.findViewById(R.id.group_navi_content)).setText(content);

        setDialogSize(groupView);
        popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(true);
		popDialog.show();

        // Pending messages of the old handler are cleared before it is replaced, so a location
        // countdown still queued on it cannot fire against this dialog.
        if (mTimer != null) {
            mTimer.removeCallbacksAndMessages(null);
        }

		mTimer = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 76768) {
					// Trace from 5: the ticks at one, two, three and four seconds show 4, 3, 2 and
					// 1. The tick at five seconds finds 1, sets the limit to 0, dismisses the
					// dialog, dequeues and calls startGroupNavi.
					if (mTimeLimit > 1) {
						mTimeLimit--;
                        String negativeStr = mContext.getResources().getString(R.string.location_positive_sec, mTimeLimit);
						group_negative.setText(negativeStr);
						sendEmptyMessageDelayed(76768, 1000);
					} else {
						mTimeLimit = 0;
						popDialog.dismiss();

                        removeDialogID();
                        startGroupNavi();
                    }
				}
			}
		};
        mTimer.sendEmptyMessageDelayed(76768, 1000);

        popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {

			@Override
			public void onCancel() {
				mTimeLimit = 0;
				if (mTimer != null) {
					mTimer.removeCallbacksAndMessages(null);
				}
				popDialog.dismiss();
				removeDialogID();
			}
		});

		group_positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTimeLimit = 0;
				if (mTimer != null) {
					mTimer.removeCallbacksAndMessages(null);
				}
				popDialog.dismiss();
				removeDialogID();
			}

		});

		group_negative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTimeLimit = 0;
				if (mTimer != null) {
					mTimer.removeCallbacksAndMessages(null);
				}

                popDialog.dismiss();
                removeDialogID();
                startGroupNavi();
            }
		});

	}

	////////////////////////////以下为导航dialog////////////////////////////////////////////////


	/**
	 * @param dialogId
	 * @param title
	 * @param content
	 * @param btnOk
	 * @param btnCancel
	 * @param listener
	 */
	public void showNavTwoButtonDialog(final int dialogId, String title, String content, String btnOk, String btnCancel, final OnDialogListener listener) {

        // Shows the navigation-style two-button dialog. The dialogId selects which button counts
        // down and for how long. Exceptions are caught and dropped without logging. The OK path
        // dequeues before calling listener.onOk, so the next queued dialog may already be showing
        // when onOk runs. The cancel paths call the listener first and dequeue afterwards.
        try {
        	if (popDialog == null) {
				popDialog = new AOADialog(mContext, R.style.MyDialog);
			}
			// The previous navigation countdown is stopped first so its ticks cannot close this
			// new dialog early.
			if (navTimer != null) {
				navTimer.cancel();
				navTimer = null;
			}
			View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_call, null);
			setDialogSize(view);
			TextView titleView = (TextView) view.findViewById(R.id.nav_title);
			titleView.setText(title);
			TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
			tvDesc.setText(content);

			final TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popDialog.dismiss();

                    dialogType = DialogType.NONE;

                    // The countdown is stopped on cancel for every timed id.
                    if (navTimer != null) {
						navTimer.cancel();
					}
					if (listener != null) {
						listener.onCancel();
					}

                    removeDialogID();
                }
			});

			final TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
			btn_ok.setText(btnOk);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popDialog.dismiss();

                    dialogType = DialogType.NONE;
                    if (navTimer != null) {
						navTimer.cancel();
					}

                    removeDialogID();
                    if (listener != null) {
						listener.onOk();
					}

                }
			});

			popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
				@Override
				public void onCancel() {
					popDialog.dismiss();

                    dialogType = DialogType.NONE;
                    if (navTimer != null) {
						navTimer.cancel();
					}
					if (listener != null) {
						listener.onCancel();
					}

                    removeDialogID();
                }
			});

			popDialog.setCanceledOnTouchOutside(false);
			popDialog.setCancelable(true);
			popDialog.show();

			// IDs without a case keep the layout's default cancel text, because btnCancel is
			// applied only inside the switch.
			switch (dialogId) {
				// Call confirmation: the cancel button counts down from 10. Expiry just closes the
				// dialog, because navtTimer calls okToNav only for IDs 26 and 42.
				case 65:
					btn_cancel.setText(btnCancel + "(10s)");
					btn_ok.setText(btnOk);
					navCount = 10;
					navtTimer(dialogId, btnCancel, btn_cancel);
					break;
				// 是否切换导航，倒计时结束后开始导航
				case 26:
				case 42:
					// setNaviTime makes a one-shot override. The OK button shows navicancleStr
					// with the caller's count, the cancel button shows naviokStr, and the flag is
					// cleared so the next dialog uses the default of three seconds. In both
					// branches, expiry runs okToNav through navtTimer.
					if (isResetTime) {
						btn_ok.setText(navicancleStr + "(" + navCount + "s)");
						btn_cancel.setText(naviokStr);
						navtTimer(dialogId, navicancleStr, btn_ok);
						isResetTime = false;
					} else {
						btn_ok.setText(btnOk + "(3s)");
						navCount = 3;
						btn_cancel.setText(btnCancel);
						navtTimer(dialogId, btnOk, btn_ok);
					}
					break;
				// New-route dialog: the route detail row is shown and wired to navclicklistener,
				// and the cancel button counts down eight seconds.
				case 25:
					LinearLayout newTmcRouteDetail = (LinearLayout) view.findViewById(R.id.newTmcRouteDetail);
					newTmcRouteDetail.setVisibility(View.VISIBLE);
					newTmcRouteDetail.setOnClickListener(navclicklistener);
					btn_cancel.setText(btnCancel + "(8s)");
					navCount = 8;
					navtTimer(dialogId, btnCancel, btn_cancel);
					break;
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 43:
				case 44:
				case 45:
				case 46:
					btn_cancel.setText(btnCancel);
					break;
				// The cancel button counts down 60 seconds, and expiry only closes the dialog.
				case 33:
					btn_cancel.setText(btnCancel + "(60s)");
					navCount = 60;
					navtTimer(dialogId, btnCancel, btn_cancel);
					break;
				default:
					break;
			}
        } catch (Exception err) {

        }
    }

	/**
	 * 显示语音唤醒提示弹窗
	 */
	private void showVoiceWakeupTips() {
        // Voice wake-up notice whose button counts down about five seconds before closing itself.
        // It cancels the previous aitalkTime timer first, since that field is shared with the
        // three-argument showOneButtonDialog.
        if (popDialog == null) {
            popDialog = new AOADialog(mContext, R.style.MyDialog);
        }
		if (aitalkTime != null) {
			aitalkTime.cancel();
			aitalkTime = null;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.one_dialog, null);
		setDialogSize(view);
		TextView tvTitle = (TextView) view.findViewById(R.id.one_tv_title);
		tvTitle.setText(mContext.getResources().getString(R.string.record_wakeup_activated));

        final TextView tvKnow = (TextView) view.findViewById(R.id.one_btn_cancel);
		TextView tvDesc = (TextView) view.findViewById(R.id.one_tv_desc);
		tvDesc.setText(mContext.getResources().getString(R.string.wake_up_tips1) + AppUtils.getWakeUpWord()
				+ mContext.getResources().getString(R.string.wake_up_tips2));

		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(true);
		popDialog.show();

        popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
			@Override
			public void onCancel() {
                if (aitalkTime != null) {
					aitalkTime.cancel();
				}

                dialogType = DialogType.NONE;

                popDialog.dismiss();
                removeDialogID();
            }
		});

		tvKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (aitalkTime != null) {
					aitalkTime.cancel();
				}
				dialogType = DialogType.NONE;
				popDialog.dismiss();

				removeDialogID();
			}
		});

		final String okString = mContext.getResources().getString(R.string.dialog_confirm_time);
		count = 5;
		tvKnow.setText(String.format(okString, count));
		// The check comes before the decrement. Trace from 5: the ticks at one to five seconds
		// show 5, 4, 3, 2, 1, and the tick at six seconds finds 0, dismisses the dialog and
		// dequeues. The label therefore shows 5 for the first two seconds.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (count <= 0) {
						if (!((MainActivity) mContext).getAppIsDestroy()) {
							popDialog.dismiss();
						}
						aitalkTime.cancel();

                        removeDialogID();
                    } else {
						tvKnow.setText(String.format(okString, count));
					}
					count--;
				}
			}
		};
		aitalkTime = new Timer(true);
		aitalkTime.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, 1000, 1000);
	}

	/**
	 * Follows the recorder state during location voice playback. It switches the status image's
	 * animation and the mWechatVRLocationStart flag. The image is looked up on the current dialog
	 * and may be null, which the animation helpers tolerate. State 9 ends the location dialog
	 * through locationDismiss.
	 */
	OnAitalkListener onAitalkListener = new OnAitalkListener() {
		@Override
		public void onRecordChanged(int state, Object obj) {
			ImageView voice_guide_status = null;
			if (popDialog != null) {
				voice_guide_status = (ImageView) popDialog.findViewById(R.id.voice_guide_status);
			}
			switch (state) {
				case 0:
					mWechatVRLocationStart = false;
					// The record flag is stored per shown source ID, so
					// getCurrentLocationRecordFlag answers for the message now on screen.
					mRecordFlag.put(mWXLocationShowingId, true);
					animationStop(voice_guide_status);
					animationStart(voice_guide_status, R.drawable.audio_recording_location_frame);
					break;
				case 3:
				case 5:
					mWechatVRLocationStart = false;
					animationStop(voice_guide_status);
					animationStart(voice_guide_status, R.drawable.audio_recognition_frame);
					break;
				case 7:
					mWechatVRLocationStart = false;
					animationStop(voice_guide_status);
					animationStart(voice_guide_status, R.drawable.audio_recording_location_frame);
					break;
				case 9:
					mRecordFlag.put(mWXLocationShowingId, false);
					animationStop(voice_guide_status);
					if (popDialog != null && popDialog.isShowing()) {
						popDialog.dismiss();
                        locationDismiss(true, false);
					}
					break;
				//////////////////vr微信语音处理/////////////////////////
				case 12:
					mWechatVRLocationStart = true;
					animationStop(voice_guide_status);
					animationStart(voice_guide_status, R.drawable.audio_location_broadcast_frame);
					break;
				case 13:
					mWechatVRLocationStart = false;
					animationStop(voice_guide_status);
					break;
                default:
                    break;
			}

        }
    };

	/**
	 * Resumes the voice broadcast when any message arrives. locationDismiss posts to it with a
	 * delay, and onDestroyWXLocation clears it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mResume = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			VoiceBroadcast.getInstance(mContext).resume();
		}
	};

	/**
     * 显示微信好友位置msg
	 * @param msg
	 */
	private void showWXLocationDialog(WeChatMessageBean msg) {
		//判空
		if (msg == null) { return; }
		// The source ID is stored first. The click handler and locationDismiss read it, and
		// locationDismiss clears it.
		mWXLocationShowingId = msg.getSourceId();

		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		LayoutInflater inflater = LayoutInflater.from(mContext);
		dialogType = DialogType.NavDialog;
		View view = inflater.inflate(R.layout.dialog_location, null);
		setDialogSize(view);

		final CircularImageV2 avatar = (CircularImageV2) view.findViewById(R.id.location_source_avatar);
		final TextView username = (TextView) view.findViewById(R.id.location_source_username);
		ImageView vr = (ImageView) view.findViewById(R.id.voice_guide_status);
		TextView desc = (TextView) view.findViewById(R.id.location_source_description);
		final TextView location_detail = (TextView) view.findViewById(R.id.location_detail);
		final MyNetworkImageView map = (MyNetworkImageView) view.findViewById(R.id.location_map_img);
		final Button nagetive = (Button) view.findViewById(R.id.action_location_nagetive);
		final Button btnOk = (Button) view.findViewById(R.id.action_location_positive);

		String name = msg.getSource();
		String groupName = msg.getSourceGroup();

		//群消息显示群名
		if (!TextUtils.isEmpty(groupName)) {
			desc.setVisibility(View.VISIBLE);
			desc.setText(mContext.getResources().getString(R.string.message_location_desc_pre, groupName));
			// In group messages the sender name is cut to 20 bytes by StringUtil before it is
			// displayed. In a one-to-one message the full name is used.
			String shortName = StringUtil.subStringByBytes(name, 20);
			if (!TextUtils.isEmpty(shortName))
				username.setText(shortName);
			location_detail.setText(msg.getContent());
		} else if (!TextUtils.isEmpty(name)) {
			if (!TextUtils.isEmpty(name))
				username.setText(name);
			location_detail.setText(msg.getContent());
		}

		//获取最新的微信用户头像
		ContactInfo info = PlatformManager.getInstance(mContext).getUserInfoByUserName(msg.getSourceId());
		if (info != null) {
			avatar.setImageUrl(info.getHeadImgUrl());
		} else {
			// 从联系人数据库中查找
			info = PlatformManager.getInstance(mContext).getDatabaseManager().getContactDatabase().getByUsername(msg.getSourceId());
			if (info != null) {
				avatar.setImageUrl(info.getHeadImgUrl());
			}
		}

		map.setDefaultImageResId(R.drawable.location_default_loading);
		map.setImageUrl(msg.getExtra());

		popDialog.show();

		boolean lmdEnabale = UserMsg.getLocationMsgDisturbEnable();
		// 免打扰、导航中免打扰或没有录音权限时只倒计时，不播报
		if ((info != null && info.isMuted())
				|| OutCallNaviManager.isNaving() && lmdEnabale
				|| !XPermissionManager.getInstance((AppActivity) mContext).checkPermissions(new String[]{"android.permission.RECORD_AUDIO"})
				&& !Configs.isUSBRecordState) {
            // Java precedence groups this condition as muted, or navigating with location
            // do-not-disturb enabled, or missing audio permission with no USB recording. Any of
            // these gives a silent countdown instead of voice playback.
            if (mTimeLimit <= 0) {
                // A positive leftover from an earlier showing is kept. Only a finished or unset
                // countdown restarts from 10.
                mTimeLimit = 10;
            }

            String format = mContext.getResources().getString(R.string.location_negative_sec, mTimeLimit);
            nagetive.setText(format);
            vr.setVisibility(View.GONE);

            if (mTimer != null) {
                mTimer.removeCallbacksAndMessages(null);
            }

            mTimer = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 76767) {
                        // Trace from 10: each tick lowers the label by one second, and on the tick
                        // that finds 1 the limit becomes 0, the dialog closes and locationDismiss
                        // deletes the message. The button is looked up on the live dialog, because
                        // this view may have been replaced.
                        if (mTimeLimit > 1) {
                            mTimeLimit--;
                            final Button btnNegative = (Button) popDialog.findViewById(R.id.action_location_nagetive);
                            if (null != btnNegative) {
                                final String format = mContext.getResources().getString(R.string.location_negative_sec, mTimeLimit);
                                btnNegative.setText(format);
                            }
                            sendEmptyMessageDelayed(76767, 1000);
                        } else {
                            mTimeLimit = 0;
                            popDialog.dismiss();

                            locationDismiss(true, false);
                        }
                    }
                }

            };
			mTimer.sendEmptyMessageDelayed(76767, 1000);
		} else {
			// Voice mode: the recorder listener is attached, the shared flag marks the location
			// dialog as showing, and a prompt sentence is built and played as scene 13 while the
			// car audio is muted.
			WmAitalkManager.getInstance(mContext).setAitalkListener(onAitalkListener);
			mIsShowingLocation = true;
			nagetive.setText(res.getString(R.string.location_negative));
			vr.setVisibility(View.VISIBLE);

            Poi poi = new Poi();
            String destination = msg.getDestination();
            if (!TextUtils.isEmpty(destination)) {
                poi.setNaviLocation(destination.replace(":", ","));
            }

            poi.setName(msg.getLocationName());
            poi.setAddress(msg.getLocationAddress());

            final PlayData data = new PlayData();
            data.setPoi(poi);
            data.setContactInfo(info);
            StringBuilder sb = new StringBuilder();
            sb.append("微信");
            //判断是否为群组消息
            if (!TextUtils.isEmpty(groupName)) {
                data.setNaviType(6);
                // A group name longer than 10 characters is cut to its first 10 and gets "等"
                // appended. A 12-character name therefore turns into 10 characters plus that
                // suffix.
                if (groupName.length() > 10) {
                    groupName = groupName.substring(0, 10) + "等";
                }
                sb.append(groupName).append("好友").append(name);
            } else {
                sb.append("好友").append(name);
            }
            StringBuilder sb2 = sb.append("发来一条位置分享消息,")
                    .append(msg.getContent()).append(",").append("需要为您导航到该地吗，不需要请说取消");

            SoundRecordManager.getSoundRecordManager().sendBroadCast("startMute");
            PCMManager.getInstance(mContext).notifyCarChangeMuteState(1);
            SoundRecordManager.getSoundRecordManager().setCurScene(13);
            SoundRecordManager.getSoundRecordManager().isWXLocationScene = true;
            SoundRecordManager.getSoundRecordManager().playSceneData(sb2.toString(), data, 1);
			StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Voice", true, System.currentTimeMillis());
			//播报动画
			animationStop(vr);
			animationStart(vr, R.drawable.audio_location_broadcast_frame);
            ((MainActivity) mContext).sendToPage(1, 117, null);
        }
		popDialog.setCancelable(true);
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {

			@Override
			public void onCancel() {
				mTimeLimit = 0;
				locationDismiss(true, false);

                StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Voice", false, System.currentTimeMillis());
            }
		});
		// The message is stored as the view tag on all three clickable views, because the shared
		// locationClickListener reads the bean from the clicked view.
		map.setTag(msg);
		btnOk.setTag(msg);
		nagetive.setTag(msg);
		map.setOnClickListener(locationClickListener);
		btnOk.setOnClickListener(locationClickListener);
		nagetive.setOnClickListener(locationClickListener);
	}

    /**
     * 位置分享弹窗的按钮点击
     */
    View.OnClickListener locationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Setting the limit to 0 stops a later showWXLocationDialog from reusing the remaining
			// seconds. It also keeps onResumeWXLocation from restarting the countdown.
			mTimeLimit = 0;
			final WeChatMessageBean bean = (WeChatMessageBean) v.getTag();
			switch (v.getId()) {
				case R.id.action_location_nagetive:
					popDialog.dismiss();
					StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Navigation_SayLater");
					StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Voice", false, System.currentTimeMillis());
					break;
				case R.id.location_map_img:
				case R.id.action_location_positive:
					StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Navigation_SayLater");
					StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "LocationMessage_EntryNavigation");
					StatisticsManager.getInstance().onEvent_ModuleTime(mContext, "ModuleTime_Voice", false, System.currentTimeMillis());

					Poi poi = new Poi();
					// Destinations arrive as "lat:lng" and are passed on as "lat,lng". For example
					// "31.2:121.5" becomes "31.2,121.5".
					if (bean != null && !TextUtils.isEmpty(bean.getDestination())) {
						// The destination is set only when the bean carries one.
						poi.setNaviLocation(bean.getDestination().replace(":", ","));
					}
					String poName = bean == null ? "好友共享位置" : bean.getLocationName();
					String address;
					if (bean != null) {
						address = bean.getLocationAddress();
					} else {
						address = "好友共享位置";
					}
					poi.setName(poName);
					poi.setAddress(address);

					// A source ID starting with "@@" is routed to group navigation with that
					// contact's info. Any other ID navigates to the point from the current page
					// index.
					if (!TextUtils.isEmpty(mWXLocationShowingId) && mWXLocationShowingId.startsWith("@@")) {
						//群组位置分享，按群组导航
						ContactInfo contactInfo = PlatformManager.getInstance(mContext).getUserInfoByUserName(mWXLocationShowingId);
						OutCallNaviManager.wxGroupNavi(mContext, poi, contactInfo);
						StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "Navigation_GoNow");
					} else {
						OutCallNaviManager.goNaviByPoiMsgLocation(mContext, poi,
								((MainActivity) mContext).getCurrentPageIndex());
					}

                    popDialog.dismiss();
					break;

                default:
                    break;
            }
			// The record flag is written before locationDismiss, because locationDismiss sets
			// mWXLocationShowingId to null and a later write would use a null key.
			mRecordFlag.put(mWXLocationShowingId, false);
			PCMManager.getInstance(mContext).interruptPcmProtocol(4);
			locationDismiss(true, false);

		}
	};

	/**
	 * Warning dialog with optional button texts; empty or null texts keep the layout defaults.
	 * Only the cancel handler unregisters the receiver from setReceiver; the buttons leave it
	 * registered.
	 */
	private void showWarnDialog(String title, String content, String btnOk, String btnCancel, final OnDialogListener listener) {
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog, null);
		setDialogSize(view);
		ScaleTextView tvTitle = (ScaleTextView) view.findViewById(R.id.confirm_dialog_icon);
		ScaleTextView tvDesc = (ScaleTextView) view.findViewById(R.id.tv_desc);
		ScaleTextView tvCancel = (ScaleTextView) view.findViewById(R.id.btn_cancel);
		ScaleTextView tvOk = (ScaleTextView) view.findViewById(R.id.btn_ok);
		tvTitle.setText(title);
		tvDesc.setText(content);
		if (!TextUtils.isEmpty(btnOk)) {
			tvOk.setText(btnOk);
		}
		if (!TextUtils.isEmpty(btnCancel)) {
			tvCancel.setText(btnCancel);
		}
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				popDialog.dismiss();
				dialogType = DialogType.NONE;
				removeDialogID();
			}
		});
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOk();
				}
				popDialog.dismiss();
				dialogType = DialogType.NONE;
				removeDialogID();
			}
		});
		popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCancel();
				}
				popDialog.dismiss();
				if (receiver != null) {
					LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
					receiver = null;
				}
				removeDialogID();
			}
		});
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.show();
	}

	/**
	 * 升级弹窗，没有取消按钮文字时只显示一个按钮
	 */
	private void showUpdateDialog(String title, String version, String content, String btnOk, String btnCancel,
			boolean showHint, final OnDialogListener listener) {
		// Update dialog. With no cancel text, a single acknowledge button is shown, and both it
		// and a cancel report onOk. With cancel text, two buttons appear, and a cancel reports
		// onCancel.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
		setDialogSize(view);
		TextView tvTitle = (TextView) view.findViewById(R.id.dialog_update_title);
		TextView tvContent = (TextView) view.findViewById(R.id.dialog_update_content);
		// ScrollingMovementMethod lets long release notes scroll inside the fixed dialog size.
		tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		TextView tvHint = (TextView) view.findViewById(R.id.dialog_update_hint);
		TextView tvNegative = (TextView) view.findViewById(R.id.dialog_update_negative);
		TextView tvPositive = (TextView) view.findViewById(R.id.dialog_update_positive);
		TextView tvKnow = (TextView) view.findViewById(R.id.dialog_car_update_know);
		LinearLayout buttons = (LinearLayout) view.findViewById(R.id.dialog_car_update_buttons);
		TextView tvVersion = (TextView) view.findViewById(R.id.dialog_update_version);
		tvTitle.setText(title);
		tvVersion.setText(version);
		tvContent.setText(content);
		if (TextUtils.isEmpty(btnCancel)) {
			buttons.setVisibility(View.GONE);
			tvHint.setVisibility(View.GONE);
			tvKnow.setVisibility(View.VISIBLE);
			tvKnow.setText(btnOk);
			tvKnow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onOk();
					}
					popDialog.dismiss();
					removeDialogID();
				}
			});
			popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
				@Override
				public void onCancel() {
					if (listener != null) {
						listener.onOk();
					}
					popDialog.dismiss();
					removeDialogID();
				}
			});
		} else {
			buttons.setVisibility(View.VISIBLE);
			tvHint.setVisibility(View.INVISIBLE);
			tvKnow.setVisibility(View.GONE);
			// The hint shows only when showHint is true and CommonUtil.getNetWorkType returns
			// something other than 1.
			if (showHint) {
				tvHint.setVisibility(CommonUtil.getNetWorkType(mContext) != 1 ? View.VISIBLE : View.INVISIBLE);
			} else {
				tvHint.setVisibility(View.INVISIBLE);
			}
			tvNegative.setText(btnCancel);
			tvNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onCancel();
					}
					popDialog.dismiss();
					removeDialogID();
				}
			});
			tvPositive.setText(btnOk);
			tvPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onOk();
					}
					popDialog.dismiss();
					removeDialogID();
				}
			});
			popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
				@Override
				public void onCancel() {
					if (listener != null) {
						listener.onCancel();
					}
					popDialog.dismiss();
					removeDialogID();
				}
			});
		}
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.show();
	}

	/**
	 * Dialog with pause and resume buttons for a network change. A cancel calls onCancel and
	 * dequeues, but unlike the buttons it does not reset dialogType.
	 */
	private void showNetChangeDialog(String content, final OnDialogListener listener) {
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog, null);
		setDialogSize(view);
		TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
		TextView tvCancel = (TextView) view.findViewById(R.id.btn_cancel);
		TextView tvOk = (TextView) view.findViewById(R.id.btn_ok);
		tvCancel.setText(mContext.getResources().getString(R.string.btn_pause));
		tvOk.setText(mContext.getResources().getString(R.string.btn_resume));
		tvDesc.setText(content);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				popDialog.dismiss();
				removeDialogID();
				dialogType = DialogType.NONE;
			}
		});
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOk();
				}
				popDialog.dismiss();
				removeDialogID();
				dialogType = DialogType.NONE;
			}
		});
		popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCancel();
				}
				popDialog.dismiss();
				removeDialogID();
			}
		});
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.show();
	}

	/**
	 * Hint dialog with an optional auto-close countdown. The updateCount parameter shadows the
	 * field, and the field is written only when the count is positive. A count of 0 or less shows
	 * the plain button and starts no timer. It uses the UPDATE size whatever dialogType holds.
	 */
	private void showHintDialog(String title, String content, final String negativeStr, int updateCount, final OnDialogListener listener) {
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		if (updateTimer != null) {
			updateTimer.cancel();
			updateTimer = null;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update_hint, null);
		setDialogSize(view, DialogType.UPDATE);
		TextView tvTitle = (TextView) view.findViewById(R.id.dialog_update_hint_title);
		TextView tvContent = (TextView) view.findViewById(R.id.dialog_update_hint_content);
		final Button btnNegative = (Button) view.findViewById(R.id.dialog_update_hint_positive);
		tvTitle.setText(title);
		tvContent.setText(content);
		if (updateCount <= 0) {
			btnNegative.setText(negativeStr);
		} else {
			this.updateCount = updateCount;
			btnNegative.setText(negativeStr + "(" + updateCount + "s)");
		}
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (updateTimer != null) {
					updateTimer.cancel();
				}
				if (listener != null) {
					listener.onCancel();
				}
				popDialog.dismiss();
				removeDialogID();
			}
		});
		popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
			@Override
			public void onCancel() {
				if (updateTimer != null) {
					updateTimer.cancel();
				}
				if (listener != null) {
					listener.onCancel();
				}
				popDialog.dismiss();
				removeDialogID();
			}
		});
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(true);
		popDialog.show();
		if (updateCount > 0) {
			updateTimer = new Timer(true);
			// The Timer thread posts each tick to the UI thread, so the decrement and the label
			// update happen there. Trace from 3: the ticks show 2 and then 1, and the third tick
			// closes and dequeues without calling the listener.
			updateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					((MainActivity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PopDialogManager.this.updateCount--;
							if (PopDialogManager.this.updateCount <= 0) {
								popDialog.dismiss();
								removeDialogID();
								updateTimer.cancel();
							} else {
								btnNegative.setText(negativeStr + "(" + PopDialogManager.this.updateCount + "s)");
							}
						}
					});
				}
			}, 1000, 1000);
		}
	}

	/**
	 * 连接被拒绝提示，倒计时结束后退出应用
	 */
	public void showAOARefusedDialog(String title, String content, final String btnStr, final OnDialogListener listener, int commonCount) {
		// Refusal notice whose single button reports onOk. When the countdown reaches zero it
		// dismisses the dialog, dequeues it and calls System.exit(0) with no listener call. A
		// count of 0 or less shows "(0s)" and starts no timer.
		if (popDialog == null) {
			popDialog = new AOADialog(mContext, R.style.MyDialog);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.one_dialog, null);
		setDialogSize(view);
		ScaleTextView tvTitle = (ScaleTextView) view.findViewById(R.id.one_tv_title);
		ScaleTextView tvDesc = (ScaleTextView) view.findViewById(R.id.one_tv_desc);
		final ScaleTextView tvCancel = (ScaleTextView) view.findViewById(R.id.one_btn_cancel);
		tvTitle.setText(title);
		tvDesc.setText(content);
		// The field copy is what the Timer thread decrements. Case 59 passes 10, so the process
		// exits about ten seconds after the dialog appears unless the button is pressed first.
		this.commonCount = commonCount;
		tvCancel.setText(btnStr + "(" + commonCount + "s)");
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.cancel();
				}
				if (listener != null) {
					listener.onOk();
				}
				popDialog.dismiss();
				removeDialogID();
				dialogType = DialogType.NONE;
			}
		});
		if (commonCount > 0) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// This decrement and check run on the Timer thread. The label update and the
					// closing are posted to the UI thread.
					PopDialogManager.this.commonCount--;
					if (PopDialogManager.this.commonCount <= 0) {
						timer.cancel();
						((MainActivity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								popDialog.dismiss();
								removeDialogID();
								System.exit(0);
							}
						});
					} else {
						((MainActivity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tvCancel.setText(btnStr + "(" + PopDialogManager.this.commonCount + "s)");
							}
						});
					}
				}
			}, 1000, 1000);
		}
		popDialog.setCanceledOnTouchOutside(false);
		popDialog.setCancelable(true);
		popDialog.show();
	}

	/**
	 * Stores the message and inserts ID 17 at the queue head. If another dialog is showing,
	 * insertDialogID stops its timers and dismisses it so the location dialog appears at once.
	 */
	public void showLocationDialog(WeChatMessageBean weMessage) {
		mWeMessage = weMessage;
		insertDialogID(0, 17);
	}

	/**
	 * Does nothing unless a dialog is showing. It then closes whatever is on screen and runs the
	 * location teardown, with deletion of the stored message.
	 */
	public void dismissLocationDialog() {
		if (popDialog != null && popDialog.isShowing()) {
			popDialog.dismiss();
			mTimeLimit = 0;
			locationDismiss(true, false);
		}
	}

	/**
	 * Record flag per source ID. A null key is possible when no location is shown, which HashMap
	 * accepts.
	 */
	private Map<String, Boolean> mRecordFlag = new HashMap<>(1);

    /**
     * Returns false when no location is shown or no flag was stored for the current source.
     */
    public boolean getCurrentLocationRecordFlag() {
        if (TextUtils.isEmpty(mWXLocationShowingId)) {
            return false;
        }
        Boolean flag = mRecordFlag.get(mWXLocationShowingId);
        return flag != null && flag;
    }

    /**
     * Tears down the location dialog state. It clears the flags and the pending countdown tick,
     * restores the mute state and dequeues. After the scene playback stops, it optionally deletes
     * the message, and then resumes, restores or delays the voice broadcast. delete controls the
     * database removal, and broadcast controls the resume when the app is not in the foreground.
     */
    private void locationDismiss(final boolean delete, final boolean broadcast) {
		StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "LocationMessage_Cancel");
		mIsShowingLocation = false;
		mWechatVRLocationStart = false;
        if (mTimer != null) {
            mTimer.removeMessages(76767);
        }
		// The ID is cleared before removeDialogID, which may already show the next queued dialog.
		mWXLocationShowingId = null;
		PCMManager.getInstance(mContext).notifyCarChangeMuteState(2);
		removeDialogID();

        SoundRecordManager.getSoundRecordManager().sendBroadCast("cancelMute");
        ((MainActivity) mContext).sendToPage(1, 118, null);
        SoundRecordManager.getSoundRecordManager().stopWXScenePlay(new SoundRecordManager.GuidanceCallback() {
            @Override
            public void guidanceDone() {
				if (mWeMessage != null && delete) {
                    VoiceBroadcast.getInstance(mContext).deleteLocationByMsgId(mWeMessage.getId());
                    boolean delete = PlatformManager.getInstance(mContext).getDatabaseManager().getMessageDatabase().delete(mWeMessage.getId());
					if (!delete) {
						LogManager.e("tts", "database delete failure : " + String.valueOf(mWeMessage));
					}
				}
                // Both values are read once before any branch, so the resume decision below uses
                // the broadcast state from the moment playback stopped.
                boolean locationInPlaying = VoiceBroadcast.getInstance(mContext).isLiveIn();
				boolean isBreakIn = VoiceBroadcast.getInstance(mContext).isBreakIn();
				if (!VoiceBroadcast.getInstance(mContext).isLocationIn() && ((MainActivity) mContext).isAppLifForeground() && !locationInPlaying && !isBreakIn) {
					((MainActivity) mContext).sendToPage(8, 25, Integer.valueOf(31));
				}

                // The resume is delayed 50 ms, or 500 ms with a car connected, when a live or
                // break-in broadcast was playing. Otherwise it resumes right away.
                int Sleep = 50;

                if (Configs.isConnectCar) {
					Sleep = 500;
				}

                //判断视窗是否显示
				if (((MainActivity) mContext).isAppLifForeground() && Configs.isHuForeground && !Configs.isTelphoneState && !Configs.isStandbyState
						&& !Configs.isSwitchDoorState && !Configs.isRVCState) {
					LogManager.e("locationDismiss  guidanceDone22222222");
					if (locationInPlaying || isBreakIn) {
                        mResume.sendEmptyMessageDelayed(0, Sleep);
					} else {
                        VoiceBroadcast.getInstance(mContext).resume();
                    }
				} else {
					LogManager.e("locationDismiss  guidanceDone1111111");
					VoiceBroadcast.getInstance(mContext).restoreLocationIfExist();
					if (broadcast) {
                        if (locationInPlaying || isBreakIn) {
                            mResume.sendEmptyMessageDelayed(0, Sleep);
						} else {
                            VoiceBroadcast.getInstance(mContext).resume();
                        }
					}
				}
			}
        });
    }

	// 导航定时器
	private void navtTimer(final int dialogId, final String btnOk, final TextView btn_cancel) {
		// Starts the countdown used by showNavTwoButtonDialog. btn_cancel is whichever button
		// shows the count and btnOk is its text. At zero, dialogs 26 and 42 call okToNav, which
		// needs the three-argument setNavDialogDialogListener to have set navOkclicklistener.
		// Trace for 8 seconds: the labels show 7 down to 1, and the eighth tick closes and
		// dequeues.
		final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                navCount--;
                if (navCount <= 0) {
                    if (!((MainActivity) mContext).getAppIsDestroy()) {
                        popDialog.dismiss();
                    }
                    navTimer.cancel();

                    removeDialogID();

                    if (dialogId == 26) {
                        navOkclicklistener.okToNav();
                    } else if (dialogId == 42) {
                        navOkclicklistener.okToNav();
                    }
                } else {
                    btn_cancel.setText(btnOk + "(" + navCount + "s)");
                }
            }
        }

    };
        navTimer = new Timer(true);
        navTimer.schedule(new TimerTask() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}, 1000, 1000);
}

	/**
	 * 停止微信位置
	 */
	public void onStopWXLocation() {
		// Stops the location dialog from outside. The pending countdown tick is dropped even when
		// no dialog shows. If the location dialog is up, it is closed without deleting the message
		// and the broadcast is resumed.
		LogManager.e("tts", "onStopWXLocation()");
        if (mTimer != null && mTimer.hasMessages(76767)) {
            mTimer.removeMessages(76767);
        }
		if (isWXLocationShowing()) {
			VoiceBroadcast.getInstance(mContext).resetBroadcastingFlag();

            popDialog.dismiss();
			//关闭定时器等
			locationDismiss(false, true);
		}
	}

	/**
	 * Same as onStopWXLocation, but the lighter teardown skips statistics, the mute-state notice
	 * and the broadcast resume, and only restores the location.
	 */
	public void onStopWXLocationWhenConnectStateChanged() {
		LogManager.e("tts", "onStopWXLocationWhenConnectStateChanged()");
        if (mTimer != null && mTimer.hasMessages(76767)) {
            mTimer.removeMessages(76767);
        }
		if (isWXLocationShowing()) {
			VoiceBroadcast.getInstance(mContext).resetBroadcastingFlag();

            popDialog.dismiss();
            //关闭定时器等
			locationDismissWhenStateChanged(false, true);
		}
    }

    /**
     * Like locationDismiss, but after playback stops it restores a pending location and never
     * resumes the broadcast. It ignores the broadcast argument.
     */
    private void locationDismissWhenStateChanged(final boolean delete, final boolean broadcast) {
        mIsShowingLocation = false;
        if (mTimer != null) {
            mTimer.removeMessages(76767);
        }
		mWXLocationShowingId = null;
		removeDialogID();
		SoundRecordManager.getSoundRecordManager().sendBroadCast("cancelMute");
        ((MainActivity) mContext).sendToPage(1, 118, null);
        SoundRecordManager.getSoundRecordManager().stopWXScenePlay(new SoundRecordManager.GuidanceCallback() {
            @Override
            public void guidanceDone() {
				if (mWeMessage != null && delete) {
                    VoiceBroadcast.getInstance(mContext).deleteLocationByMsgId(mWeMessage.getId());
                    boolean delete = PlatformManager.getInstance(mContext).getDatabaseManager().getMessageDatabase().delete(mWeMessage.getId());
					if (!delete) {
						LogManager.e("tts", "database delete failure : " + String.valueOf(mWeMessage));
                    }
                }
                VoiceBroadcast.getInstance(mContext).restoreLocationIfExist();
            }
        });
    }

	/**
	 * Full reset. mTimer becomes null, so onResumeWXLocation cannot restart a countdown afterwards
	 * until a new location dialog is shown.
	 */
	public void onDestroyWXLocation() {
		mIsShowingLocation = false;
		mTimeLimit = 0;
        if (mTimer != null) {
            mTimer.removeCallbacksAndMessages(null);
            mTimer = null;
        }
        mResume.removeCallbacksAndMessages(null);
		mWeMessage = null;
		mWXLocationShowingId = null;
    }

	/**
	 * True only while a silent location countdown has a tick pending on a visible dialog.
	 */
	public boolean isWXLocationShowingTiming() {
        return popDialog != null && popDialog.isShowing() && mTimer != null && mTimer.hasMessages(76767);
    }

	/**
	 * Needs a shown source ID, a stored message and a dialog object; then the result is whether
	 * that dialog is visible.
	 */
	public boolean isWXLocationShowing() {
		//判空
		if (popDialog != null && mWXLocationShowingId != null && mWeMessage != null) {
			return popDialog.isShowing();
		} else {
			return false;
		}

    }

	/**
	 * 恢复微信位置分享弹窗
	 */
	public void onResumeWXLocation() {

        // With seconds left on a stopped countdown, it either starts the broadcast when the dialog
        // is gone or queues the next tick when the dialog is visible. A tick already pending
        // leaves everything as it is.
        LogManager.e("tts", "onResumeWXLocation");
		//倒计时未结束时重新开启定时器
        if (mTimeLimit > 0 && mTimer != null) {
            if (!mTimer.hasMessages(76767)) {
                VoiceBroadcast.getInstance(mContext).showTimerLocationIfExist();
                //如果位置分享弹窗不在显示，开始播报
				if (!isWXLocationShowing()) {
					LogManager.e("tts", "call startBroadcast()");
                    VoiceBroadcast.getInstance(mContext).startBroadcast();
				} else {
                    //弹窗在显示，继续倒计时
                    mTimer.sendEmptyMessageDelayed(76767, 1000);
                }
            }
        } else if (AppUtils.isCarLifeForeground()) {
            VoiceBroadcast.getInstance(mContext).showLocationIfExist();
		}
    }

	/**
	 * Sizes with the current dialogType, so callers must set the type before calling.
	 */
	private void setDialogSize(View view) {
		setDialogSize(view, dialogType);
	}

    /**
     * 此方法是设置AOADialog大小用的。
     * @param view
     * @param dialogType
     */
    private void setDialogSize(View view, DialogType dialogType) {
        // Sizes the view from the screen and installs it as popDialog's content. The larger side
        // always becomes the width. For example, a 1080x1920 portrait screen with the 60% rule
        // gives 648x1152, which is swapped to 1152 wide and 648 high.
        FrameLayout.LayoutParams dialogParams = null;
        Display display = ((MainActivity) mContext).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int dialogWidth = 0;
        int dialogHeight = 0;
        switch (dialogType) {
            case UPDATE:
            case NavDialog:
                dialogWidth = (int) (point.x * 0.8);
                dialogHeight = (int) (point.y * 0.8);
                break;
            case NetDialog:
            case Size06_06:
            case OneButtonDialog:
            case NONE:
                dialogWidth = (int) (point.x * 0.6);
                dialogHeight = (int) (point.y * 0.6);
                break;
            default:
                // Reached only for a type missing from the cases above. It swaps the screen sides
                // in portrait before the final swap check.
                if (point.x > point.y) { // 横屏
                    dialogWidth = (int) (point.x * 0.6);
                    dialogHeight = (int) (point.y * 0.6);
                } else { // 竖屏
                    dialogWidth = (int) (point.y * 0.6);
                    dialogHeight = (int) (point.x * 0.6);
                }
                break;
        }
        if (dialogWidth > dialogHeight) {
            dialogParams = new FrameLayout.LayoutParams(dialogWidth,
                    dialogHeight);
        } else {
            dialogParams = new FrameLayout.LayoutParams(dialogHeight, dialogWidth);
        }
        dialogParams.gravity = Gravity.CENTER;
        view.setLayoutParams(dialogParams);
        popDialog.setContentView(view);
    }

	/**
	 * 此方法是用来更新弹窗的位置大小等
	 */
	public void updateDialog() {

		// Re-sizes a showing dialog by hiding it, rewriting its layout params and showing it
		// again. Here NavDialog gets 60% of each side, so only UPDATE keeps 80%. As in
		// setDialogSize, the larger value ends up as the width.
		if (isShowing()) {
            popDialog.dismiss();
			ViewGroup.LayoutParams params = popDialog.getParams();
			Display display = ((MainActivity) mContext).getWindowManager().getDefaultDisplay();
			if (dialogType == DialogType.UPDATE) {
				params.width = (int) (display.getWidth() * 0.8);
				params.height = (int) (display.getHeight() * 0.8);
			} else if (dialogType == DialogType.NavDialog) {
				params.width = (int) (display.getWidth() * 0.6);
				params.height = (int) (display.getHeight() * 0.6);
			} else if (dialogType == DialogType.OneButtonDialog) {
				params.width = (int) (display.getWidth() * 0.6);
				params.height = (int) (display.getHeight() * 0.6);
			} else {
				params.width = (int) (display.getWidth() * 0.6);
				params.height = (int) (display.getHeight() * 0.6);
			}
			int width = params.width;
			int height = params.height;
			if (height > width) {
				params.width = height;
				params.height = width;
			}
			popDialog.setLayoutParams(params);
			popDialog.show();
		}

    }

	/**
	 * The callback is used once by the delete dialog and then cleared.
	 */
	public void setMessageDeleteCallback(ChildMessageView.MsgDeleteCallback msgDeleteCallback) {
		mMsgDeleteCallback = msgDeleteCallback;
	}

	/**
	 * 是否开启导航界面
	 * @param listener
	 */
	public void setNavDialogDialogListener(OnDialogListener listener, View.OnClickListener clicklistener) {
		// Sets only the plain listener and the route-detail click handler. navOkclicklistener
		// keeps whatever the three-argument form stored.
		this.navlistener = listener;
		this.navclicklistener = clicklistener;
	}

	/**
	 * 是否开启导航界面
	 * @param listener
	 */
	public void setNavDialogDialogListener(OnDialogListener listener, View.OnClickListener clicklistener, MainActivity.NavOkClickListener navOkclicklistener) {
		// Also sets the okToNav target used when dialogs 26 or 42 time out.
		this.navlistener = listener;
		this.navclicklistener = clicklistener;
		this.navOkclicklistener = navOkclicklistener;
	}

	/**
	 * Arms a one-shot override for the next dialog 26 or 42. okStr goes to the cancel button,
	 * cancleStr labels the counting OK button, and count sets its seconds.
	 */
	public void setNaviTime(int count, String okStr, String cancleStr) {
		isResetTime = true;
		navCount = count;
		naviokStr = okStr;
		navicancleStr = cancleStr;
	}

	public void setGroupNaviContactInfo(ContactInfo info) {
		mContactInfo = info;
	}

	public View getRouteView() {
		return routeview;
	}

	public String getLocationDialogSourceId() {
        return mWXLocationShowingId;
    }
	/**
     * 判断Dialog是否显示
	 *
	 * @return
	 */
	public boolean DialogIsShowing() {
		return popDialog != null && popDialog.isShowing();
	}

	public boolean isShowing() {
		return popDialog != null && popDialog.isShowing();
    }

	public void setActionId(int id) {
		position = id;
	}

	/**
	 * 关闭Dialog
	 */
	public void dialogDismiss() {
		if (popDialog != null) {
			popDialog.dismiss();
		}
	}

	/**
	 * Uses the contact stored by setGroupNaviContactInfo and a null point, then sends a channel
	 * message for view position 10004.
	 */
	public void startGroupNavi() {
		OutCallNaviManager.wxGroupNavi(mContext, null, mContactInfo);
        ((MainActivity) mContext).sendMuChannelByViewPos(10004);
	}

	/**
	 * The image's drawable must be an AnimationDrawable or null; any other drawable type makes the
	 * cast throw.
	 */
	private void animationStop(ImageView view) {
		if (view != null) {
			AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
		}
	}

	/**
	 * The frame animation is set as the view background and started. A null view does nothing.
	 */
	private void animationStart(ImageView view, int resId) {
		if (view != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) res.getDrawable(resId);
			if (animationDrawable != null) {
				view.setBackground(animationDrawable);
				animationDrawable.start();
			}
        }
    }

	/**
	 * 手动关闭NetDialog
	 */
	public void closeNetWorkDialog() {
        // Acts only when the network dialog is the current type, and assumes popDialog already
        // exists in that case.
        if (dialogType == DialogType.NetDialog) {
            popDialog.dismiss();
            removeDialogID();
        }


    }


    /**
     * 警告弹窗取消时注销的广播
     */
    private BroadcastReceiver receiver;

    /**
     * The receiver is unregistered and cleared by the warning dialog's cancel path and by dialog
     * 64's cancel listener.
     */
    public void setReceiver(BroadcastReceiver receiver) {
		this.receiver = receiver;
	}


	/////////////////////////////////////////////走弹窗队列/////////////////////////////////////////////////////


    public void addDialogID(int id) {
		// IDs 50 to 58 join the queue tail when the queue is not empty and are counted in
		// updateDialogCount. Other IDs go in front of that tail block. Example: with [4, 55, 56]
		// and a count of 2, adding 25 inserts at index 1, giving [4, 25, 55, 56]. When the whole
		// queue is counted, as in [55, 56], the new ID goes to index 1 so the head stays first.
		if (dialogarr != null) {
			if (!dialogarr.contains((Integer) id)) {
				// 升级类弹窗排在队尾
				if (dialogarr.size() > 0
						&& (id == 50 || id == 51 || id == 52 || id == 53 || id == 54
						|| id == 55 || id == 56 || id == 57 || id == 58)) {
					updateDialogCount++;
					dialogarr.add(Integer.valueOf(id));
				} else {
					if (updateDialogCount > 0) {
						if (dialogarr.size() - updateDialogCount == 0) {
							dialogarr.add(1, id);
						} else {
							dialogarr.add(dialogarr.size() - updateDialogCount, id);
						}
					} else {
						dialogarr.add(id);
					}
				}
			}
		}
		// While that flag is set the ID is only queued. Otherwise the head is shown right away
		// when no dialog is visible.
		if (Configs.isShowAitalkView) return;
		if (popDialog == null) {
			refreshDialog();
		} else if (!popDialog.isShowing()) {
			refreshDialog();
		}
	}

	public void setOnClearWeatherListener(onClearWeatherFav onClearWeatherFav) {
		this.onClearWeatherFav = onClearWeatherFav;
	}

	/**
	 * dialog出队
	 */
    public void removeDialogID() {
		// Drops the head ID and shows the next one. Nothing is removed before refreshDialog has
		// taken an ID, and nothing is shown while the app is in the background. The next dialog
		// appears only if popDialog exists and is hidden, so callers dismiss before calling this.
		if (dialogarr != null) {
			if (dialogarr.size() < 1) return;
			if (currdialogID != -1) {
				dialogarr.remove(0);
			}
			if (!((MainActivity) mContext).isAppLifForeground()) return;
            if (popDialog != null) {
                if (!popDialog.isShowing()) {
                    refreshDialog();
                }
            }
		}
	}

	/**
	 * 按位置插入弹窗队列，插入到队首时立即显示
	 *
	 * @param position
	 * @param dialogId
	 */
	public void insertDialogID(int position, int dialogId) {

		// Inserts at position, or at the tail when position is past the end. Position 0 while a
		// dialog is visible stops all timers, dismisses it and shows the new ID at once. The
		// replaced ID stays at index 1 and shows again after the new one closes.
		if (dialogarr == null) {
			dialogarr = new ArrayList<Integer>();
		}
		if (dialogarr.size() == 0) {
			dialogarr.add(dialogId);
		} else {
			if (position <= dialogarr.size() - 1) {
				dialogarr.add(position, dialogId);
			} else {
				dialogarr.add(dialogId);
			}
		}
		if (!((MainActivity) mContext).isAppLifForeground()) return;

		if (popDialog == null) {
			refreshDialog();
		} else if (!popDialog.isShowing()) {
			refreshDialog();
		} else {
			if (position == 0) {
				cancelDialogTimers();
				popDialog.dismiss();
				refreshDialog();
			}
		}
	}

	/**
	 * Stops every countdown so no tick can close or relabel the dialog that replaces the current
	 * one. The Timers are not nulled, but each show method builds a new one.
	 */
	private void cancelDialogTimers() {
		if (timer != null) {
			timer.cancel();
		}
		if (navTimer != null) {
			navTimer.cancel();
		}
		if (aitalkTime != null) {
			aitalkTime.cancel();
		}
		if (updateTimer != null) {
			updateTimer.cancel();
		}
		if (mTimer != null) {
			mTimer.removeCallbacksAndMessages(null);
		}
	}


	/**
	 * 显示队列中的第一个弹窗
	 */
	public void refreshDialog() {

		// Nothing is shown until the disclaimer flag is set or while a dialog is visible.
		// Otherwise the head ID is recorded in currdialogID and dispatched. An ID with no case
		// shows nothing and stays at the head.
		if (!Configs.isHideDisclaimer) return;

		if (isShowing()) return;

		if (dialogarr != null && dialogarr.size() > 0) {
            currdialogID = dialogarr.get(0);
			String title;
			String okTxt;
			String cancelTxt;
			switch (currdialogID) {
				case 2:
					dialogType = DialogType.NetDialog;
					showNetWorkDialog();
					break;
				case 4:
					dialogType = DialogType.Size06_06;
					showcallPhoneDialog();
					break;
				case 5:
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(null, CommonUtil.getString(R.string.help_copy_website),
							CommonUtil.getString(R.string.dialog_ok), null, true);
					break;
				case 6:
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(null, CommonUtil.getString(R.string.help_copy_QQ),
							CommonUtil.getString(R.string.dialog_ok), null, true);
					break;
				case 7:
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(null, CommonUtil.getString(R.string.help_copy_Wechat),
							CommonUtil.getString(R.string.dialog_ok), null, true);
					break;
				// 微信未登录，打开微信
				case 11:
					// The onCancel of this listener runs on the button press and on a cancel, and
					// opens the launcher activity of the package named in the intent. The
					// countdown is off.
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(null,
							"\u4e3b\u4eba\uff0c\u60a8\u7684\u5fae\u4fe1\u6ca1\u6709\u767b\u5f55\uff0c\u8bf7\u9a6c\u4e0a\u767b\u5f55\u5427",
							CommonUtil.getString(R.string.dialog_ok), new OnDialogListener() {

						@Override
						public void onOk() {
							dialogType = DialogType.NONE;
						}

						@Override
						public void onCancel() {
							dialogType = DialogType.NONE;
							Intent intent = new Intent();
							intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					}, false);
					break;
				case 12:
					dialogType = DialogType.Size06_06;
					title = "主人，您没有安装微信，无法回复消息哦。";
					showOneButtonDialog(null, title, "知道了", null, false);
					break;
				case 13:
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(null,
							"\u4e3b\u4eba\uff0c\u627e\u4e0d\u5230\u8fd9\u4f4d\u597d\u53cb\u54e6\uff0c\u8bf7\u786e\u8ba4\u4e00\u4e0b\u767b\u5f55\u7684\u5fae\u4fe1\u8d26\u53f7\u662f\u5426\u6b63\u786e\u3002",
							"\u77e5\u9053\u4e86", null, false);
					break;
				// 微信位置分享
				case 17:
					StatisticsManager.getInstance().onEvent_View_OnClick(mContext, "LocationMessage");
					showWXLocationDialog(mWeMessage);
					break;
				//显示登陆超时，重新登陆
				case 18:
					dialogType = DialogType.Size06_06;
					showLoginTimeoutDialog();
					break;
				case 19:
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(null, res.getString(R.string.msg_send_faiulre),
							res.getString(R.string.dialog_ok), new OnDialogListener() {


                                        @Override
                                        public void onOk() {
                                            dialogType = DialogType.NONE;
                                        }

                                        @Override
                                        public void onCancel() {
                                            dialogType = DialogType.NONE;
                                        }
							}, true);
					break;
				case 21:
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(null, res.getString(R.string.contact_error),
							res.getString(R.string.dialog_ok), new OnDialogListener() {


                                        @Override
                                        public void onOk() {
                                            dialogType = DialogType.NONE;
                                        }

                                        @Override
                                        public void onCancel() {
                                            dialogType = DialogType.NONE;
                                        }
							}, false);
					break;
				case 22:
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(null, res.getString(R.string.contact_error2),
							res.getString(R.string.dialog_ok), new OnDialogListener() {


                                        @Override
                                        public void onOk() {
                                            dialogType = DialogType.NONE;
                                        }

                                        @Override
                                        public void onCancel() {
                                            dialogType = DialogType.NONE;
                                        }
							}, false);
					break;
				case 23:
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(null, res.getString(R.string.login_init_error),
							res.getString(R.string.dialog_ok), new OnDialogListener() {


								@Override
								public void onOk() {
									dialogType = DialogType.NONE;
								}

								@Override
								public void onCancel() {
									dialogType = DialogType.NONE;
								}
							}, false);
					break;
				case 24:
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(null,
							mContext.getResources().getString(R.string.net_unconnect_imp_label),
							mContext.getResources().getString(R.string.dialog_ok), null, true);
					break;
				// 新路线提示
				case 25:
					dialogType = DialogType.Size06_06;
					showNavTwoButtonDialog(currdialogID,
							mContext.getResources().getString(R.string.navi_newRoute),
							mContext.getResources().getString(R.string.navi_newRouteContent),
							mContext.getResources().getString(R.string.navi_newRouteok),
							mContext.getResources().getString(R.string.navi_newRoutecancle), navlistener);
					break;
				// 离开在导导航的提示
				case 26:
					//防止没有初始化预计路线信息
					if (Configs.NAV_ROUTE_EXIST_CONTENT == null || Configs.NAV_ROUTE_EXIST_CONTENT.equals("")) {
						Configs.NAV_ROUTE_EXIST_CONTENT = mContext.getResources().getString(R.string.navi_changNaving_tip2);
					}
					dialogType = DialogType.Size06_06;
					title = mContext.getResources().getString(R.string.navi_exitNavi);
					okTxt = mContext.getResources().getString(R.string.navi_exitNaviok);
					cancelTxt = mContext.getResources().getString(R.string.navi_newRoutecancle);
					showNavTwoButtonDialog(currdialogID, title,
							Configs.NAV_ROUTE_EXIST_CONTENT, okTxt, cancelTxt, navlistener);
					break;
				// 开启位置共享弹窗
				case 27:
					dialogType = DialogType.Size06_06;
					showNavTwoButtonDialog(currdialogID, mContext.getResources().getString(R.string.navi_locationopen),
							mContext.getResources().getString(R.string.navi_locationopencon),
							mContext.getResources().getString(R.string.navi_locationopenok),
							mContext.getResources().getString(R.string.navi_locationopencancle), navlistener);
					break;
				case 28:
					dialogType = DialogType.Size06_06;
					showNavTwoButtonDialog(currdialogID, mContext.getResources().getString(R.string.navi_exitnavititle),
							mContext.getResources().getString(R.string.navi_exitnavititlecon),
							mContext.getResources().getString(R.string.navi_exitnavititleok),
							mContext.getResources().getString(R.string.navi_exitnavititlecancle), navlistener);
					break;
				// 结束导航
				case 29:
					dialogType = DialogType.Size06_06;
					showNavTwoButtonDialog(currdialogID, mContext.getResources().getString(R.string.navi_endnavititle),
							mContext.getResources().getString(R.string.navi_endnavititlecon),
							mContext.getResources().getString(R.string.navi_endnavititleok),
							mContext.getResources().getString(R.string.navi_endnavititlecancle), navlistener);
					break;
				case 30:
					dialogType = DialogType.Size06_06;
					okTxt = mContext.getResources().getString(R.string.navi_endnavititleok);
					cancelTxt = mContext.getResources().getString(R.string.navi_endnavititlecancle);
					showNavTwoButtonDialog(currdialogID, null, Configs.NAV_DELETECITY_TIP_CONTENT, okTxt, cancelTxt, navlistener);
					break;
				case 31:
					dialogType = DialogType.Size06_06;
					showNavTwoButtonDialog(currdialogID, mContext.getResources().getString(R.string.prompt),
							mContext.getResources().getString(R.string.navi_dataupdate_toast_mobile_net),
							mContext.getResources().getString(R.string.download_button),
							mContext.getResources().getString(R.string.btn_after), navlistener);
					break;
				case 33:
					dialogType = DialogType.Size06_06;
					showNavTwoButtonDialog(currdialogID, mContext.getResources().getString(R.string.navi_walkNavi),
							mContext.getResources().getString(R.string.navi_walkNaviContent),
							mContext.getResources().getString(R.string.navi_useWalkNavi),
							mContext.getResources().getString(R.string.navi_noUseWalkNavi), navlistener);
					break;
				// 退出群位置共享
				case 36:
					dialogType = DialogType.Size06_06;
					okTxt = mContext.getResources().getString(R.string.navi_exitGroupNaviok);
					cancelTxt = mContext.getResources().getString(R.string.navi_exitGroupNavicancle);
					showTwoButtonDialog(R.drawable.popdialog_weixin_message, Configs.NAV_ROUTE_EXIS, okTxt, cancelTxt, navlistener);
					break;
				case 37:
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(null, Configs.NAV_DELETECITY_TIP_CONTENT,
							mContext.getResources().getString(R.string.dialog_ok), navlistener, false);
					break;
				// 删除微信消息
				case 38:
					dialogType = DialogType.Size06_06;
					showMessageDeleteTips();
					break;
				// 语音唤醒
				case 39:
					dialogType = DialogType.Size06_06;
					showVoiceWakeupTips();
					break;
				// 开始群位置共享
				case 40:
					dialogType = DialogType.NavDialog;
					showStartGroupNaviTips(mContext.getResources().getString(R.string.dialog_wx_group_navi_new));
					break;
				// 加入群位置共享
				case 41:
					dialogType = DialogType.NavDialog;
					showStartGroupNaviTips(mContext.getResources().getString(R.string.dialog_wx_group_navi_add));
					break;
				case 42:
					//防止没有初始化预计路线信息
					if (Configs.NAV_ROUTE_EXIST_CONTENT == null || Configs.NAV_ROUTE_EXIST_CONTENT.equals("")) {
						Configs.NAV_ROUTE_EXIST_CONTENT = mContext.getResources().getString(R.string.navi_changNaving_tips);
					}
					dialogType = DialogType.Size06_06;
					title = mContext.getResources().getString(R.string.navi_exitNavi);
					okTxt = mContext.getResources().getString(R.string.navi_exitNaviok);
					cancelTxt = mContext.getResources().getString(R.string.navi_exitNavicancle);
					showNavTwoButtonDialog(currdialogID, title,
							Configs.NAV_ROUTE_EXIST_CONTENT, okTxt, cancelTxt, navlistener);
					break;
				//更新所有地图
				case 43:
					dialogType = DialogType.Size06_06;
					showNavTwoButtonDialog(currdialogID, mContext.getResources().getString(R.string.prompt),
							mContext.getResources().getString(R.string.navi_dataupdate_toast_update_all),
							mContext.getResources().getString(R.string.navi_dataupdate_update_all),
							mContext.getResources().getString(R.string.btn_after), navlistener);
					break;
				//可选择更新地图
				case 44:
					dialogType = DialogType.Size06_06;
					showNavTwoButtonDialog(currdialogID, mContext.getResources().getString(R.string.prompt),
							mContext.getResources().getString(R.string.navi_dataupdate_dialog_has_update),
							mContext.getResources().getString(R.string.btn_update),
							mContext.getResources().getString(R.string.btn_after), navlistener);
					break;
				// 继续上次导航
				case 45: {
					dialogType = DialogType.Size06_06;
					// The last destination name is compared with the saved work and home
					// favourites. A match shows the matching resource text, and otherwise the raw
					// name follows the destination prefix.
					String name = OutCallNaviManager.getLastHistoryDes().getName();
					PoiFavorite comAddress = UserMsg.getComAddress();
					PoiFavorite homeAddress = UserMsg.getHomeAddress();
					okTxt = mContext.getString(R.string.navi_continuenavi);
					cancelTxt = mContext.getString(R.string.dialog_cancel);
					if (name != null && comAddress != null && comAddress.name.equals(name)) {
						String content = mContext.getString(R.string.navi_dest_str)
								+ mContext.getString(R.string.navi_company);
						showNavTwoButtonDialog(currdialogID, mContext.getString(R.string.navi_isneed_recovery_prenavi),
								content, okTxt, cancelTxt, navlistener);
						break;
					}
					if (name != null && homeAddress != null && homeAddress.name.equals(name)) {
						String content = mContext.getString(R.string.navi_dest_str)
								+ mContext.getString(R.string.navi_home);
						showNavTwoButtonDialog(currdialogID, mContext.getString(R.string.navi_isneed_recovery_prenavi),
								content, okTxt, cancelTxt, navlistener);
						break;
					}
					showNavTwoButtonDialog(currdialogID, mContext.getString(R.string.navi_isneed_recovery_prenavi),
							mContext.getString(R.string.navi_dest_str) + name, okTxt, cancelTxt, navlistener);
					break;
				}
				case 46:
					dialogType = DialogType.Size06_06;
					showNavTwoButtonDialog(currdialogID, CommonUtil.getString(R.string.datasotre_no_data_title),
							mContext.getResources().getString(R.string.datasotre_no_data),
							mContext.getResources().getString(R.string.download_button),
							mContext.getResources().getString(R.string.btn_after), navlistener);
					break;
				/*音乐没有版权*/
				case 47:
					dialogType = DialogType.Size06_06;
					title = mContext.getResources().getString(R.string.dialog_qplay_title_copyright);
					okTxt = mContext.getResources().getString(R.string.dialog_qplay_no_copyright);
					showOneButtonDialog(title, okTxt, mContext.getResources().getString(R.string.dialog_ok), null, false);
					break;
				case 48:
					dialogType = DialogType.Size06_06;
					title = mContext.getResources().getString(R.string.dialog_qplay_title_purchase);
					okTxt = mContext.getResources().getString(R.string.dialog_qplay_purchase);
					showOneButtonDialog(title, okTxt, mContext.getResources().getString(R.string.dialog_ok), null, false);
					break;
				// 活动弹窗 (SlideShowView): the action bean holds nothing to show, so the queue moves on
				case 49:
					// The head is removed directly and the method recurses, so the next queued ID
					// shows in the same call.
					dialogarr.remove(0);
					refreshDialog();
					break;
				// 手机升级
				case 55:
					dialogType = DialogType.UPDATE;
					// Each update ID shown lowers updateDialogCount, which keeps addDialogID's
					// insert index in line with the update IDs still queued.
					updateDialogCount--;
					showUpdateDialog(mContext.getResources().getString(R.string.title_phone_update), mLauncherUpdateVersion, mLauncherUpdateContent,
							mContext.getResources().getString(R.string.btn_update),
							mContext.getResources().getString(R.string.btn_after), true, new OnDialogListener() {

						@Override
						public void onCancel() {
							if (mOnShowUpdateListener != null) {
								mOnShowUpdateListener.onNegative();
							}
						}

						@Override
						public void onOk() {
							if (mOnShowUpdateListener != null) {
								mOnShowUpdateListener.onPositive();
							}
						}
					});
					break;
				case 56:
					updateDialogCount--;
					dialogType = DialogType.UPDATE;
					showUpdateDialog(mContext.getResources().getString(R.string.title_update_phone_apk),
							mLauncherUpdateVersion,
							mLauncherUpdateContent,
                            mContext.getResources().getString(R.string.btn_install),
                            mContext.getResources().getString(R.string.btn_after), false, new OnDialogListener() {

						@Override
						public void onCancel() {
							if (mOnShowUpdateListener != null) {
								mOnShowUpdateListener.onNegative();
							}
						}

						@Override
						public void onOk() {
							if (mOnShowUpdateListener != null) {
								mOnShowUpdateListener.onPositive();
							}
						}
                    });
					break;
				/*手机升级下载中*/
				case 57:
					updateDialogCount--;
					dialogType = DialogType.UPDATE;
					showUpdateDialog(mContext.getResources().getString(R.string.title_phone_downloading), mLauncherUpdateVersion,
							mLauncherUpdateContent,
							mContext.getResources().getString(R.string.dialog_ok), null, true, null);
					break;
				// 网络变化
				case 58:
					updateDialogCount--;
					dialogType = DialogType.Size06_06;
					showNetChangeDialog(mContext.getResources().getString(R.string.content_net_change),
							new OnDialogListener() {

						@Override
						public void onCancel() {
							if (mOnShowUpdateListener != null) {
								mOnShowUpdateListener.onNegative();
							}
						}

						@Override
						public void onOk() {
							if (mOnShowUpdateListener != null) {
								mOnShowUpdateListener.onPositive();
							}
						}
					});
					break;
				// 连接失败，退出应用
				case 59:
					dialogType = DialogType.Size06_06;
					showAOARefusedDialog(CommonUtil.getString(R.string.dialog_link_fail),
							CommonUtil.getString(R.string.dialog_link_fail_tips),
							mContext.getResources().getString(R.string.dialog_ok), new OnDialogListener() {

						@Override
						public void onOk() {
							System.exit(0);
						}

						@Override
						public void onCancel() {
						}
					}, 10);
					break;
				case 61:
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(null, mContext.getResources().getString(R.string.go_download_reminder),
							mContext.getResources().getString(R.string.dialog_confirm), null, false);
					break;
				case 62:
					dialogType = DialogType.Size06_06;
					// The text is read from preferences under the key "62", with the prompt string
					// as fallback. OK sends a local broadcast whose action is "62".
					showWarnDialog(mContext.getResources().getString(R.string.prompt), MyPreferenceManager.getInstance(mContext).getString(String.valueOf(62), mContext.getResources().getString(R.string.prompt)), mContext.getResources().getString(R.string.confirm), mContext.getResources().getString(R.string.cancel), new OnDialogListener() {


                                        @Override
                                        public void onOk() {
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(
                                                    String.valueOf(62)));
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }
					);
					break;
				case 63:
					dialogType = DialogType.Size06_06;
					showOneButtonDialog(mContext.getResources().getString(R.string.prompt),
							MyPreferenceManager.getInstance(mContext).getString(String.valueOf(63), mContext.getResources().getString(R.string.prompt)),
							mContext.getResources().getString(R.string.confirm), null, false);
					break;
				case 64:
					dialogType = DialogType.Size06_06;
					showWarnDialog(mContext.getResources().getString(R.string.prompt), MyPreferenceManager.getInstance(mContext).getString(String.valueOf(64), mContext.getResources().getString(R.string.prompt)), mContext.getResources().getString(R.string.confirm), mContext.getResources().getString(R.string.cancel), new OnDialogListener() {


                                        @Override
                                        public void onOk() {
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(
                                                    String.valueOf(64)));
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Cancel on this dialog also unregisters the receiver
                                            // set by setReceiver. That handler already does this,
                                            // so the null check makes the second call do nothing.
                                            if (receiver != null) {
												LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
												receiver = null;
                                            }
                                    }
					});
					break;
				// 拨打电话确认
				case 65:
					dialogType = DialogType.Size06_06;
					showNavTwoButtonDialog(currdialogID,
							mContext.getResources().getString(R.string.prompt),
							CommonUtil.getString(R.string.phone_call_tips1) + CommonUtil.getString(R.string.phone_call_tips2),
							CommonUtil.getString(R.string.doconfirm),
							CommonUtil.getString(R.string.cancel), navlistener);
					break;
				//设置语音唤醒提示窗口
				case 66:
					dialogType = DialogType.Size06_06;
					// Passing -1 as pic sets the fixed microphone title in showTwoButtonDialog. OK
					// opens the settings page and dequeues.
					showTwoButtonDialog(-1, mContext.getString(R.string.set_voice_txt),
							mContext.getString(R.string.voic_set_txt), mContext.getString(R.string.voie_cancle_txt),
							new OnDialogListener() {

						@Override
						public void onOk() {
							CommonUtil.openSettingsPage(mContext);
							removeDialogID();
						}

						@Override
						public void onCancel() {
						}
					});
					break;
            default:
					break;
        }
    }
}

/**
 * Clears the location state and cancels the notification with id 100.
 */
public void onDestroy() {
    onDestroyWXLocation();
    if (manager != null) {
        manager.cancel(100);
    }
}

/**
 * Voice wake-up notice without a countdown. btn is used as the title and cancelStr as the button
 * label. It cancels aitalkTime so a leftover countdown cannot close this dialog.
 */
public void showOneButtonDialog(String content, String btn, String cancelStr) {
    if (popDialog == null) {
        popDialog = new AOADialog(mContext, R.style.MyDialog);
    }
    if (aitalkTime != null) {
        aitalkTime.cancel();
        aitalkTime = null;
    }
    View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog_voice_wakeup, null);
    setDialogSize(view);
    TextView voice_wakeup_title = (TextView) view.findViewById(R.id.voice_wakeup_title);
    voice_wakeup_title.setText(btn);
    TextView voice_wakeup_know = (TextView) view.findViewById(R.id.voice_wakeup_know);
    voice_wakeup_know.setText(cancelStr);
    TextView tvDesc = (TextView) view.findViewById(R.id.voice_wakeup_content);
    tvDesc.setText(content);
    popDialog.setCanceledOnTouchOutside(false);
    popDialog.setCancelable(true);
    popDialog.show();

    popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
        @Override
        public void onCancel() {
            if (aitalkTime != null) {
                aitalkTime.cancel();
            }
            popDialog.dismiss();
            removeDialogID();
        }
    });
    voice_wakeup_know.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (aitalkTime != null) {
                aitalkTime.cancel();
            }
            popDialog.dismiss();
            removeDialogID();
        }
    });
}

/**
 * 二维码弹窗，参数为字符串资源id
 */
public void showOneButtonDialog(int id, int title, int btn) {
    // QR-code style notice whose arguments are string resource IDs: id is the content, title the
    // title and btn the button. It always uses the OneButtonDialog size, and exceptions are caught
    // and dropped.
    try {
        if (popDialog == null) {
            popDialog = new AOADialog((MainActivity) mContext, R.style.MyDialog);
        }
        View view = LayoutInflater.from((MainActivity) mContext).inflate(R.layout.layout_qrcode_dialog, null);
        dialogType = DialogType.OneButtonDialog;
        setDialogSize(view);
        TextView textTile = (TextView) view.findViewById(R.id.qrcode_dialog_title);
        textTile.setText(title);
        TextView content = (TextView) view.findViewById(R.id.qrcode_dialog_content);
        content.setText(id);
        TextView okTv = (TextView) view.findViewById(R.id.btn_ok);
        okTv.setText(btn);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialog.dismiss();

                dialogType = DialogType.NONE;
                removeDialogID();
            }
        });

        popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
            @Override
            public void onCancel() {
                popDialog.dismiss();
                dialogType = DialogType.NONE;
                removeDialogID();
            }
        });
        popDialog.setCanceledOnTouchOutside(false);
        popDialog.setCancelable(true);
        popDialog.show();
    } catch (Exception e) {

    }

}

	/* ***********************APP权限管理************************** */


	/**
	 * 权限提示弹窗
	 * @param message
	 * @param listener
	 */
	public void showPermissionDialog(final int id, String message, final OnDialogListener listener) {

    // Replaces whatever is showing with a non-cancelable permission dialog. The replaced dialog's
    // ID stays queued, and the buttons call refreshDialog to bring it back. The message is split
    // into at most four rows. For example, "A!--permission--!B" fills two rows and hides rows
    // three and four.
    String title = checkTitle(id);
    String cancleStr = checkCancelText(id);

    if (popDialog != null) {
        if (popDialog.isShowing()) {
            popDialog.dismiss();
        }
    }

    try {
        if (popDialog == null) {
				popDialog = new AOADialog(mContext, R.style.MyDialog);
        }
        dialogType = DialogType.NavDialog;
        View view = LayoutInflater.from(mContext).inflate(R.layout.confirm_dialog_permission, null);
        setDialogSize(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.nav_title);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ArrayList<TextView> tvList = new ArrayList<>();
        tvList.add((TextView) view.findViewById(R.id.tv_desc));
        tvList.add((TextView) view.findViewById(R.id.tv_desc_two));
        tvList.add((TextView) view.findViewById(R.id.tv_desc_three));
        tvList.add((TextView) view.findViewById(R.id.tv_desc_four));

        //每段权限说明显示在一行，最多四行
			String[] messages = message.split(PERMISSION_SPLIT);
			// Pieces past the fourth are dropped. With more than four pieces the hiding loop below
			// does not run.
			for (int i = 0; i < messages.length; i++) {
            if (i > 3) {
                break;
            }
            TextView textView = tvList.get(i);
            String msg = messages[i];
            textView.setText(msg);
        }
        //隐藏多余的行
			for (int i = messages.length; i < tvList.size(); i++) {
            tvList.get(i).setVisibility(View.GONE);
        }
        final TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setText(cancleStr);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialog.dismiss();
                isShowPermissionDialog = false;
                dialogType = DialogType.NONE;
                if (listener != null) {
                    listener.onCancel();
                }
                refreshDialog();
            }
        });
        final TextView btn_ok = (TextView) view.findViewById(R.id.btn_ok);
			btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setText(res.getString(R.string.dialog_to_set));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialog.dismiss();
                Configs.isShowRequestPermissionDialog = false;
                isShowPermissionDialog = false;
                dialogType = DialogType.NONE;
                // The OK button refreshes the queue before calling listener.onOk. The cancel paths
                // call the listener first and refresh afterwards.
                refreshDialog();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });

			popDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
            @Override
            public void onCancel() {
                popDialog.dismiss();
                Configs.isShowRequestPermissionDialog = false;
                isShowPermissionDialog = false;
                dialogType = DialogType.NONE;
                if (listener != null) {
                    listener.onCancel();
                }
                refreshDialog();
            }
        });
        popDialog.setCanceledOnTouchOutside(false);
        popDialog.setCancelable(false);
			popDialog.show();
        // Both flags are set only after show() returns without an exception.
        Configs.isShowRequestPermissionDialog = true;
        isShowPermissionDialog = true;
    } catch (Exception e) {

    }
}

	/**
	 * True from a successful showPermissionDialog until one of its close paths or
	 * dismissPermissionDialog runs.
	 */
	public boolean isShowPermissionDialog() {
        return isShowPermissionDialog;
    }


	/**
	 * tip:有权限更新后需要关闭弹窗
	 */
	public void dismissPermissionDialog() {
    // Acts only while the permission dialog is up. It nulls popDialog so the next show builds a
    // new dialog, and then calls removeDialogID. That call cannot bring up the next dialog,
    // because popDialog is now null.
    if (popDialog != null) {
        if (isShowPermissionDialog) {
            popDialog.dismiss();
					popDialog = null;
            isShowPermissionDialog = false;
            removeDialogID();
            Configs.isShowRequestPermissionDialog = false;
        }
    }
}

	/**
	 * Only id 106 gets a title. For every other id the title is empty and showPermissionDialog
	 * hides the title row.
	 */
	private String checkTitle(int id) {
    return id != 106 ? "" : res.getString(R.string.str_permission_tips);
}

	/**
	 * id 106 uses the cancel string and every other id uses dialog_cancle.
	 */
	private String checkCancelText(int id) {
    return id != 106 ? res.getString(R.string.dialog_cancle) : res.getString(R.string.cancel);
}

}
