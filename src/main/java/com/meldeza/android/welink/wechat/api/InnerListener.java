/*
 * Wraps the app's OnWechatLifeListener so that callbacks from any thread reach it. Data and group
 * callbacks are delivered directly when the current thread is named "main", and otherwise posted
 * to the manager's Handler. Data callbacks are passed on only while the manager is started. Action
 * and device callbacks are forwarded straight away on the calling thread.
 */
package com.meldeza.android.welink.wechat.api;

class  InnerListener  implements OnWechatLifeListener {
    final OnWechatLifeListener appListener;
    private WechatManager m;

    InnerListener(WechatManager m, OnWechatLifeListener appListener) {
        this.m = m;
        this.appListener = appListener;
      }

    @Override
    public void onWeChatData(final int status, final Object data) {
        DebugLog.logWithTag(this.m.tag, "InnerListener() onWeChatData called status=" + status + " & isStart=" + this.m.started + "currentThreadName=" + Thread.currentThread().getName() + " & appListener=" + this.appListener);
        // Data arriving while the manager is stopped is logged and discarded.
        if(this.m.started) {
            // The main thread is detected by thread name only. Any other thread goes through the
            // manager's Handler.
            if(!Thread.currentThread().getName().equals("main")) {
                // The handler is null after WechatManager.destroy, and in that case the callback
                // is silently dropped.
                if(this.m.handler != null) {
                    this.m.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            appListener.onWeChatData(status, data);
                        }
                   });
                    return;
                }
            } else {
                this.appListener.onWeChatData(status, data);
            }
        }

    }

    @Override
    public boolean onWeChatAction(int actionType, Object message) {
        // Runs on whichever thread calls it, because the app's boolean answer has to be returned
        // synchronously.
        return this.appListener.onWeChatAction(actionType, message);
    }

    @Override
    public void onGroupResponse(final int status, final Object data, final String bindingType) {
    	DebugLog.logWithTag(this.m.tag, "InnerListener() onGroupResponse called status=" + status + " & isStart=" + this.m.started + "currentThreadName=" + Thread.currentThread().getName() + " & appListener=" + this.appListener);
        // Unlike onWeChatData, this is not gated on started, so group responses are delivered even
        // after stop.
        if(!Thread.currentThread().getName().equals("main")) {
            if(this.m.handler != null) {
                this.m.handler.post(new Runnable() {
                    @Override
                    public void run() {
                    	appListener.onGroupResponse(status, data, bindingType);
                    }
                });
            }
        } else {
            this.appListener.onGroupResponse(status, data, bindingType);
        }

    }

    @Override
    public void onDeviceResponse(int status, Object o) {
        DebugLog.logWithTag(this.m.tag, "InnerListener() onDeviceResponse called status=" + status + " & isStart=" + this.m.started + "currentThreadName=" + Thread.currentThread().getName() + " & appListener=" + this.appListener);
        // Delivered on the calling thread with no handler hop or started check.
        this.appListener.onDeviceResponse(status, o);
    }
}
