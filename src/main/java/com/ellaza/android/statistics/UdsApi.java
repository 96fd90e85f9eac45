/*
 * Singleton front end of the statistics SDK; each public method forwards to the matching method of
 * UdsApiBase, which does the work through its dispatch controller. addEvent2 forwards to addEvent
 * under a different name, and addExtension narrows the base's Object parameter to ExtensionInfo.
 */
package com.ellaza.android.statistics;

import android.content.Context;

import com.autoai.wedata.kittx.uds.model.UDSInitInfo;

public final class UdsApi extends UdsApiBase {

    private static UdsApi instance;

    private UdsApi(Context context) {
        super(context);
    }

    /**
     * The instance is created on the first call only, so the context passed then is the one the
     * SDK keeps. Contexts passed on later calls are ignored.
     */
    public static UdsApi getInstance(Context context) {
        if (instance == null) {
            instance = new UdsApi(context);
        }
        return instance;
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    @Override
    public final void setListener(UdsListener listener) {
        super.setListener(listener);
    }

    /**
     * 启动SDK，初始化信息
     *
     * @param udsInfo 初始化信息
     */
    @Override
    public final void start(UDSInitInfo udsInfo) {
        // The base submits the initialisation as a background task, so the SDK may not be ready
        // when this returns.
        super.start(udsInfo);

    }

    /**
     * 停止SDK
     */
    @Override
    public final void stop() {
        super.stop();

    }

    /**
     * 添加事件
     *
     * @param info {@link UdsEvent}
     */
    public final void addEvent2(UdsEvent info) {
        // The event is validated and either queued or reported as a failure through the listener
        // path in the base.
        super.addEvent(info);
    }

    /**
     * 设置参数
     *
     * @param gpsData 参数实体类
     */
    @Override
    public final void setConfig(GpsData gpsData) {
        super.setConfig(gpsData);
    }

    /**
     * 添加扩展属性
     *
     * @param extensionInfo 扩展属性
     */
    public final void addExtension(ExtensionInfo extensionInfo) {
        // A typed version of the base's addExtension(Object), so callers of this class can only
        // pass ExtensionInfo.
        super.addExtension(extensionInfo);
    }

    /**
     * 设置调试模式
     *
     * @param isDebugMode 是否时调试模式
     */
    @Override
    public final void setDebugMode(boolean isDebugMode) {
        super.setDebugMode(isDebugMode);
    }

    /**
     * 设置上传服务器Host, 设置后上传到指定服务器
     *
     * @param url 上传服务器host
     */
    @Override
    public final void setUploadHost(String url) {
        super.setUploadHost(url);
    }

    /**
     * 获取版本号
     */
    @Override
    public final String getVersion() {
        // The base returns a fixed version string while its dispatch controller is set, and an
        // empty string otherwise.
        return super.getVersion();
    }

    /**
     * 添加crash信息
     */
    @Override
    public final void addCrashInfo(CrashData crashInfo) {
        // The crash record is dropped when the SDK has not finished starting.
        super.addCrashInfo(crashInfo);
    }

    /**
     * 添加自定义事件
     */
    @Override
    public final boolean addCustomEvent(String eventId, String type) {
        // The result is false when the base rejects the ids or has no storage controller, and true
        // once the task is submitted.
        return super.addCustomEvent(eventId, type);
    }
}
