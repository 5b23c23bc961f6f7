/*
 * Checks the shared ThreadPoolManager by first occupying every worker with a blocked task. It then
 * queues a task and removes it before the workers are released.
 */
package com.fenviTec.houseLoanAgent.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadPoolManagerTest {

    @Test
    public void runsTasksAndRemovesQueuedOnes() throws InterruptedException {
        ThreadPoolManager pool = ThreadPoolManager.getInstance();
        // The test expects the pool to have twice the processor count plus one threads; a 4-core
        // machine gives 9.
        int threads = Runtime.getRuntime().availableProcessors() * 2 + 1;
        final CountDownLatch started = new CountDownLatch(threads);
        final CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < threads; i++) {
            pool.execute(() -> {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        assertTrue(started.await(10, TimeUnit.SECONDS));

        final AtomicBoolean removedRan = new AtomicBoolean();
        Runnable queued = () -> removedRan.set(true);
        pool.execute(queued);
        pool.remove(queued);
        // Null passed to execute and to remove is expected to be ignored rather than throw.
        pool.execute(null);
        pool.remove(null);
        release.countDown();

        // These tasks queue behind anything left over, so by the time all of them finish, the
        // removed task would have been taken first had it stayed queued.
        CountDownLatch done = new CountDownLatch(threads);
        for (int i = 0; i < threads; i++) {
            pool.execute(done::countDown);
        }
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(removedRan.get());
    }
}
