/*
 * Holds one process-wide set of executors, reached through getInstance: a single background thread
 * that runs disk tasks one after another in submission order, a fixed pool of three threads for
 * network work, and an executor that hands each task to the main looper.
 */
package com.bytedance.ttgame.framework.module.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The app's executors: one thread for disk IO, a pool for network IO, and the main thread. */
public class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();

    private final Executor diskIO = Executors.newSingleThreadExecutor();
    private final Executor networkIO = Executors.newFixedThreadPool(3);
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting queues the task, so a task submitted from the main thread runs only after
            // the current message finishes.
            handler.post(command);
        }
    };

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
