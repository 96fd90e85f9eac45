/*
 * Runs ControlTimerTask on the shared TaskDispatcher scheduler: the first run comes after 1 ms,
 * then one every 120000 ms (2 minutes). Each start adds one more periodic run to the list of
 * futures. stop cancels every run in that list and sets the stopped flag, which the timer and
 * handler can read through this controller.
 */
package com.ellaza.android.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class UdsControlController {
    long lastTime = 0L;
    boolean    enabled = true;
    /**
     * The handler runs on the main looper, so work it receives reaches the main thread.
     */
    Handler    handler = new ControlHandler(this, Looper.getMainLooper());
    UdsControlListener listener;
    boolean            stopped = false;
    Context context;
    private ScheduledExecutorService scheduler;
    private final List<ScheduledFuture<?>> scheduledFutures = new ArrayList<>();

    public UdsControlController(Context context, UdsControlListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start() {
        if (DebugLog.isEnabled()) {
            DebugLog.error("UDSControlController", "start --> ");
        }
        stopped = false;
        try {
            if (scheduler == null) {
                // The shared scheduler is fetched once and reused by later starts.
                scheduler = TaskDispatcher.getInstance().scheduler;
            }
            final ControlTimerTask scheduledTask = new ControlTimerTask(this);
            scheduledFutures.add(scheduler.scheduleAtFixedRate(scheduledTask,
                    1,
                    120000,
                    TimeUnit.MILLISECONDS));
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.error("UDSControlController", "startTimer, err=" + e);
            }
        }
    }

    public void stop() {
        this.stopped = true;
        if (scheduler != null) {
            // Only the tasks scheduled by this controller are cancelled; the shared
            // TaskDispatcher scheduler keeps running for its other users.
            for (ScheduledFuture<?> future : scheduledFutures) {
                // cancel(false) lets a run already in progress finish rather than interrupting it.
                future.cancel(false);
            }
            scheduledFutures.clear();
        }
    }
}
