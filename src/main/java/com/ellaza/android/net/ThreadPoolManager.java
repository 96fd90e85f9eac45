/*
 * Provides one process-wide task pool that does not refuse work. execute hands tasks to a
 * ThreadPoolExecutor with 3 core threads, 8 maximum threads and a 500-slot queue. Once both are
 * full, the reject handler parks tasks in the unbounded pendingTasks queue. A single-thread
 * scheduler runs drainTask every second to move parked tasks back. execute replaces the executor
 * if it has been shut down.
 */
package com.ellaza.android.net;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** 线程池管理 */
public final class ThreadPoolManager {

	private static ThreadPoolManager instance = new ThreadPoolManager();

	private String tag = "ThreadPoolManager";

	public ThreadPoolExecutor executor;
	public ScheduledExecutorService scheduledExecutor;
	public final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();
	private final RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
		@Override
		public void rejectedExecution(final Runnable r, final ThreadPoolExecutor executor) {
			pendingTasks.offer(r);
		}
	};
	/**
	 * Resubmits at most one parked task per tick, so a backlog of 10 needs at least 10 ticks. If
	 * the pool is still full, the task is rejected again and goes to the tail of pendingTasks.
	 */
	private final Runnable drainTask = new Runnable() {
		public void run() {
			if (!pendingTasks.isEmpty()) {
				executor.execute(pendingTasks.poll());
			}
		}
	};
	private final ScheduledExecutorService scheduler;
	private ScheduledFuture<?> drainFuture;

	private ThreadPoolManager() {
		scheduler = Executors.newScheduledThreadPool(1);
		drainFuture = scheduler.scheduleAtFixedRate(drainTask, 0, 1000, TimeUnit.MILLISECONDS);
		executor = new ThreadPoolExecutor(3, 8, 5000, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(500),
				rejectHandler);
		scheduledExecutor = Executors.newScheduledThreadPool(5);
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	private void prestartThreads() {
		if(executor.isShutdown()){
			if (!executor.prestartCoreThread()) {
				int startCount = executor.prestartAllCoreThreads();
				if (NetLog.isEnabled()) {
					NetLog.log(tag, "prepare startThread=" + startCount);
				}
			}
		}
	}

	// 任务队列，用RejectedExecutionHandler处理
	public void execute(Runnable task) {
		if (NetLog.isEnabled()) {
			NetLog.log(tag, "addExecuteTask=" + task);
		}
		// Exceptions, including the NullPointerException that ThreadPoolExecutor throws for a null
		// task, are logged when NetLog is enabled and otherwise dropped.
		try {
			recreateExecutorIfShutdown();
			executor.execute(task);
		} catch (Exception e) {
			if (NetLog.isEnabled()) {
				NetLog.logError(tag, "addExecuteTask--err:", e);
			}
		}
	}

	/**
	 * 线程池关闭之后，重新创建
	 */
	private void recreateExecutorIfShutdown() {
		if (executor.isShutdown()) {
			executor = new ThreadPoolExecutor(3, 8, 5000, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(500),
					rejectHandler);
			prestartThreads();
		}
	}

}
