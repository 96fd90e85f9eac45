/*
 * Wraps Android runtime permission requests for one AppActivity behind a process-wide singleton,
 * and reports each outcome to a listener registered under a request code. requestPermissions
 * stores the listener in an insertion-ordered map. On Android 6.0 and up, if any permission is
 * still missing, it asks the system; otherwise it calls onPermissionGranted at once.
 * onRequestPermissionsResult later removes the listener, rechecks which permissions are still
 * missing and calls the granted or denied callback. For a denial it builds a text from a title
 * chosen by request code plus one description per missing permission, each joined by a fixed
 * marker. The map, the activity and its Resources are shared by all calls, so a result must come
 * back to this same instance with the code used to request it.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.control.AppActivity;
import com.ellaza.meldeza.launcher.common.util.LogManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 权限处理管理类
 */
@SuppressLint("InlinedApi")
public class XPermissionManager {
	/**
	 * Shared instance handed out by getInstance; clear() sets it back to null so the next
	 * getInstance call builds a fresh one.
	 */
	private static XPermissionManager xPermissionManager;
	
	/**
	 * Aliases of the platform permission strings, so callers can pass these constants to
	 * requestPermissions and checkPermission; PERMISSION_BTADDRESS_TEXT holds the coarse location
	 * permission.
	 */
	public static final String PERMISSION_RECORD_AUDIO_TEXT = Manifest.permission.RECORD_AUDIO;
	public static final String PERMISSION_CALL_PHONE_TEXT = Manifest.permission.CALL_PHONE;
	public static final String PERMISSION_ACCESS_FINE_LOCATION_TEXT = Manifest.permission.ACCESS_FINE_LOCATION;
	public static final String PERMISSION_READ_PHONE_STATE_TEXT = Manifest.permission.READ_PHONE_STATE;
	public static final String PERMISSION_READ_CONTACTS_TEXT = Manifest.permission.READ_CONTACTS;
	public static final String PERMISSION_BTADDRESS_TEXT = Manifest.permission.ACCESS_COARSE_LOCATION;
	public static final String PERMISSION_READ_CALL_LOG_TEXT = Manifest.permission.READ_CALL_LOG;
	public static final String PERMISSION_WRITE_EXTERNAL_STORAGE_TEXT = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	public static final String PERMISSION_READ_EXTERNAL_STORAGE_TEXT = Manifest.permission.READ_EXTERNAL_STORAGE;
	public static final String PERMISSION_CAMERA_TEXT = Manifest.permission.CAMERA;
	public static final String PERMISSION_WRITE_SETTINGS_TEXT = Manifest.permission.WRITE_SETTINGS;
	
	/**
	 * Request codes to pass to requestPermissions; getPermissionContent supplies a title only for
	 * codes 101 to 108, and any other code gives a denial text with no title.
	 */
	public static final int PERMISSION_AUTHORIZE_TITLE = 102;//存储权限
	public static final int PERMISSION_PHONE_TITLE = 103;//拨打电话权限
	public static final int PERMISSION_RECORD_TITLE = 104;//录音权限
	public static final int PERMISSION_CAMERA_TITLE = 105;//相机权限
	public static final int PERMISSION_PHONE_STATE_TITLE=106;//拨打电话状态权限
	
	/**
	 * Activity that every permission check and request goes through; it is set once, in the
	 * constructor.
	 */
	private AppActivity mActivity;
	/**
	 * Resources of that activity, used to load the title and description strings for denial texts.
	 */
	private final Resources res;
	/**
	 * Pending listeners keyed by request code, in the order first put; a second request with the
	 * same code replaces the earlier listener, and an entry leaves the map once its listener is
	 * told the result.
	 */
	private LinkedHashMap<Integer, OnPermissionListener> mPermissionListeners;
	
