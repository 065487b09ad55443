/*
 * Wraps a task queued by TaskThread.nextTick. After the task runs, whether it succeeds or throws,
 * it decrements the shared pending counter under the TaskThread class lock. When the counter
 * reaches zero it shuts down the single-thread executor and clears the static service and thread.
 */
package com.bokecc.common.socket.executor;

import java.util.logging.Level;

final class CountedTask implements Runnable {
	final Runnable task;

	CountedTask(Runnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			task.run();
		} catch (Throwable t) {
			try {
				TaskThread.logger.log(Level.SEVERE, "Task threw exception", t);
				// The Throwable is rethrown after logging, but the finally block still does the
				// counter bookkeeping first.
				throw t;
			} finally {
				synchronized (TaskThread.class) {
					TaskThread.counter--;
					if (TaskThread.counter == 0) {
						TaskThread.service.shutdown();
						TaskThread.service = null;
						TaskThread.thread = null;
					}
				}
			}
		}
		synchronized (TaskThread.class) {
			TaskThread.counter--;
			if (TaskThread.counter == 0) {
				TaskThread.service.shutdown();
				TaskThread.service = null;
				TaskThread.thread = null;
			}
		}
	}
}
