package com.melviria.launcherstyleoppof5theme.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    @Test
    public void delayedTaskRunsOnlyAfterTheDelayAndACancelledOneNever() {
        final List<String> ran = new ArrayList<String>();
        Runnable check = new Runnable() {
            @Override
            public void run() {
                ran.add("check");
            }
        };
        Runnable cancelled = new Runnable() {
            @Override
            public void run() {
                ran.add("cancelled");
            }
        };
        TaskRunner.postDelayed(check, 60000L);
        TaskRunner.postDelayed(cancelled, 100L);
        TaskRunner.removeCallbacks(cancelled);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(59999));
        assertEquals(List.of(), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("check"), ran);
    }

    @Test
    public void backgroundWorkRunsInOrderOnTheWorkerAndFlushWaitsForIt() {
        final List<Thread> threads = new ArrayList<Thread>();
        final List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++) {
            final int n = i;
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    threads.add(Thread.currentThread());
                    order.add(n);
                }
            });
        }
        TaskRunner.flush();

        assertEquals(List.of(0, 1, 2), order);
        assertNotSame(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
