/*
 * Obtains a license for the app, checks it, and reports the result to an ActivationListener. The
 * message handler at the end calls License first and accepts a stored license file that
 * verifyLicense passes. Otherwise initLicense tries the license bundled in assets. After that, in
 * mode 1 with a network, it posts an HTTP request and starts a 15-second timeout. A response goes
 * through saveLicense to the license file and is checked again by checkExistingLicense. The state
 * and errCode fields are shared by all these steps, and verifyLicense overwrites both each time it
 * runs.
 */
package com.meldeza.android.welink.muapi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.license.License;
import com.ellaza.license.LicenseRightNew;
import com.ellaza.tool.MBDecrypt;
import com.meldeza.android.welink.control.ActivationConfig;
import com.meldeza.android.welink.control.GlobalConfig;
import com.meldeza.android.welink.control.HeartbeatMessage;
import com.meldeza.android.welink.control.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LicenseActivator {
	// 授权返回
	private static final int STATE_ERROR = 0;
	private static final int STATE_OK = 1;
	/**
	 * Return values of checkExistingLicense; STATUS_INVALID is the one it returns when the stored
	 * license verifies, and STATUS_ANOTHER_DEVICE is also used as an errCode by verifyLicense.
	 */
	private static final int STATUS_EMPTY_LICENSE = 1;
	private static final int STATUS_INVALID = 2;
	private static final int STATUS_NO_LICENSE = 3;
	private static final int STATUS_ANOTHER_DEVICE = 4; // 另一设备的授权
	
	
	/**
	 * Values held in errCode and passed to updateState; only ERROR_NO_ERROR together with STATE_OK
	 * counts as activated.
	 */
	private static final int ERROR_NO_ERROR = 0;
	private static final int ERROR_TIME_OUT = 1;
	private static final int ERROR_SERVER_FAIL = 2;
	private static final int ERROR_LICENSE_FILE = 4;
	private static final int ERROR_NETWORK = 5;
	
	private Context context;
	private ActivationListener listener;
	private ActivationConfig config;
	
	private String licenseUrl = "http://203.0.113.10:8082/getEncryptedAuthsV2.do?platform=android&mac=";
	
	/**
	 * Only mode 1 lets initLicense go to the network; any other value reports the current state
	 * and errCode without a request.
	 */
	private int mode = 1;
	private int state = STATE_ERROR;
	private int errCode = ERROR_TIME_OUT;
	private int extra = 0;
	private String message = "";
	/**
	 * Text sent as the message of updateState: a server code mapped by saveLicense, or the HTTP
	 * status as text, and empty when errCode is ERROR_SERVER_FAIL.
	 */
	private String errorCode = "";
	
	
	private boolean loaded = false;
	
	private String pendingKey = "";
	
	
	private String appTag = "welink";
	
	public LicenseActivator(Context context, ActivationListener listener) {
		this.context = context;
		this.listener = listener;
		this.config = ActivationConfig.getInstance(context);
		
		// These two flags link the 15-second timeout in initLicense to the HTTP callback in
		// requestLicense.
		this.responded = false;
		this.ignoreResponse = false;
	}
	
	@SuppressWarnings("unused")
	protected void setMode(int mode) {
		this.mode = mode;
	}
	
	
	protected void reset() {
		state = STATE_ERROR;
		errCode = ERROR_TIME_OUT;
	}
	
	protected void clearState() {
		state = STATE_ERROR;
		errCode = ERROR_TIME_OUT;
	}
	
	/**
	 * When the SD card is usable the path uses the config's SD card license dir, else the external
	 * data path plus the license dir; both end in the config's file name.
	 */
	private String getLicenseFilePath() {
		if (Utils.isSdCardUse()) {
			String path = Utils.isSdCardUse() ? this.config.getSdCardLicenseDir() : Utils.getExtDataPath(this.context) + this.config.getLicenseDir();
			return path + File.separator + this.config.getLicenseFileName();
		} else {
			return Utils.getExtDataPath(this.context) + this.config.getLicenseDir() + File.separator + this.config.getLicenseFileName();
		}
	}
	
	/**
	 * Callers here pass null, which string concatenation appends as the text null.
	 */
	private String buildRequestUrl(String imsi) {
		return this.config.getLicenseUrl() + imsi;
	}
	
	
	
	/**
	 * 从应用内加载授权记录并验证是否可以使用。
	 * */
	private boolean initFromAssets() {
		// The bundled license is copied into the app's files dir and checked with isUpdate false,
		// so the device branch in verifyLicense is skipped; any exception gives false.
		boolean resultFlag = false; // 是否验证通过
		try {
			String fullPath = this.context.getFilesDir() + File.separator + this.config.getAssetLicenseName();
			File licenseFile = new File(fullPath);
			if (licenseFile.exists() || !licenseFile.isFile()) {
				licenseFile.createNewFile();
				
				// 从assets中读取授权文件并写入本地
				InputStream is = this.context.getAssets().open(this.config.getAssetLicenseName());
				// The buffer is sized by available() and filled by a single read.
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				OutputStream os = new FileOutputStream(licenseFile);
				os.write(buffer);
				os.flush();
				is.close();
				os.close();
			}
            if (verifyLicense(MBDecrypt.load(fullPath), false)) {
				resultFlag = true;
			}
		} catch (Exception e) {
		}
		return resultFlag;
	}
	
	
	
	/**
	 * 检测是否存在授权文件。
	 * */
	private boolean hasLicenseFile() {
		String path = this.getLicenseFilePath();
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 验证授权记录是否可以使用授权服务。
	 * @param json 待验证的授权记录。
	 * @param isUpdate 是否为检查本地已保存的授权文件时调用
	 * @return boolean 授权记录验证结果
	 * */
	private boolean verifyLicense(String json, boolean isUpdate) {
		// These locals shadow the fields and are copied into them at the end, so every call,
		// passing or failing, replaces the shared state.
		boolean result = false;
		int state = STATE_ERROR;
		int errCode = ERROR_TIME_OUT;
		JSONObject jObject = null;
		try {
			jObject = new JSONObject(json);
			int end = jObject.getInt("auth_end");
			
			// 是否到期
			int date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(new Date()));
			
			
			String deviceId = jObject.getString("id");
			
			if (date >  end) {
				errCode = ERROR_SERVER_FAIL;
			}else{
				if(isUpdate && !(deviceId.equals(null))) {
					result =false;
					errCode = STATUS_ANOTHER_DEVICE;
				}else {
					result =true;
				}
			}
		} catch (Exception e) {
			
		}
		if (result) {
			try {
				// 读取授权的应用包名
				ArrayList<String> lAppPks = new ArrayList<String>();
				final JSONArray jArr = jObject.getJSONArray("auths");
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject jObj = jArr.optJSONObject(i);
					String appPk = jObj.getString("package_name").toString();
					lAppPks.add(appPk);
					
					appPk.equals(this.config.getPackageName());
				}
				// onLicenseVerified runs only if the whole auths array reads without error, but
				// state becomes STATE_OK either way once result is true.
				this.listener.onLicenseVerified();
			} catch (Exception e) {
				
			}
			state = STATE_OK;
			errCode = ERROR_NO_ERROR;
		}
		
		this.state = state;
		this.errCode = errCode;
		this.log("state=" + state + ",errCode=" + errCode);
		
		return result;
	}
	
	/**
	 * The listener hears onActivated(true) only for STATE_OK with ERROR_NO_ERROR, then gets a
	 * heartbeat activation message carrying the state, the error, the text and the screen size
	 * from GlobalConfig.
	 */
	final void updateState(int state, int errCode, String message, int extra) {
		this.state = state;
		this.errCode = errCode;
		this.extra = extra;
		this.message = message;
		
        if(state == STATE_OK && errCode == ERROR_NO_ERROR) {
            listener.onActivated(true);
        } else {
            listener.onActivated(false);
        }
		
        listener.sendMessage(HeartbeatMessage.createActivationMessage(listener.getContext(),
                state, 
                errCode, 
                true, 
                this.message,
                this.extra, GlobalConfig.phoneWidth, GlobalConfig.phoneHeight));
		
		
	}
	
	
	/**
	* @param	caseFlag 0 返回有效时更新状态，1 只更新本地数据
	* @Description: 将有效的加密的授权内容保存到本地
	* 			   保存授权码前，先删除旧的
	* */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private boolean saveLicense(String response, int caseFlag) {
		try {
			JSONObject jObject = new JSONObject(response);
			// Only code 200 stores the result string; any other code deletes the local file and
			// returns false.
			int code = jObject.getInt("code");
			if (code == 200) {
				// 保存授权码
				String result = jObject.getString("result");
				String savePath = getLicenseFilePath();
				File file = new File(savePath);
				File dir = file.getParentFile();
				if (!dir.exists() || !dir.isDirectory()) {
					dir.mkdirs();
				}
				dir.setWritable(true);
				dir.setReadable(true);
				
				// The old file is removed before MBDecrypt.save writes the new one, whose return
				// value becomes the result.
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				
				return MBDecrypt.save(savePath, result);
			} else {
				// 返回码不为200时，将本地授权文件删除。
				String savePath = getLicenseFilePath();
				File file = new File(savePath);
				if (file.exists() && file.isFile()) {
					file.delete();
				}
				if (caseFlag == 0) {
					// For example, code 5000 becomes L004, while an unmapped code such as 7001 is
					// sent as the text 7001.
					switch (code) {
						case 4000:
							errorCode = "L003";
							break;
						case 5000:
							errorCode = "L004";
							break;
						case 6000: 
							errorCode = "L005";
							break;
						default:
							errorCode = code+"";
							break;
					}
                    if (this.errCode == ERROR_SERVER_FAIL) {
                        errorCode = "";
                    }
					// The current state and errCode fields are reported unchanged, so the outcome
					// depends on what ran before.
					updateState(this.state, this.errCode, errorCode, 0);
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	
	
	private boolean responded = false;
	boolean ignoreResponse = false;
	/**
	* 获取授权信息
	* */
	private void requestLicense(String url, final int type) {
		MyHttpHandler handler = new MyHttpHandler(context);
		handler.setRequest(url, HttpHandler.HttpRequestType.POST);
		handler.setGzip(true);
		handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			@Override
			public void onResponse(int statusCode, String errorMsg,
					byte[] responseBody) {
				log("Net: "+statusCode+","+errorMsg);
                // When the timeout has already reported, this late response is dropped and the
                // flag flips back to false, so only one response is skipped.
                if(ignoreResponse) {
                    ignoreResponse = !ignoreResponse;
                    return;
                }
                
                responded = true;
                
                
				// A null body leaves an empty string, which JSONObject rejects, so saveLicense
				// returns false and nothing is reported.
				if (statusCode == 200) {
					String result = "";
					if (responseBody != null) {
						try {
							result = new String(responseBody, "utf-8");
						} catch (UnsupportedEncodingException e) {
						}
					}
					// A failed save returns here; for a non-200 server code with type 0,
					// saveLicense has already reported.
					if (!saveLicense(result, type)) {
						return;
					}
					String pendingFile = config.getSdCardLicenseDir() + File.separator + config.getLicenseFileName();
					File file = new File(pendingFile);
					if (!file.exists()) {
						return;
					}
					// Only a verified file reports success for type 0; type 1, the daily refresh,
					// reports nothing, and an empty file ends type 0 silently.
					if (checkExistingLicense() == STATUS_INVALID) {
						if(type == 0) {
							updateState(STATE_OK, ERROR_NO_ERROR, "", 0);
							return;
						}
					} else if(checkExistingLicense() == STATUS_EMPTY_LICENSE) {
                        if(type == 0) {
                            return;
                        }
                    }
				}
				// Reached for any non-200 HTTP status or a file that fails checks; for instance a
				// 500 status sends the text 500 unless errCode is ERROR_SERVER_FAIL.
				if(type == 0) {
					if (errCode == ERROR_SERVER_FAIL) {
						errorCode = "";
					} else {
						errorCode = statusCode+"";
					}
					updateState(state, errCode, errorCode, 0);
				}
			}
		});
		handler.execute();
	}
	
	public final void log(String message) {
		if (this.listener != null) {
			this.listener.onLog(message + "\n");
		}
	}
	
	
	/**
	 * 检测是否存在授权文件，并判断其是否有效。
	 * @return int  授权文件状态
	 * 			1: 存在授权文件，但内容为空
	 * 			2: 存在有效的授权文件
	 * 			3: 不存在授权文件，或者授权文件无效
	 * */
	private int checkExistingLicense() {
		// An empty or failing file is deleted, so a later hasLicenseFile returns false.
		if (hasLicenseFile()) {
			String path = getLicenseFilePath();
			String json = MBDecrypt.load(path);
			if (TextUtils.isEmpty(json)) {
				File file = new File(path);
				file.delete();
				file = null;
				return STATUS_EMPTY_LICENSE;
			}
			if (verifyLicense(json, true)) {
				return STATUS_INVALID;
			} else {
				File file = new File(path);
				file.delete();
				file = null;
				return STATUS_NO_LICENSE;
			}
		} else {
			return STATUS_NO_LICENSE;
		}
	}
	
	/**
	 * @Description: 每天更新授权文件
	 * */
	private void checkDailyUpdate() {
		// The license file's modification day stands for the last update; when it differs from
		// today and the network is up, a type 1 request refreshes the file without calling
		// updateState.
		log("Check license time.");
		String caseTag = "";
		if (hasLicenseFile()) {
			try {
				File file = new File(getLicenseFilePath());
				long lastModified = file.lastModified();
				Date time = new Date(lastModified);
				final SimpleDateFormat sdf = 
						new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
				String date = sdf.format(time);
				Date today = new Date();
				int todayDate = Integer.parseInt(sdf.format(today));
				int lastUpdateDate = Integer.parseInt(date);
				if (todayDate != lastUpdateDate) {
					if (Utils.isNetwork(context)) {
						String url = buildRequestUrl(null);
						caseTag +=  "每天更新:";
						log(caseTag + url);
						requestLicense(url, 1);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	
	/**
	 * Order: the bundled asset first, then the network in mode 1, else the current fields are
	 * reported.
	 */
	void initLicense() {
		if (initFromAssets()) {
			updateState(STATE_OK, ERROR_NO_ERROR, "", 0);
		} else if(this.mode == 1){
			// 检测网络链接，获得授权文件
			if (Utils.isNetwork(this.context)) {
				String url = buildRequestUrl(null);
				// 15秒内没有响应则按超时处理
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// The timeout reports L002 only if no response has arrived, and sets
						// ignoreResponse so the later response is skipped.
						if (!responded) {
				            ignoreResponse = true;
                            updateState(STATE_ERROR, ERROR_TIME_OUT, "L002", 0);
						}
					}
				}, 15000);
				requestLicense(url, 0);
			} else {
				// 无网络连接
				updateState(STATE_ERROR, ERROR_NETWORK, "", 0);
			}
		} else {
			updateState(this.state, this.errCode, "", 0);
		}
	}

    /**
     * Entry point driven by messages: a non-zero what goes straight to initLicense with
     * ERROR_LICENSE_FILE preset.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
			if (msg.what != 0) {
				log("activation succ 5.");
				state = STATE_ERROR;
				errCode = ERROR_LICENSE_FILE;
				initLicense();
				return;
			}
			

			log("activation succ 0.");
			
			LicenseRightNew rn = new LicenseRightNew();
			
			int ret = License.getRightNew(rn);
			// Success needs all three: getRightNew returning non-zero, autoActivateNew returning
			// true, and checkExistingLicense returning STATUS_INVALID; success also starts the
			// daily update check.
			if(ret != 0) {
				log("activation succ 1.");
				boolean retAct =  License.autoActivateNew();
				if(retAct) {
					log("activation succ 2.");
					if(checkExistingLicense() == STATUS_INVALID) {
						log("activation succ 3.");
						updateState(STATE_OK, ERROR_NO_ERROR, "", 0);
						checkDailyUpdate();
						License.cleanup();
						return;
					} 
				} 
			}

			log("activation succ 4.");
			
			License.cleanup();
			// These preset fields are what initLicense reports when mode is not 1 and the asset
			// license fails.
			state = STATE_ERROR;
			errCode = ERROR_LICENSE_FILE;
			initLicense();
        };
    };
}
