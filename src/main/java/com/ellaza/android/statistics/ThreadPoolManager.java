/*
 * Provides a process-wide thread pool that keeps overflow tasks instead of dropping them. When the
 * executor rejects a task, the rejection handler puts it in a concurrent pending queue. A
 * single-threaded scheduler then moves one pending task per second back into the executor. The
 * singleton is built in a static field, so the scheduler and the executor exist from class
 * initialisation on.
 */
package com.ellaza.android.statistics;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPoolManager {

    public ThreadPoolExecutor executor;

    /**
     * Created eagerly when the class initialises, so getInstance needs no locking and never
     * returns null.
     */
    private static ThreadPoolManager instance = new ThreadPoolManager();
    public  String name = "ThreadPoolManager";
    /**
     * The executor calls this only when all 8 threads are busy and its 500-slot queue is full. The
     * pending queue has no bound, so overflow is kept in memory rather than refused.
     */
    public final RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {
        @Override
        public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            pendingTasks.offer(r);
            //加入队列
        }
    };
    private final ScheduledExecutorService     scheduler;
    /**
     * ConcurrentLinkedQueue is thread-safe; it is written from rejecting threads and read by the
     * scheduler thread.
     */
    private final Queue<Runnable>    pendingTasks = new ConcurrentLinkedQueue<Runnable>();//队列
    private final Runnable           drainTask    = new Runnable() {
        @Override
        public final void run() {
            // Moves at most one task per tick, so a backlog of 10 rejected tasks takes about 10
            // seconds to drain. If the executor rejects the task again, the handler puts it back
            // in the pending queue.
            if (!pendingTasks.isEmpty()) {
                //把队列里面的数据加入到线程池，线程池满了会判断时候达到最大，不会阻塞等待了
                executor.execute(pendingTasks.poll());
            }
        }
    };


    private ThreadPoolManager() {
        // One scheduler thread runs the drain task, so pending tasks are re-submitted one at a
        // time.
        scheduler = Executors.newScheduledThreadPool(1);
        // The first run is immediate and later runs come every 1000 ms. The executor is then built
        // with 3 core threads, up to 8 threads once the queue is full, a 5000-second idle time for
        // extra threads and a 500-slot queue.
        scheduler.scheduleAtFixedRate(drainTask, 0, 1000, TimeUnit.MILLISECONDS);
        //1s tick
        /*
          int corePoolSize, // 核心线程数
          int maximumPoolSize, // 最大线程数
          long keepAliveTime, // 线程层的非核心线程空闲之后的存活时间
          TimeUnit unit, // 时间单位
          BlockingQueue<Runnable> workQueue,// 任务队列
          RejectedExecutionHandler handler //线程池拒绝之后的操作
          * */
        executor = new ThreadPoolExecutor(3,
                8,
                5000,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(500),
                rejectionHandler);

        Executors.newScheduledThreadPool(5);
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

}
