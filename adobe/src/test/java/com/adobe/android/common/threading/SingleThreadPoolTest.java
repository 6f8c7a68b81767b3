/*
 * Exercises SingleThreadPool under Robolectric: a Callable and a Runnable each deliver their
 * result on the main looper thread, a throwing Callable reaches the error callback wrapped in
 * ExecutionException, and submit returns null after shutdownNow. The pool posts callbacks to the
 * main looper, which is not run automatically here, so each test idles it by hand while the worker
 * thread runs.
 */
package com.adobe.android.common.threading;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleThreadPoolTest {

    /**
     * Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each pass so
     * posted callbacks run; it stops early once ref is set, and on timeout it just returns so the
     * next assertion fails.
     */
    private static void awaitOnMain(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void callableAndRunnableCompleteOnMainThread() throws Exception {
        SingleThreadPool pool = new SingleThreadPool();
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // A one-element array lets the lambda record the worker thread, since a lambda may only
        // capture effectively final locals.
        Thread[] worker = new Thread[1];

        pool.submit(() -> {
            worker[0] = Thread.currentThread();
            return "done";
        }, value -> {
            thread.set(Thread.currentThread());
            result.set(value);
        }, null);
        awaitOnMain(result);

        assertEquals("done", result.get());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        // The callable ran on the pool's worker thread, so the callback thread must differ from
        // it.
        assertNotSame(worker[0], thread.get());

        AtomicReference<Integer> runnableResult = new AtomicReference<>();
        // The Runnable returns nothing, so the value passed to submit, 7, is what the complete
        // callback receives.
        pool.submit(() -> { }, runnableResult::set, null, 7);
        awaitOnMain(runnableResult);
        assertEquals(Integer.valueOf(7), runnableResult.get());
    }

    @Test
    public void failingCallableReachesOnError() throws Exception {
        SingleThreadPool pool = new SingleThreadPool();
        AtomicReference<Exception> error = new AtomicReference<>();
        IllegalStateException thrown = new IllegalStateException("boom");

        // The <String> witness sets O, which neither the throwing lambda nor the empty callback
        // gives the compiler a type for.
        pool.<String>submit(() -> {
            throw thrown;
        }, value -> { }, error::set);
        awaitOnMain(error);

        // This is the ExecutionException that get() throws inside the worker's done(), holding the
        // original exception as its cause.
        assertTrue(error.get() instanceof ExecutionException);
        assertSame(thrown, error.get().getCause());
    }

    @Test
    public void submitAfterShutdownReturnsNull() {
        SingleThreadPool pool = new SingleThreadPool();
        pool.shutdownNow();

        assertTrue(pool.isShutdown());
        // Null callbacks are fine here because the task is built but never handed to the stopped
        // executor.
        assertNull(pool.submit(() -> "late", null, null));
        assertNull(pool.submit(() -> { }, null, null, "late"));
    }
}
