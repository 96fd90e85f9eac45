/*
 * Runs one text-to-speech synthesis at a time through HciCloudTts, either on the shared thread
 * pool or on the caller's thread, and reports progress to an ITtsHandler. Both start paths store
 * the configs and text under the object's lock and then run the same worker. The worker optionally
 * initializes the engine, opens a session, synthesizes through a callback that forwards audio
 * chunks, and in a finally block tears down and calls onFinish with a state code. A non-null
 * future marks a run in progress, and the worker clears it at the end, so a new start is refused
 * until then.
 */
package com.velvalia.hcicloudsdk.common.tts;

import com.velvalia.hcicloudsdk.api.tts.HciCloudTts;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.ThreadPool;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class TtsSynth {

    static final String TAG = TtsSynth.class.getSimpleName();

    final ITtsHandler handler;
    /**
     * When null, the worker skips both engine init and release, so the caller manages the engine's
     * lifetime.
     */
    String initConfig = null;
    String sessionConfig = null;
    String text = null;

    /**
     * Set by cancel or cancelAsync and polled by the synthesis callback on each audio chunk.
     */
    boolean cancelled = false;
    Future<?> future = null;
    /**
     * Lets cancel detect that it is being called from the worker thread itself, for example from
     * inside a handler callback, where waiting on the future would never return.
     */
    long runnerThreadId = 0;

    public TtsSynth(ITtsHandler handler) {
        this.handler = handler;
    }
    
    private Runnable worker = new Runnable() {

        // 0 = success, 1 = cancelled, 2 = error, 3 = exception
        int state = -1;

        @Override
        public void run() {
            runnerThreadId = Thread.currentThread().getId();

            // The same worker object is reused for every run, so the state left by the previous
            // run must be reset.
            state = -1;

            int err;
            Session session = new Session();

            try {
                handler.onStart(TtsSynth.this);

                if (initConfig != null) {
                    err = HciCloudTts.hciTtsInit(initConfig);
                    if (err != 0) {
                        // Clearing both configs makes the finally block skip the session stop and
                        // the release for an engine that never initialized.
                        initConfig = null;
                        sessionConfig = null;
                        CloudLog.e(TAG, "初始化失败 code = " + err);
                        handler.onError(TtsSynth.this, "TTS 初始化", err);
                        state = 2;
                        return;
                    }
                }

                if (sessionConfig != null) {
                    err = HciCloudTts.hciTtsSessionStart(sessionConfig, session);
                    if (err != 0) {
                        // Only sessionConfig is cleared, so the finally block still releases an
                        // engine that initialized successfully.
                        sessionConfig = null;
                        CloudLog.e(TAG, "会话启动失败 code = " + err );
                        handler.onError(TtsSynth.this, "TTS 会话启动", err);
                        state = 2;
                        return;
                    }
                }

                err = HciCloudTts.hciTtsSynth(session, text, sessionConfig, new ITtsCallback() {
                    @Override
                    public int onOutputDataBuffer(byte[] data, int len, String userData) {
                        handler.onResult(TtsSynth.this, data, len);
                        // A non-zero return asks the engine to stop delivering data once
                        // cancellation has been requested.
                        return cancelled ? 1 : 0;
                    }
                });

                if (err != 0) {
                    CloudLog.e(TAG, "合成失败 code = " + err);
                    handler.onError(TtsSynth.this, "TTS 合成", err);
                    state = 2;
                } else {
                    // A synthesis that was cancelled and still returned 0 reports state 1 rather
                    // than success.
                    state = cancelled ? 1 : 0;
                }

            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                CloudLog.e(TAG, "合成异常: " + sw.toString());
                handler.onException(TtsSynth.this, e);
                state = 3;
            } finally {
                if (sessionConfig != null) {
                    err = HciCloudTts.hciTtsSessionStop(session);
                    if (err != 0) {
                        // A teardown failure overrides any earlier state, including 0 or 3, with
                        // 2.
                        state = 2;
                        handler.onError(TtsSynth.this, "TTS 会话结束", err);
                    }
                }

                if (initConfig != null) {
                    err = HciCloudTts.hciTtsRelease();
                    if (err != 0) {
                        state = 2;
                        handler.onError(TtsSynth.this, "TTS 反初始化", err);
                    }
                }

                handler.onFinish(TtsSynth.this, state);
                
                // Clearing future under the lock is what allows the next start, and lets a waiting
                // cancel see a finished run.
                synchronized (TtsSynth.this) {
                    runnerThreadId = 0;
                    future = null;
                }
            }
        }
    };

    public final void startAsync(String text, String config) {
        startAsync(text, config, null);
    }

    public final void startAsync(String text, String config, String initConfig) {
        if (text == null)
            throw new NullPointerException("text");

        if (config == null)
            throw new NullPointerException("config");

        // Checking and setting future under one lock keeps two concurrent starts from both
        // submitting the worker.
        synchronized (this) {
            if (future != null) {
                throw new IllegalStateException();
            }

            this.initConfig = initConfig;
            this.sessionConfig = config;
            this.text = text;

            cancelled = false;

            future = ThreadPool.pool.submit(worker);
        }
    }

    public final void start(String text, String config) {
        start(text, config, null);
    }

    public final void start(String text, String config, String initConfig) {
        FutureTask ft;
        synchronized (this) {
            if (future != null) {
                throw new IllegalStateException();
            }

            this.initConfig = initConfig;
            this.sessionConfig = config;
            this.text = text;

            cancelled = false;

            ft = new FutureTask(worker, 0);

            future = ft;
        }

        // The worker runs on the calling thread outside the lock, so handler callbacks do not hold
        // it, and cancel from another thread can wait on ft.
        ft.run();
    }

    public final boolean cancel() {
        Future<?> f;
        synchronized (this) {
            f = future;
            if (f == null)
                return true;

            cancelled = true;

            // Returns false without waiting, because the run cannot finish while its own thread
            // blocks here.
            if (runnerThreadId == Thread.currentThread().getId()) {
                return false;
            }
        }

        // An interrupted get is retried, so cancel keeps waiting until the run ends or fails.
        while (f != null) {
            try {
                f.get();
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
                break;
            }
        }

        return true;
    }

    /**
     * Only raises the flag and returns at once, without waiting for the run to stop.
     */
    public final synchronized void cancelAsync() {
        if (future != null && !cancelled) {
            cancelled = true;
        }
    }

    public final boolean isRunning() {
        return future != null;
    }
}
