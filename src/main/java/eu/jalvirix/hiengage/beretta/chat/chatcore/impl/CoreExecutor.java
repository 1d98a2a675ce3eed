/*
 * Runs tasks either on the main thread, through a handler on the main looper, or on a cached
 * thread pool. The holder class creates the single instance on first use. If no main looper exists
 * at that moment, the main-thread methods run tasks directly on the calling thread.
 */
package eu.jalvirix.hiengage.beretta.chat.chatcore.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Wraps a handler to run core code on main thread
 */
public class CoreExecutor {

    private static final String TAG = CoreExecutor.class.getSimpleName();

    private static class Impl {
        private static final CoreExecutor INSTANCE = new CoreExecutor();
    }

    private final Executor mThreadPool;
    private final Handler mHandler;

    private CoreExecutor() {
        // Reuses idle threads and creates new ones as needed, so async tasks do not wait behind
        // each other.
        mThreadPool = Executors.newCachedThreadPool();
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            mHandler = null;
            Log.d(TAG, "started core executor with no handler");
        } else {
            mHandler = new Handler(mainLooper);
            Log.d(TAG, "started core executor with a handler");
        }
    }

    private void executeImpl(Runnable task) {
        if (mHandler != null) {
            mHandler.post(task);
        } else {
            task.run();
        }
    }

    private void executeImpl(Runnable task, long delayMs) {
        if (mHandler != null) {
            mHandler.postDelayed(task, delayMs);
        } else {
            // Without a handler the delay is not honoured: the task runs immediately and
            // synchronously.
            task.run();
        }
    }

    private void executeAsyncImpl(Runnable task) {
        mThreadPool.execute(task);
    }

    public static void execute(Runnable task) {
        Impl.INSTANCE.executeImpl(task);
    }

    public static void execute(Runnable task, long delayMs) {
        Impl.INSTANCE.executeImpl(task, delayMs);
    }

    public static void executeAsync(Runnable task) {
        Impl.INSTANCE.executeAsyncImpl(task);
    }
}