	/**
	 * Created with no explicit Looper, so it binds to the Looper of the thread that constructs the
	 * manager, and that thread must have one.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    break;
            }
        }
    };
    
	/**
     * 当前使用的权限
     *
     * @return 第一个请求码，没有则返回 -1
     */
    public int getCurrentRequestCode() {
        // LinkedHashMap keeps insertion order, so the first key is the oldest request still
        // pending; with 103 then 105 pending this returns 103, and once 103's result has been
        // handled it returns 105.
        Set<Integer> integers = mPermissionListeners.keySet();
        if (integers.size() > 0) {
            for (int code : integers) {
                return code;//取第一个
            }
        }
        // An empty map means no request is waiting for a result.
        return -1;
    }
    
	/**
	 * Private, so instances come only from getInstance; the listener map starts empty.
	 */
	private XPermissionManager(AppActivity activity) {
		this.mActivity = activity;
		this.res = this.mActivity.getResources();
		mPermissionListeners = new LinkedHashMap<>();
		
	}

    public static XPermissionManager getInstance(AppActivity activity) {
        // A later call that passes a different activity still gets the instance bound to the first
        // activity, until clear() is called.
        if (xPermissionManager == null) {
            synchronized (XPermissionManager.class) {
                xPermissionManager = new XPermissionManager(activity);
            }
        }
        return xPermissionManager;
    }
	
	/*=========================权限申请处理统一逻辑结构===========================================*/

