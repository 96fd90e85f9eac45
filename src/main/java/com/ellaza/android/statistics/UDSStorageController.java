package com.ellaza.android.statistics;

import android.content.Context;

import com.autoai.wedata.kittx.uds.model.UDSInitInfo;

/**
 * 统计控制类
 *
 */
public final class UDSStorageController extends UdsStorageController {

	private TaskExecutor threadHelper = TaskExecutor.getInstance();
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            事件回调接口
	 */
	public UDSStorageController(Context context, ControllerListener listener) {
		super(context, listener);
	}

	@Override
	public final void start(final int appMode) {
		
		super.start(appMode);
		if(threadHelper==null){
			threadHelper = TaskExecutor.getInstance();
		}
	}

	@Override
	public final void stop() {
		
		super.stop();
	}

	@Override
	public final AppInfo getAppInfo() {
		
		return super.getAppInfo();
	}

	@Override
	public final void addExtension(final Object extensionData) {
		// The work runs on the shared TaskExecutor rather than on the caller's thread.
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				UDSStorageController.super.addExtension(extensionData);
			}
		});
	}

	@Override
	public final void saveInitInfo(final UDSInitInfo initInfo) {
		TaskExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				UDSStorageController.super.saveInitInfo(initInfo);
			}
		});
	}
	
	
	
	/**
	 * 增加崩溃信息
	 * 
	 * @param info5 错误信息
	 */
	public final void addErrData(ExceptionInfo info5) {
		if (DebugLog.isEnabled()) 
			DebugLog.error("UDSStorageController", "addErrData2-mUDSExceptionInfo=" + info5);
		// Missing app and user ids fall back to the last recorded ones before the session id is
		// looked up.
		if (info5 != null) {
			String appId = info5.appId;
			String userId = info5.userId;

			// 当appid为空时，使用最后一次记录的appid
			if (CommonUtils.isEmpty(appId)) {
				info5.appId = lastAppId;
			}
			// 当userid为空时，进行赋值
			if (CommonUtils.isEmpty(userId)) {
				info5.userId = lastUserId;
			}

			// This runs on the caller's thread; willExitProtectData follows whether or not adding
			// the error succeeded.
			if (adapterController != null) {
				String sessionId = super.getSessionId(info5.appId);
				if (DebugLog.isEnabled()) {
					DebugLog.error("UDSStorageController", "addErrData2-sessionID=" + sessionId);
				}

				boolean b = adapterController.addErrorData(info5, sessionId);
				if (DebugLog.isEnabled()) {
					DebugLog.error("UDSStorageController", "addErrData2-b=" + b);
				}

				// statisticsJni is used without a null check here.
				adapterController.statisticsJni.willExitProtectData();
			}
		}
	}

	
}
