/*
 * In one run, checks that SingleThreadPool posts a Callable's result to the main looper thread,
 * sends a thrown exception to the error callback wrapped in ExecutionException, and returns null
 * from both submit overloads after shutdownNow.
 */
package com.adobe.android.common.threading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleThreadPoolTest {

    /**
     * Polls up to 500 times with 10 ms sleeps, idling the main looper each pass, until ref is set
     * or the rounds run out.
     */
    private static void awaitOnMain(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void callbacksArriveOnMainThreadUntilShutdown() throws Exception {
        SingleThreadPool pool = new SingleThreadPool();
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        IllegalStateException thrown = new IllegalStateException("boom");

        pool.submit(() -> "done", value -> {
            thread.set(Thread.currentThread());
            result.set(value);
        }, null);
        pool.<String>submit(() -> {
            throw thrown;
        }, null, error::set);
        // Waiting on the error alone is enough: the single worker runs tasks in submit order, so
        // the first task's completion is posted before the second task's error.
        awaitOnMain(error);

        assertEquals("done", result.get());
        assertSame(getMainLooper().getThread(), thread.get());
        assertTrue(error.get() instanceof ExecutionException);
        assertSame(thrown, error.get().getCause());

        pool.shutdownNow();
        assertNull(pool.submit(() -> "late", null, null));
        assertNull(pool.submit(() -> { }, null, null, "late"));
    }
}
