/*
 * Runs tasks on one lazily created worker thread. nextTick counts each task and submits it,
 * wrapped in CountedTask, to a single-thread executor. That executor is created on demand and shut
 * down by CountedTask once the count returns to zero. exec runs a task inline when called from
 * that worker, and otherwise queues it.
 */
package com.bokecc.common.socket.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Logger;

public class TaskThread extends Thread {

	static final Logger logger = Logger.getLogger(TaskThread.class.getName());

	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {

		@Override
		public Thread newThread(final Runnable runnable) {
			// The factory records the thread it creates so that isCurrent can compare against it.
			TaskThread.thread = new TaskThread(runnable);
			return TaskThread.thread;
		}
	};

	public static void exec(Runnable task) {
		if (TaskThread.isCurrent()) // If we are in the right thread, run the
									// task immediately
			task.run();
		else
			// otherwise post it to the event loop and let the executor run
			// it.
			TaskThread.nextTick(task);
	}

	public static boolean isCurrent() {
		return Thread.currentThread() == thread;
	}

	public static void nextTick(Runnable task) {
		ExecutorService service;
		synchronized (TaskThread.class) {
			// The increment happens under the same lock that CountedTask uses to decrement and
			// shut down, so a new task is counted before it can be judged idle.
			counter++;
			if (TaskThread.service == null) {
				service = Executors.newSingleThreadExecutor(THREAD_FACTORY);
				TaskThread.service = service;
			} else
				service = TaskThread.service;
		}
		// Submission happens outside the lock, on the service captured inside it.
		service.execute(new CountedTask(task));
	}

	static TaskThread thread;
	static ExecutorService service;
	static int counter = 0;

	TaskThread(Runnable runnable) {
		super(runnable);
	}
}
