/*
 * Wraps an ExecutorService chosen through Builder's two factories. build hands the same executor
 * to each EasyThread, so calling build twice yields two wrappers sharing one pool.
 */
package com.zalsalio.oldfix.pool.easythread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A thread pool behind a small builder: one worker (createSingle) or a scheduled pool of n.
 */
public final class EasyThread {

    private final ExecutorService pool;

    private EasyThread(ExecutorService pool) {
        this.pool = pool;
    }

    public void execute(Runnable runnable) {
        // Runs the task asynchronously; on the createSingle pool, tasks run one at a time in
        // submission order.
        pool.execute(runnable);
    }

    public static final class Builder {
        private final ExecutorService pool;

        private Builder(ExecutorService pool) {
            this.pool = pool;
        }

        public static Builder createSingle() {
            return new Builder(Executors.newSingleThreadExecutor());
        }

        public static Builder createScheduled(int size) {
            return new Builder(Executors.newScheduledThreadPool(size));
        }

        public EasyThread build() {
            return new EasyThread(pool);
        }
    }
}
