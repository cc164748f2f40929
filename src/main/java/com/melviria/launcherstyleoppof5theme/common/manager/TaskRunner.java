package com.melviria.launcherstyleoppof5theme.common.manager;

import android.os.Handler;
import android.os.Looper;

import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work on the main thread, through a Handler on the main looper, or on one background worker
 * thread, in the order it was handed in. Delays are counted on the main looper.
 */
public final class TaskRunner {

    private static Handler mainHandler;
    private static ExecutorService worker;
    private static volatile Thread workerThread;

    private TaskRunner() {
    }

    /**
     * Creates the main-thread handler and the worker if they do not exist yet.
     */
    public static synchronized void init() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    workerThread = new Thread(r, "TaskRunner");
                    workerThread.setDaemon(true);
                    return workerThread;
                }
            });
        }
    }

    private static Handler main() {
        init();
        return mainHandler;
    }

    /** On the worker thread. */
    public static void execute(Runnable task) {
        init();
        worker.execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    public static void runAsync(Runnable task) {
        execute(task);
    }

    /** On the worker thread after delay ms. */
    public static void runInBackgroundDelayed(final Runnable task, long delay) {
        main().postDelayed(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        }, delay);
    }

    /** Queued on the main thread, even when called from it. */
    public static void post(Runnable task) {
        main().post(task);
    }

    public static void postTask(Runnable task) {
        post(task);
    }

    public static void postToUi(Runnable task) {
        post(task);
    }

    public static void postToUiThread(Runnable task) {
        post(task);
    }

    /** At once when called on the main thread, else queued there. */
    public static void runOnUiThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    public static void runOnMain(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    /** On the main thread after delay ms. */
    public static void postDelayed(Runnable task, long delay) {
        main().postDelayed(task, delay);
    }

    public static void runDelayed(Runnable task, long delay) {
        postDelayed(task, delay);
    }

    public static void executeDelayed(Runnable task, long delay) {
        postDelayed(task, delay);
    }

    /** Drops a main-thread task that has not run yet. */
    public static void removeCallbacks(Runnable task) {
        if (task != null) {
            main().removeCallbacks(task);
        }
    }

    public static void cancel(Runnable task) {
        removeCallbacks(task);
    }

    /**
     * Waits until the worker has finished the tasks handed in so far. Does nothing on the worker
     * thread itself.
     */
    public static void flush() {
        init();
        if (Thread.currentThread() == workerThread) {
            return;
        }
        try {
            worker.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
        } catch (Exception e) {
            Logger.error(TaskRunner.class, "flush", "", e);
        }
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * In debug mode, logs a call made off the main thread, where the launcher's data is meant to
     * change.
     */
    public static void checkThread() {
        if (!isMainThread()) {
            Logger.debug(TaskRunner.class, "checkThread", "called off the main thread: "
                    + Thread.currentThread().getName());
        }
    }

    public static void checkShortcutThread() {
        checkThread();
    }

    public static void assertMainThread() {
        checkThread();
    }

    /** In debug mode, logs a call made on the main thread. */
    public static void assertWorkerThread() {
        if (isMainThread()) {
            Logger.debug(TaskRunner.class, "assertWorkerThread", "called on the main thread");
        }
    }
}
