package com.gau.a.a;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for an outside HTTP client's request queue (com.gau.a.a.a_2): runs the requests it is
 * given one after another on its own background thread.
 */
public class a_2 {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "http-queue");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** The context is not needed here. */
    public a_2(Context context) {
    }

    /** Queues the request. */
    public void a(com.gau.a.a.d.a request) {
        worker.execute(request);
    }
}
