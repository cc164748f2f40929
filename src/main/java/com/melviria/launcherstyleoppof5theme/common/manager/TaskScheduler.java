/*
 * Runs each TimerTask once after a delay on one shared daemon Timer thread, so tasks run one after
 * another and do not keep the process alive.
 */
package com.melviria.launcherstyleoppof5theme.common.manager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 任务调取器
 *
 */
public class TaskScheduler {
	private static Timer timer = new Timer(true);

	public static void schedule(TimerTask task, long delay) {
		timer.schedule(task, delay);
	}
}
