/*
 * Checks TaskThread's static worker. Tasks posted with `nextTick`, or with `exec` from another
 * thread, run in order on one thread, and `exec` called on the worker runs its task at once. Once
 * the worker is idle, `service` and `thread` are cleared, so the next task gets a fresh thread,
 * even after a task throws.
 */
package com.bokecc.common.socket.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskThreadTest {
    /**
     * Synchronized because the worker appends while the test thread later reads.
     */
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    final List<Thread> workers = Collections.synchronizedList(new ArrayList<>());

    Runnable task(String name) {
        return () -> {
            workers.add(Thread.currentThread());
            // Notes whether the task ran on the worker; any task that did not shows up in the log
            // with a suffix.
            log.add(name + (TaskThread.isCurrent() ? "" : " off the worker"));
        };
    }

    // Waits until the last task has given the worker up.
    static void awaitIdle() throws InterruptedException {
        // Polls for up to five seconds for the worker to give itself up.
        for (int i = 0; i < 500 && TaskThread.service != null; i++) {
            Thread.sleep(10);
        }
        assertNull(TaskThread.service);
        assertNull(TaskThread.thread);
    }

    @Test
    public void tasksRunInOrderOnOneWorkerThatStopsWhenIdle() throws Exception {
        // Holds task a until the poster has queued b and c, so the worker cannot go idle and be
        // replaced between them.
        CountDownLatch posted = new CountDownLatch(1);
        Thread poster = new Thread(() -> {
            TaskThread.exec(() -> {
                try {
                    assertTrue(posted.await(5, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                task("a").run();
            });
            TaskThread.nextTick(() -> {
                // Called on the worker, this `exec` runs at once, so "b inline" is logged before
                // "b".
                TaskThread.exec(task("b inline"));
                log.add("b");
            });
            TaskThread.nextTick(task("c"));
            posted.countDown();
        });
        poster.start();
        poster.join();
        awaitIdle();
        assertEquals(List.of("a", "b inline", "b", "c"), log);
        // All four tasks, a, b inline, c, shared one thread.
        assertEquals(1, new HashSet<>(workers).size());

        TaskThread.nextTick(task("d"));
        awaitIdle();
        // `workers` holds a, b inline, c, d in that order; d ran after the worker went idle, so
        // index 3 is a new thread.
        assertNotSame(workers.get(0), workers.get(3));
    }

    @Test
    public void aTaskThatThrowsStillLetsTheWorkerWindDown() throws Exception {
        // The throwing task logs nothing, so only "after" appears, showing that the next task
        // still ran and the worker still wound down.
        TaskThread.nextTick(() -> {
            throw new IllegalStateException("task failed");
        });
        TaskThread.nextTick(task("after"));
        awaitIdle();
        assertEquals(List.of("after"), log);
    }
}
