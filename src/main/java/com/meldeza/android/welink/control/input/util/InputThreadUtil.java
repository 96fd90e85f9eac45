/*
 * Hands out process-wide executors that are created on first request and kept in static fields, so
 * every caller of a getter shares the same pool until it is replaced. The getNew methods and
 * getCachedThreadPool also replace a pool found shut down, while getScheduledExecutorService
 * returns whatever instance the field holds. Both scheduled getters read and write the same field.
 */
package com.meldeza.android.welink.control.input.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class InputThreadUtil {

    private static ScheduledExecutorService scheduledThreadPool;

    private static ExecutorService cachedThreadPool;


    /**
     * Null or shut-down pools are replaced by a new cached pool, which starts threads on demand
     * and reuses idle ones.
     */
    public static ExecutorService getCachedThreadPool(){
        if(cachedThreadPool !=null){
            if(cachedThreadPool.isShutdown()){
                cachedThreadPool = null;
                cachedThreadPool =  Executors.newCachedThreadPool();
            }

        }else{
            cachedThreadPool =  Executors.newCachedThreadPool();
        }
        return cachedThreadPool;
    }


    /**
     * Unlike getNewScheduledExecutorService it does not check isShutdown, so after shutdown it
     * keeps returning the stopped pool; both size it to two core threads.
     */
    public static ScheduledExecutorService getScheduledExecutorService(){
        if (scheduledThreadPool==null){
            scheduledThreadPool = Executors.newScheduledThreadPool(2);
            return scheduledThreadPool;
        }else {
            return  scheduledThreadPool ;
        }

    }

    public static ScheduledExecutorService getNewScheduledExecutorService(){
        if(scheduledThreadPool==null){
            scheduledThreadPool = Executors.newScheduledThreadPool(2);
        }else if(scheduledThreadPool.isShutdown()){
            scheduledThreadPool = null ;
            scheduledThreadPool = Executors.newScheduledThreadPool(2);
        }
        return scheduledThreadPool;
    }
    public static ExecutorService singleThreadExecutor4py;
    /**
     * A single-thread executor runs tasks one at a time in submission order; a shut-down one is
     * swapped for a new executor, which earlier holders of the old reference do not see.
     */
    public static ExecutorService getNewSingleThreadExecutor4PY(){

        if(singleThreadExecutor4py==null){
            singleThreadExecutor4py = Executors.newSingleThreadExecutor();
        }
        else if(singleThreadExecutor4py.isShutdown()){
            singleThreadExecutor4py = null ;
            singleThreadExecutor4py = Executors.newSingleThreadExecutor();
        }
        return singleThreadExecutor4py ;
    }

    public static ExecutorService singleThreadExecutor4hw;

    public static ExecutorService getNewSingleThreadExecutor4HW(){

        if(singleThreadExecutor4hw==null){
            singleThreadExecutor4hw = Executors.newSingleThreadExecutor();
        }
        else if(singleThreadExecutor4hw.isShutdown()){
            singleThreadExecutor4hw = null ;
            singleThreadExecutor4hw = Executors.newSingleThreadExecutor();
        }
        return singleThreadExecutor4hw ;
    }


    public static ExecutorService singleThreadExecutor4input;

    public static ExecutorService getNewSingleThreadExecutor4Input(){

        if(singleThreadExecutor4input==null){
            singleThreadExecutor4input = Executors.newSingleThreadExecutor();
        }
        else if(singleThreadExecutor4input.isShutdown()){
            singleThreadExecutor4input = null ;
            singleThreadExecutor4input = Executors.newSingleThreadExecutor();
        }
        return singleThreadExecutor4input;
    }


}
