/*
 * Runs the app's self-update cycle. It asks the update service for the newest release at most once
 * per time window, parses the reply into a shared static UpdateVersionBean, and then does one of
 * three things: offers to install an APK already on external storage, or starts, resumes or stops
 * a tracked download, depending on network type and foreground state. Download progress, pauses,
 * failures and completion go to one system notification and, as Messages with Bundles, to a client
 * Messenger. One process-wide instance holds the state. Flags such as isDownloading, isManual and
 * isShowInstallDialog gate re-entry and repeated dialogs. The reply JSON, last check time,
 * download record id and a pending delete path persist in the "update_info" preferences. Callers
 * set mClientMessenger and the foreground flag, then call checkUpdate, checkUpdateHelpPage or
 * onNetTypeChange.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.fvwcrs.android.launcher.R;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.meldeza.launcher.common.provider.SearchProvider;
import com.ellaza.meldeza.launcher.common.service.DownloadService;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.StringUtil;
import com.ellaza.meldeza.launcher.models.bean.DownloadInfo;
import com.ellaza.meldeza.launcher.models.bean.UpdateVersionBean;
import com.ellaza.meldeza.launcher.models.bean.VersionBean;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	/**
	 * Download queue obtained from DownloadService; used to add, resume, stop and remove the
	 * update's record.
	 */
	private DownloadManager downloadManager;

	private Context mContext;
	/**
	 * Set true when a transfer is started or reports progress, and false on stop, failure or
	 * success; checkUpdate and resumeDownload use it to avoid starting a second transfer.
	 */
	private boolean isDownloading = false;
	/**
	 * Set by the caller; most dialogs and every progress notification are produced only while this
	 * is true.
	 */
	private boolean isForeground = false;
	/**
	 * Record of the update's current download, either found in the manager's list by the stored id
	 * or freshly added.
	 */
	private DownloadInfo downloadInfo;
	/**
	 * Local APK path: the external storage directory plus the fixed download folder plus the last
	 * segment of apk_path. showDialog passes it to the client as "path".
	 */
	private String mSavePath;
	private static final String SP_NAME_UPDATE = "update_info";
	private static final String LAUNCHER_UPDATE_TIME = "currentTime";
	private static final String LAUNCHER_JSON_INFO = "launcher_json_info";
	private static final String LAUNCHER_HAS_NEW_VERSION = "phone_has_new_version";
	private static final String LAUNCHER_INFO_ID = "update_info_id";
	/**
	 * Preference key holding an APK path queued for deletion by clearLocalApk.
	 */
	private static final String DELETE_PATH = "tobedelpath";
	/**
	 * Together with isManual, decides whether progress, failure and completion are shown to the
	 * user.
	 */
	public boolean isMobileDownload = false;
	public boolean isClickAfter = false;
	private static UpdateManager instance;
	/**
	 * Counts finished downloads whose MD5 did not match; from the second mismatch onward, a
	 * visible download gives up instead of retrying.
	 */
	private int checkTimes = 0;
	/**
	 * Static and replaced by every resolveUpdateVersion call on non-empty text, so it always
	 * reflects the most recently parsed reply.
	 */
	private static UpdateVersionBean updateVersionBean;
	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;
	public Messenger mClientMessenger;
	/**
	 * Two decimal places for the megabyte figures in notification titles.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Total size in MB; stays -1 until the first onLoading call computes it, and is then kept.
	 */
	private double mTotalSize = -1;
	private String mTotalSizeStr = "";
	private String mNotificationTitle = "";
	/**
	 * Last computed percent, reused by the failure, pause and completion titles.
	 */
	private int mNotificationPercent;
	/**
	 * Set by the help-page check; lets the install dialog reappear and makes outcomes and errors
	 * reach the client as messages. Cleared after success or after giving up.
	 */
	public boolean isManual = false;
	/**
	 * Limits automatic checks to one install dialog; manual checks bypass it.
	 */
	public boolean isShowInstallDialog = false;

	public static interface OnShowUpdateListener {
		/** 点击了确定按钮 */
		void onPositive();

		/** 点击了取消按钮 */
		void onNegative();
	}

	private UpdateManager(Context context) {

		// The context is retained for the life of the singleton and used for preferences,
		// resources and package lookups.
		mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		downloadManager = DownloadService.getDownloadManager(mContext);
	}

	/**
	 * Double-checked lock; only the first caller's context is used, and later arguments are
	 * ignored.
	 */
	public static UpdateManager getInstance(Context context) {

		if (instance == null) {
			synchronized (UpdateManager.class) {
				if (instance == null) {
					instance = new UpdateManager(context);
				}
			}
		}
		return instance;

	}

	public void setIsForeground(boolean isForeground) {
		this.isForeground = isForeground;
	}

	public boolean getIsForeground() {
		return isForeground;
	}

	/**
	 * Time string from StringUtil; isOver24Hour compares the current time against it.
	 */
	private void setLastCheckTime() {
		String time = StringUtil.getCurrentTime();
		putString(mContext, LAUNCHER_UPDATE_TIME, time);
	}

	private String getLastCheckTime() {
		return getString(mContext, LAUNCHER_UPDATE_TIME, null);
	}

	private void saveUpdateJson(String json) {
		putString(mContext, LAUNCHER_JSON_INFO, json);
	}

	/**
	 * An empty default means no cached reply, which resolveUpdateVersion turns into null.
	 */
	private String getUpdateJson() {
		return getString(mContext, LAUNCHER_JSON_INFO, "");
	}

	private void setUpdateInfoId(long id) {
		putLong(mContext, LAUNCHER_INFO_ID, id);
	}

	/**
	 * -1 means no tracked download; onSuccess writes -1 back once a verified file is in place.
	 */
	private long getUpdateInfoId() {
		return getLong(mContext, LAUNCHER_INFO_ID, -1);
	}

	private static void setPhoneHasNewVersion(Context context, boolean isSet) {
		putBoolean(context, LAUNCHER_HAS_NEW_VERSION, isSet);
	}

	public static boolean getPhoneHasNewVersion(Context context) {
		return getBoolean(context, LAUNCHER_HAS_NEW_VERSION, false);
	}

	/**
	 * Requires free space of at least 1.5 times the reported size in MB. For example, size "20"
	 * gives 20 × 1.5 × 1024 × 1024 = 31,457,280 bytes; with less space, a what-3 message with the
	 * no-storage text is sent and false is returned. With no parsed bean, the check passes.
	 */
	public boolean checkStorage() {
		if (updateVersionBean != null
				&& CommonUtil.getAvailableSpack() < (long) (Double
						.parseDouble(updateVersionBean.getSize())
						* 1.5 * 1024 * 1024)) {
			Bundle bundle = new Bundle();
			bundle.putString("desc",
					mContext.getString(R.string.toast_no_storage));
			sendMessage(3, -1, -1, bundle);
			return false;
		}
		return true;
	}

	/**
	 * 定时检测更新
	 */
	public void checkUpdate() {
		if (isDownloading) {
			return;
		}
		// Refreshes the static bean from the cached reply, so the branches below use the last
		// known release without a network query.
		resolveUpdateVersion(getUpdateJson());
		// Once the window has passed, every later decision is made in updateProviderListener when
		// the reply arrives.
		if (isOver24Hour()) {
			// 已到达检测时间
			connectService();
		} else {
			// 尚未到检测时间
			if (isForeground) {
				// hasLocalApk also re-parses the cache and sets mSavePath, which showDialog
				// forwards.
				if (hasLocalApk()) {
					// 有最新版本，弹出对话框
					if (!isShowInstallDialog || isManual) {
						isShowInstallDialog = true;
						showDialog(1,
								updateVersionBean.getUpdate_desc(),
								updateVersionBean.getVersion_name());
					}
				} else {
					// Resumes only on network type 1 and only when a record with the stored id
					// exists; otherwise nothing happens until the next call.
					DownloadInfo info = getDownloadInfo();
					if (info != null
							&& CommonUtil.getNetWorkType(mContext) == 1) {
						// 开始或恢复下载
						downloadInfo = info;
						resumeDownload();
					}
				}
			} else {
				DownloadInfo info = getDownloadInfo();
				if (info != null
						&& CommonUtil.getNetWorkType(mContext) == 1) {
					downloadInfo = info;
					resumeDownload();
				}
			}
		}
	}

	/**
	 * True while a manual check is waiting for a reply; blocks duplicate requests and is cleared
	 * first thing in the callback.
	 */
	private boolean isServiceResponse = false;

	/**
	 * 帮助页手动检测更新
	 */
	public void checkUpdateHelpPage() {
		if (isServiceResponse) {
			return;
		}
		isServiceResponse = true;
		isManual = true;
		connectService();
	}
	/**
	 * Handles the reply to connectService. Result 0 with a bean is parsed from getReason. Status
	 * 200 caches the reply and moves toward install or download; status 206 clears the new-version
	 * flag; other statuses and failed requests only log and, when manual, send an error message.
	 */
	private OnProviderListener updateProviderListener = new OnProviderListener() {

		@Override
		public void onProviderResponse(int cmdBackType, int result,
						ProviderResult resultBean) {
			// Cleared before any branch, so a failed or malformed reply still allows another
			// manual check.
			isServiceResponse = false;
			if (result == 0 && resultBean != null) {
				// Recorded for every successful response, including 206, so any answered check
				// restarts the waiting window.
				setLastCheckTime();
				String message = resultBean.getReason();
				VersionBean versionBean = resolveUpdateVersion(message);
				if (versionBean != null) {
					if (versionBean.getStatus() == 200) {
						// Only status-200 replies are cached; checkUpdate and hasLocalApk read
						// this cache later.
						saveUpdateJson(message);
						setPhoneHasNewVersion(mContext, true);
						if (hasLocalApk()) {
							// 有最新版本，弹出对话框
							if (isForeground) {
								if (!isShowInstallDialog || isManual) {
									isShowInstallDialog = true;
									showDialog(1,
											updateVersionBean.getUpdate_desc(),
											updateVersionBean.getVersion_name());
								}
							}
						} else {
							int networkType = CommonUtil
									.getNetWorkType(mContext);
							// A manual check during a running transfer only shows dialog 3 and
							// leaves the transfer untouched.
							if (isDownloading && isManual) {
								showDialog(3,
										updateVersionBean.getUpdate_desc(),
										updateVersionBean.getVersion_name());
								return;
							}
							// An existing record is resumed on network type 1, or stopped on type
							// 2 with dialog 2 offered in the foreground.
							DownloadInfo info = getDownloadInfo();
							if (info != null) {
								downloadInfo = info;
								// 恢复下载
								if (networkType == 1) {
									resumeDownload();
									if (isManual) {
										showDialog(
												3,
												updateVersionBean.getUpdate_desc(),
												updateVersionBean.getVersion_name());
									}
								} else if (networkType == 2) {
									stopDownload();
									if (isForeground) {
										showDialog(
												2,
												updateVersionBean.getUpdate_desc(),
												updateVersionBean.getVersion_name());
									}
								}
							} else {
								// With no record, type 1 starts a download with a callback. Type 2
								// in the foreground only registers the record through
								// addDownloadInfo and offers dialog 2.
								if (networkType == 1) {
									// 开始下载
									serviceDownloadApk();
									if (isManual) {
										showDialog(
												3,
												updateVersionBean.getUpdate_desc(),
												updateVersionBean.getVersion_name());
									}
								} else if (networkType == 2
										&& isForeground) {
									addDownloadInfo();
									showDialog(
											2,
											updateVersionBean.getUpdate_desc(),
											updateVersionBean.getVersion_name());
								}
							}
						}
					} else if (versionBean.getStatus() == 206) {
						LogManager.e("update", resultBean.getReason());
						setPhoneHasNewVersion(mContext, false);
						if (isManual) {
							Bundle bundle = new Bundle();
							bundle.putString("desc",
									mContext.getString(R.string.toast_latest));
							sendMessage(3, -1, -1,
									bundle);
						}
					} else {
						LogManager.e("update", resultBean.getReason());
						if (isManual) {
							Bundle bundle = new Bundle();
							bundle.putString("desc",
									mContext.getString(R.string.toast_check_error));
							sendMessage(3, -1, -1,
									bundle);
						}
					}
				}
			} else {
				// Covers non-zero results and a null bean; the reason is logged only when a bean
				// exists.
				if (resultBean != null) {
					LogManager.e("update", resultBean.getReason());
				}
				if (isManual) {
					Bundle bundle = new Bundle();
					bundle.putString("desc",
							mContext.getString(R.string.toast_check_error));
					sendMessage(3, -1, -1, bundle);
				}
			}
		}

		@Override
		public void onReadResponse(int requestCode, int len) {
		}
	};
	
	/**
	 * 连接服务器,检测更新
	 */
	private void connectService() {
		// Sends the package name, the installed versionCode (0 if the lookup fails), "0" and the
		// SDK level, all as strings; the reply arrives in updateProviderListener.
		SearchProvider provider = new SearchProvider(mContext);
		String packageName = mContext.getPackageName();
		int versionCode = 0;
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version_os = Build.VERSION.SDK_INT + "";
		provider.setOnProviderListener(updateProviderListener);
		provider.checkUpdate(packageName, versionCode + "", "0",
				version_os);
	}

	/**
	 * 清除安装包缓存
	 * 
	 * @param delPath
	 *            待删除路径
	 * @param isDel
	 *            true：删除， false：设置待删除路径
	 */
	public void clearLocalApk(String delPath, boolean isDel) {
		// Works in two phases. A call with isDel false remembers a path. A later call with true
		// deletes that file only if its APK version is not above the installed one, then clears
		// the new-version flag, the pending path and the cached reply. For example, 12 against
		// installed 12 deletes the file; 13 keeps it.
		if (isDel) {
			String path = getString(mContext, DELETE_PATH, "");
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists() && CommonUtil.getApkVersion(mContext, path) <= CommonUtil.getVersionCode(mContext)) {
					file.delete();
					setPhoneHasNewVersion(mContext, false);
					putString(mContext, DELETE_PATH, "");
					saveUpdateJson("");
				}
			}
		} else {
			putString(mContext, DELETE_PATH, delPath);
		}
	}

	private void addDownloadInfo() {
		// Deletes any stale file at the target, then registers a record without a callback. The
		// returned record's id is persisted so getDownloadInfo can find it later.
		String apkName = updateVersionBean.getApk_path().substring(
				updateVersionBean.getApk_path().lastIndexOf("/") + 1);
		mSavePath = Environment.getExternalStorageDirectory() + "/mapbar/download/" + apkName;
		try {
			File file = new File(mSavePath);
			if (file.exists()) {
				file.delete();
			}
			downloadInfo = new DownloadInfo();
			downloadInfo = downloadManager.addNewDownload(downloadInfo,
					updateVersionBean.getApk_path(), apkName, mSavePath, true,
					false);
			setUpdateInfoId(downloadInfo.getId());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动下载程序
	 */
	private void serviceDownloadApk() {
		// Same path derivation as addDownloadInfo: an apk_path ending in "/app-2.apk" yields
		// "app-2.apk", and one without "/" is used whole, because lastIndexOf returns -1. The
		// callback passed here routes progress and the result back into this class.
		String apkName = updateVersionBean.getApk_path().substring(
				updateVersionBean.getApk_path().lastIndexOf("/") + 1);
		mSavePath = Environment.getExternalStorageDirectory() + "/mapbar/download/" + apkName;

		try {
			File file = new File(mSavePath);
			if (file.exists()) {
				file.delete();
			}
			downloadInfo = new DownloadInfo();
			downloadManager.addNewDownload(downloadInfo,
					updateVersionBean.getApk_path(), apkName, mSavePath, true,
					false, new DownloadRequestCallBack());
			setUpdateInfoId(downloadInfo.getId());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tolerates null; DbException is printed and swallowed.
	 */
	private void removeDownloadInfo(DownloadInfo downloadInfo) {
		try {
			if (downloadInfo != null) {
				downloadManager.removeDownload(downloadInfo);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * versionCode read from the archive file itself; -1 if the file cannot be parsed as a package.
	 */
	private int getApkVersion(String apkPath) {
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		int version = -1;
		if (packageInfo != null) {
			version = packageInfo.versionCode;
		}
		return version;
	}

	/**
	 * -1 means leave arg1 or arg2 at their default, so -1 itself cannot be sent as a value.
	 * Without a registered messenger, the message is dropped.
	 */
	public void sendMessage(int what, int arg1, int arg2, Bundle bundle) {
		if (mClientMessenger == null) {
			return;
		}
		Message msg = Message.obtain();
		msg.what = what;
		if (arg1 != -1) {
			msg.arg1 = arg1;
		}
		if (arg2 != -1) {
			msg.arg2 = arg2;
		}
		if (bundle != null) {
			msg.setData(bundle);
		}
		try {
			mClientMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for empty text; otherwise always returns a VersionBean. The static bean is
	 * replaced before parsing, so a malformed reply leaves a fresh bean with only the fields read
	 * before the error. Each key is copied only if present and non-null.
	 */
	private static VersionBean resolveUpdateVersion(String message) {

		if (!TextUtils.isEmpty(message)) {
			VersionBean versionBean = new VersionBean();
			updateVersionBean = new UpdateVersionBean();
			try {
				JSONObject parentObj = new JSONObject(message);
				if (!parentObj.isNull("status")) {
					versionBean.setStatus(parentObj.getInt("status"));
				}
				if (!parentObj.isNull("msg")) {
					versionBean.setMsg(parentObj.getString("msg"));
				}
				if (!parentObj.isNull("data")) {
					JSONObject subObj = parentObj.getJSONObject("data");
					if (subObj != null) {
						if (!subObj.isNull("name")) {
							updateVersionBean.setName(subObj.getString("name"));
						}
						if (!subObj.isNull("developer")) {
							updateVersionBean.setDeveloper(subObj
									.getString("developer"));
						}
						if (!subObj.isNull("update_time")) {
							updateVersionBean.setUpdate_time(subObj
									.getString("update_time"));
						}
						if (!subObj.isNull("md5")) {
							updateVersionBean.setMd5(subObj.getString("md5"));
						}
						if (!subObj.isNull("size")) {
							updateVersionBean.setSize(subObj.getString("size"));
						}
						if (!subObj.isNull("version_no")) {
							updateVersionBean.setVersion_no(subObj
									.getString("version_no"));
						}
						if (!subObj.isNull("version_name")) {
							updateVersionBean.setVersion_name(subObj
									.getString("version_name"));
						}
						if (!subObj.isNull("package_name")) {
							updateVersionBean.setPackage_name(subObj
									.getString("package_name"));
						}
						if (!subObj.isNull("apk_path")) {
							updateVersionBean.setApk_path(subObj
									.getString("apk_path"));
						}
						if (!subObj.isNull("icon_path")) {
							updateVersionBean.setIcon_path(subObj
									.getString("icon_path"));
						}
						if (!subObj.isNull("image_path")) {
							updateVersionBean.setImage_path(subObj
									.getString("image_path"));
						}
						if (!subObj.isNull("language_type")) {
							updateVersionBean.setLanguage_type(subObj
									.getInt("language_type"));
						}
						if (!subObj.isNull("description")) {
							updateVersionBean.setDescription(subObj
									.getString("description"));
						}
						if (!subObj.isNull("brief_desc")) {
							updateVersionBean.setBrief_desc(subObj
									.getString("brief_desc"));
						}
						if (!subObj.isNull("update_desc")) {
							updateVersionBean.setUpdate_desc(subObj
									.getString("update_desc"));
						}
						// The nested bean is attached only when a "data" object is present.
						versionBean.setUpdateVersionBean(updateVersionBean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return versionBean;
		}
		return null;
	}

	/**
	 * Each start or resume gets its own instance, but all of them read and write the outer class's
	 * shared fields.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		@Override
		public void onFailure(HttpException err, String errMsg) {
			// Network type 0 gives the "已暂停" suffix; any other type gives "下载失败". With 20.00 MB
			// total at 45%, the title starts "9.00MB / 20.00MB".
			isDownloading = false;
			int networkType = CommonUtil.getNetWorkType(mContext);
			if (isForeground && (isMobileDownload || isManual)) {
				if (networkType == 0) {
					mNotificationTitle = df.format(mTotalSize
							* mNotificationPercent / 100)
							+ "MB"
							+ " / " + mTotalSizeStr + "MB 已暂停";
				} else {
					mNotificationTitle = df.format(mTotalSize
							* mNotificationPercent / 100)
							+ "MB"
							+ " / " + mTotalSizeStr + "MB 下载失败";
				}
				setNotification(mNotificationTitle, mNotificationPercent, true);
				sendMessage(1, 0, -1, null);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {

			isDownloading = false;
			// The finished file must exist and match the reply's MD5. On a match, the record is
			// removed and the stored id reset, so later checks rely on hasLocalApk instead.
			File file = new File(downloadInfo.getFileSavePath());
			if (file.exists() && CommonUtil.verifyFileMD5(file, updateVersionBean.getMd5())) {
				removeDownloadInfo(downloadInfo);
				setUpdateInfoId(-1);
				if (isForeground) {
					if (!isShowInstallDialog || isManual) {
						isShowInstallDialog = true;
						showDialog(1,
								updateVersionBean.getUpdate_desc(),
								updateVersionBean.getVersion_name());
					}
					if (isMobileDownload || isManual) {
						mNotificationTitle = df.format(mTotalSize
								* mNotificationPercent / 100)
								+ "MB"
								+ " / " + mTotalSizeStr + "MB 下载完成";
						setNotification(mNotificationTitle,
								mNotificationPercent, false);
						Bundle bundle = new Bundle();
						bundle.putString("showLoading", mNotificationTitle
								+ " 已完成100%");
						bundle.putInt("percent", mNotificationPercent);
						sendMessage(1, 1,
								-1, bundle);
					}
				}
				isManual = false;
			} else {
				// On a mismatch, the bad file is deleted and the download restarted;
				// resumeDownload proceeds because isDownloading was cleared above.
				checkTimes++;
				file.delete();
				if (checkTimes >= 2 && (isMobileDownload || isManual)) {
					isManual = false;
					Bundle bundle = new Bundle();
					bundle.putString("desc", mContext
							.getString(R.string.toast_download_err));
					sendMessage(3, -1, -1,
							bundle);
					sendMessage(1, 0,
							-1, null);
					return;
				}
				// 重新下载
				resumeDownload();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			isDownloading = true;
			if (isForeground && (isMobileDownload || isManual)) {
				// The percent is truncated. For total 50,000,000 and current 12,500,000: 25%, size
				// 47.68 MB, and the title "11.92MB / 47.68MB 下载中".
				mNotificationPercent = (int) (current / (double) total * 100);
				// The size is computed only on the first progress callback and then reused for
				// every later title.
				if (mTotalSize <= 0) {
					mTotalSize = (double) total / 1024 / 1024;
					mTotalSizeStr = mTotalSizeStr.isEmpty() ? df
							.format(mTotalSize) : mTotalSizeStr;
				}
				mNotificationTitle = df.format(mTotalSize
						* mNotificationPercent / 100)
						+ "MB"
						+ " / "
						+ mTotalSizeStr + "MB 下载中";
				setNotification(mNotificationTitle, mNotificationPercent, true);
				Bundle bundle = new Bundle();
				bundle.putString("showLoading", mNotificationTitle + " 已完成"
						+ mNotificationPercent + "%");
				bundle.putInt("percent", mNotificationPercent);
				sendMessage(1, 1, -1,
						bundle);
			}
		}
	}

	/**
	 * 恢复下载
	 */
	public void resumeDownload() {
		if (isDownloading) {
			return;
		}
		// Set before the record check so concurrent triggers see a transfer as started.
		isDownloading = true;
		if (downloadInfo != null) {
			try {
				downloadManager.resumeDownload(downloadInfo,
						new DownloadRequestCallBack());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止下载
	 */
	private void stopDownload() {
		isDownloading = false;
		if (downloadManager != null && downloadInfo != null) {
			try {
				downloadManager.stopDownload(downloadInfo);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param desc
	 *            更新信息
	 * @param version
	 *            最新版本号
	 * @param type
	 *            对话框类型
	 */
	private void showDialog(int type, String desc, String version) {

		// Sent as what 0; "path" is whatever mSavePath was last set to by hasLocalApk or a
		// download setup.
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("desc", desc);
		bundle.putString("version", version);
		bundle.putString("path", mSavePath);
		sendMessage(0, -1, -1, bundle);
	}

	/**
	 * 是否超过24小时
	 */
	private boolean isOver24Hour() {
		String currentTime = StringUtil.getCurrentTime();
		String lastTime = getLastCheckTime();
		// When no check has been recorded, a null last time is passed to StringUtil.comPareDate.
		boolean isOver24Hour = StringUtil.comPareDate(currentTime, lastTime);
		return isOver24Hour;
	}

	/**
	 * 本地是否有最新版本安装包
	 */
	private boolean hasLocalApk() {

		String status = Environment.getExternalStorageState();
		// Requires mounted storage and a cached reply. The file must exist, match the MD5, and
		// have a versionCode at least the version CommonUtil reports for apk_path.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			String json = getUpdateJson();
			if (TextUtils.isEmpty(json)) {
				return false;
			}

			resolveUpdateVersion(json);
			if (updateVersionBean != null) {
				String apkName = updateVersionBean.getApk_path().substring(
						updateVersionBean.getApk_path().lastIndexOf("/") + 1);
				mSavePath = Environment.getExternalStorageDirectory() +"/mapbar/download/" + apkName;
				File file = new File(mSavePath);
				if (file.exists()
						&& CommonUtil.verifyFileMD5(file, updateVersionBean.getMd5())
						&& CommonUtil.getApkVersion(mContext,
								updateVersionBean.getApk_path()) <= getApkVersion(mSavePath)) {
					return true;
				}
			}
		}
		return false;
	}

	private DownloadInfo getDownloadInfo() {

		// Linear scan by index; returns the first record whose id equals the stored id, or null.
		int count = downloadManager.getDownloadInfoListCount();

		long infoId = getUpdateInfoId();
		{
			for (int i = 0; i < count; i++) {
				DownloadInfo newInfo = downloadManager.getDownloadInfo(i);
				if (newInfo.getId() == infoId) {
					return newInfo;
				}
			}
		}
		return null;
	}

	// ==========================notification部分===================================
	private void setNotification(String title, int progress, boolean isOngoing) {
		// The builder is created once and reused. Notification id 100 makes every update replace
		// the same entry; setDefaults(0) adds no sound or vibration.
		if (mBuilder == null) {
			mBuilder = new Notification.Builder(mContext
					.getApplicationContext());
			Bitmap icon = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.ic_launcher);
			mBuilder.setLargeIcon(icon);
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setDefaults(0);
			mBuilder.setAutoCancel(true);
		}
		// Callers pass true while a transfer runs or fails and false on completion or pause.
		mBuilder.setOngoing(isOngoing);
		mBuilder.setProgress(100, progress, false);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText("已完成" + progress + "%");

		Notification systemNotification = mBuilder.build();
		mNotificationManager.notify(100, systemNotification);
	}

	/**
	 * 网络状态发生变化
	 * 
	 * @param hasNetWork
	 *            true：打开网络
	 */
	public void onNetTypeChange(boolean hasNetWork) {
		// During a transfer, only losing the network matters. In the foreground, isClickAfter
		// pauses and marks the title, and isMobileDownload alone keeps the transfer running.
		// Otherwise the transfer stops and dialog 4 (manual) or 2 is offered. In the background,
		// it simply stops.
		if (isDownloading) {
			if (!hasNetWork) {
				if (isForeground) {
					// 用户允许在2g下载或用户点击了立即更新
					if (isMobileDownload || isClickAfter) {
						if (isClickAfter) {
							// 立即更新在流量下暂停后显示进度
							stopDownload();
							if (mNotificationTitle.contains("下载中")) {
								mNotificationTitle = mNotificationTitle
										.replace("下载中", "已暂停");
								setNotification(mNotificationTitle,
										mNotificationPercent, false);
								sendMessage(
										1,
										0, -1, null);
							}
						}
						return;
					}
					stopDownload();
					if (mNotificationTitle.contains("下载中")) {
						mNotificationTitle = mNotificationTitle.replace("下载中",
								"已暂停");
						setNotification(mNotificationTitle,
								mNotificationPercent, false);
						sendMessage(1, 0,
								-1, null);
					}
					if (isManual) {
						showDialog(4,
								updateVersionBean.getUpdate_desc(),
								updateVersionBean.getVersion_name());
					} else {
						showDialog(2,
								updateVersionBean.getUpdate_desc(),
								updateVersionBean.getVersion_name());
					}
				} else {
					stopDownload();
				}
				return;
			}
			return;
		}
		// While idle, an elapsed window triggers a full check first.
		if (isOver24Hour()) {
			checkUpdate();
			return;
		}
		// An installable APK already present gets at most one install dialog, whatever the value
		// of isManual.
		if (hasLocalApk()) {
			if (isForeground) {
				if (!isShowInstallDialog) {
					isShowInstallDialog = true;
					showDialog(1,
							updateVersionBean.getUpdate_desc(),
							updateVersionBean.getVersion_name());
				}
			}
			return;
		}
		// With a network, the tracked record is resumed. Without one, the foreground resumes only
		// if mobile download is allowed; otherwise it stops and offers a dialog unless
		// isClickAfter is set.
		if (hasNetWork) {
			if (downloadInfo == null) {
				DownloadInfo info = getDownloadInfo();
				if (info == null) {
					return;
				}
				downloadInfo = info;
			}
			resumeDownload();
		} else {
			if (isForeground) {
				if (downloadInfo == null) {
					DownloadInfo info = getDownloadInfo();
					if (info == null) {
						return;
					}
					downloadInfo = info;
				}
				if (isMobileDownload) {
					resumeDownload();
				} else {
					stopDownload();
					if (!isClickAfter) {
						if (isManual) {
							showDialog(4,
									updateVersionBean.getUpdate_desc(),
									updateVersionBean.getVersion_name());
						} else {
							showDialog(2,
									updateVersionBean.getUpdate_desc(),
									updateVersionBean.getVersion_name());
						}
					}
				}
			} else {
				stopDownload();
			}
		}
	}

	private static void putString(Context context, String key, String value) {
		// Mode 0 is private; commit writes synchronously before returning.
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private static String getString(Context context, String key,
			String defValue) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
		return sp.getString(key, defValue);
	}

	private static void putLong(Context context, String key, long value) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	private static long getLong(Context context, String key, long defValue) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
		return sp.getLong(key, defValue);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	private static boolean getBoolean(Context context, String key,
			boolean defValue) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME_UPDATE, 0);
		return sp.getBoolean(key, defValue);
	}
}