	/**
	 * 权限申请
	 *
	 * @param context
	 * @param permissions 需要申请的权限
	 * @param requestCode 权限申请码
	 */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionsAgain(@NonNull Context context, @NonNull String[] permissions, @NonNull int requestCode) {

        // Only an Activity can start a permission request, so any other context is rejected before
        // a message is sent or a request is made.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be an BaseActivity");
        }
        //没有被永久拒绝
        if (!hasAlwaysDeniedPermission(permissions)) {
            // Message 2 is posted only when none of the permissions is in the "don't ask again"
            // state, that is, when the system is expected to show its dialog.
            handler.sendEmptyMessage(2);
        }
        ((Activity) context).requestPermissions(permissions, requestCode);
    }

	/**
	 *
	 * @param requestCode 标志请求权限时传入的整型值，用以判断是哪个权限在回调。一般会定义一些静态常量
	 * @param permissions 请求的权限
	 * @param listener 申请权限后的回调
	 */
	public void requestPermissions(@NonNull int requestCode, @NonNull String[] permissions, OnPermissionListener listener) {
		//记录一下申请的回调
		mPermissionListeners.put(requestCode, listener);
		//有未授予的权限且版本不低于6.0时申请
		if (getDeniedPermissions(permissions).length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The full array is passed, not just the missing entries; the outcome arrives later
            // through onRequestPermissionsResult with this same request code.
            requestPermissionsAgain(mActivity,permissions,requestCode);
            //显示提示文本
		    mPermissionListeners.get(requestCode).onShowTips(requestCode, true);
        } else {//已全部授予或小于6.0
			// Below 6.0, or when every permission is already granted, the listener is removed and
			// told at once, so no result is awaited and onShowTips is not called for this code.
			if (mPermissionListeners.containsKey(requestCode)) {
				mPermissionListeners.remove(requestCode).onPermissionGranted();
			}
		}
	}
	
	/**
	 * 权限申请结果处理
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {

		// The system delivers empty arrays when a request is interrupted; here the listener stays
		// registered and only the tips are hidden, so a later result for this code can still reach
		// it.
		if(permissions == null || permissions.length == 0) {
			if (mPermissionListeners.containsKey(requestCode)) {
				mPermissionListeners.get(requestCode).onShowTips(requestCode,false);
			}
			return;
		}
		
		if (mPermissionListeners.containsKey(requestCode)) {
			// Removed before the callbacks run, so a listener that starts a new request with the
			// same code from inside its callback keeps that new registration.
			OnPermissionListener listener = mPermissionListeners.remove(requestCode);
			//得到还没开启的权限
			String[] deniedPermissions = getDeniedPermissions(permissions);
			//得到未开启权限
			if (deniedPermissions.length > 0) {
				// Denial is decided by rechecking the current permission state, not by reading
				// grantResults; the third argument is the text that
				// permissionTransformationContent builds from the denied permissions and this
				// request code.
				listener.onPermissionDenied(deniedPermissions, hasAlwaysDeniedPermission(permissions),
						 permissionTransformationContent(deniedPermissions, requestCode));
                // In both branches the tips are hidden only after the granted or denied callback
                // has run.
                listener.onShowTips(requestCode,false);
			} else {
				listener.onPermissionGranted();
                listener.onShowTips(requestCode,false);
			}
		}
	}
	
	/**
	 * 获取被拒绝的权限内容
	 * 
	 * @param permissions
	 * @return
	 */
	private String[] getDeniedPermissions(@NonNull String[] permissions) {
		// Keeps the input order and holds only the permissions the platform reports as denied; an
		// empty input gives an empty array.
		List<String> deniedPermissions = new ArrayList<>();
		for (String permission : permissions) {
			int result = ContextCompat.checkSelfPermission(mActivity, permission);
			// Logs every check at error level through LogManager, whatever the result.
			LogManager.e("permissions","checkSelfPermission:"+permission+",result: "+result);
			// 用户未授予该权限
			if (result == PackageManager.PERMISSION_DENIED) {
				deniedPermissions.add(permission);
			}
		}
		return deniedPermissions.toArray(new String[deniedPermissions.size()]);
	}
	
	/**
	 * 检查是否有未授予且不会再弹出授权对话框的权限（如用户勾选了“不再提示”）
	 * true：存在这样的权限；false：不存在
	 * 
	 * @param permissions
	 * @return
	 */
	private boolean hasAlwaysDeniedPermission(@NonNull String... permissions) {
		// Below API 23 permissions are granted at install time, so none can be permanently
		// refused.
		if (Build.VERSION.SDK_INT < 23) {
			return false;
		}
		
		for (String permission : permissions) {
			if (!checkPermissions(new String[] { permission })) {
				// A missing permission for which the system offers no rationale counts as refused
				// with "don't ask again"; the first one found ends the scan with true.
				if (!mActivity.shouldShowRequestPermissionRationale(permission)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 打开设置权限界面
	 */
	public void openSettingsPage() {
		// FLAG_ACTIVITY_NEW_TASK lets the settings screen start as its own task.
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 9) {
			// On API 9 and up, opens the system app-details screen for this package, where the
			// user can switch permissions on.
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			// Older releases open the settings app's details activity directly, with the package
			// name passed as an extra.
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", mActivity.getPackageName());
		}
		mActivity.startActivity(localIntent);
	}

	public void clear() {
		// Drops the shared instance and the pending listeners; the next getInstance call creates a
		// new manager with an empty map, while this object's map stays null from here on.
		xPermissionManager = null;
		mPermissionListeners = null;
	}
	/*========================权限申请统一回调==================================================*/
	public interface OnPermissionListener {
		/**
		 * 权限通过后的回调方法
		 */
		public void onPermissionGranted();
		
		/**
		 * 权限拒绝后的回调方法
		 * 
		 * @param permissions
		 * @param isRemember
		 *            true：以后不再弹出时，才需要重新向弹出提示框
		 */
		public void onPermissionDenied(String[] permissions, boolean isRemember,String content);
		/**
		 * 是否显示提示文本
		 */
		public void onShowTips(int requesCode,boolean isShowTips);
	}

	/*=========================获取不同权限申请的提示内容========================================*/
	
	/**
	 * 拼接模型信息 Permission Content
	 * @return
	 */
	private String permissionTransformationContent(String[] permissions,int requesCode) {
		// Starts with the title for the request code, or with an empty string for codes outside
		// 101 to 108.
		String requesCodeContent = getPermissionContent(requesCode);
		StringBuffer str=new StringBuffer(requesCodeContent);
		// Rechecks each permission, so one granted in the meantime adds nothing; each one still
		// missing adds the marker and then its description. Permissions with no case, such as
		// external storage read, coarse location or write settings, add nothing. For example, code
		// 104 with CAMERA and READ_EXTERNAL_STORAGE missing gives the code-104 title, the marker,
		// then the camera description.
		for (String code : permissions) {
			if (!checkPermission(code)) {//没有权限
                switch (code) {
                    case Manifest.permission.RECORD_AUDIO:
                        str.append("!--permission--!");
                        str.append(res.getString(R.string.str_pop_permission_audio_content));
                        break;
                    case Manifest.permission.CALL_PHONE:
                        str.append("!--permission--!");
                        str.append(res.getString(R.string.str_pop_permission_call_phone_content));
                        break;
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        str.append("!--permission--!");
                        str.append(res.getString(R.string.str_pop_permission_location_content));
                        break;
                    case Manifest.permission.READ_PHONE_STATE:
                        str.append("!--permission--!");
                        str.append(res.getString(R.string.str_pop_permission_phone_state_content));
                        break;
                    case Manifest.permission.READ_CONTACTS:
                        str.append("!--permission--!");
                        str.append(res.getString(R.string.str_pop_permission_contacts_content));
                        break;
                    case Manifest.permission.READ_CALL_LOG:
                        str.append("!--permission--!");
                        str.append(res.getString(R.string.str_pop_permission_call_log_content));
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        str.append("!--permission--!");
                        str.append(res.getString(R.string.str_pop_permission_authorize_content));
                        break;
                    case Manifest.permission.CAMERA:
                        str.append("!--permission--!");
                        str.append(res.getString(R.string.str_pop_permission_camera_content));
                        break;
                }
            }
		}
		return	str.toString();
	}

	/**
	 * 获取模块 Permission Title
	 *
	 * @param requesCode
	 * @return
	 */
	@Nullable
	private String getPermissionContent(int requesCode) {
		// Returned unchanged for any code not listed below, so the result is an empty string
		// rather than null.
		String content = "";
		switch (requesCode) {
		// Codes 103 and 108 both load the call-phone title.
		case 101: {
			content = res.getString(R.string.str_pop_permission_authorize_title);
		}
			break;
		case 102: {
			content = res.getString(R.string.str_pop_permission_audio_title);
		}
			break;
		case 103:
			content = res.getString(R.string.str_pop_permission_call_phone_title);
			break;
		case 104: {
			content = res.getString(R.string.str_pop_permission_camera_title);
		}
			break;
		case 105: {
			content = res.getString(R.string.str_pop_permission_location_title);
		}
			break;
		case 106: {
			content = res.getString(R.string.str_pop_permission_call_log_title);
		}
			break;
		case 107: {
			content = res.getString(R.string.str_pop_permission_contacts_title);
		}
			break;
		case 108: {
			content = res.getString(R.string.str_pop_permission_call_phone_title);
		}
			break;
		default:
			break;
		}
		return content;
	}
	
	/**
	 * 检查权限
	 * 
	 * @param permission
	 * @return
	 */
	public boolean checkPermission(String permission) {
		// True only for PERMISSION_GRANTED; unlike checkPermissions, it does not look at the API
		// level.
		return (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * 检查权限数组
	 *
	 * @param permissions
	 * @return
	 */
	public boolean checkPermissions(String[] permissions) {
        // True when nothing is denied or the device is below API 23; for example, one missing
        // permission on API 28 gives false.
        return !(getDeniedPermissions(permissions).length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

	/**
	 * 获取未获取的权限数组
	 *
	 * @param permissions
	 * @return 返回需要申请的权限数组
	 */
	public String[] getPermissions(String[] permissions) {
        // Returns null rather than an empty array when nothing needs requesting or the device is
        // below API 23, so callers must check for null.
        String[] deniedPermissions= getDeniedPermissions(permissions);
        if(deniedPermissions.length>0&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return deniedPermissions;
        }else{
            return null;
        }

	}
}
