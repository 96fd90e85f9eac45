package com.velvalia.hcicloudsdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the cloud speech SDK's worker pool (outside SDK). */
public final class ThreadPool {
    public static final ExecutorService pool = Executors.newCachedThreadPool();

    private ThreadPool() {
    }
}
