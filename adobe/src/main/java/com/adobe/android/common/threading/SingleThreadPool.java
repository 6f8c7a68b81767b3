/*
 * Runs submitted tasks one at a time on one background thread and relays each outcome to the main
 * thread. Each submit wraps the work in an anonymous FutureWorker whose done() hook reads the
 * result with get() and passes it to fireOnCompletion or fireOnError, which post the callback
 * through the shared main-looper handler. Cancelled tasks produce no callback. Once shutdownNow
 * has run, submit returns null, and outcomes that finish afterwards are not posted.
 */
package com.adobe.android.common.threading;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

import proguard.annotation.Keep;

/**
 * Represents a single threaded pool for executing background tasks.
 * <p>
 * {@link Callable} and {@link Runnable} tasks can be submitted; once a task is done
 * and not cancelled, the completion or error callback is posted on the main thread,
 * unless the pool has been shut down in the meantime.
 *
 * @see #isShutdown()
 */
@Keep
public class SingleThreadPool {

    private static final String TAG = "SingleThreadPool";

    /**
     * Bound to the main looper, so every callback runs on the UI thread; being static, it is
     * shared by all pools.
     */
    private static final Handler CALLBACK_HANDLER = new Handler(Looper.getMainLooper());

    public interface CompleteCallback<O> {
        public void onComplete(O result);
    }

    public interface ErrorCallback {
        public void onError(Exception exception);
    }

    /**
     * Shared by every pool: each FutureWorker takes the next value (0, 1, 2, ...), so ids increase
     * across the process, not per pool, and serve the done() log lines.
     */
    private static final AtomicLong idCount = new AtomicLong();

    /**
     * Being both a Future and a Runnable lets the same object be queued on the executor and
     * returned to the caller for cancel() or get().
     */
    public static abstract class FutureWorker<O> extends FutureTask<O> implements Runnable {

        public static final String TAG = "FutureWorker";

        private final long id;

        public FutureWorker(Callable<O> callable) {
            super(callable);
            this.id = idCount.getAndIncrement();
        }

        public FutureWorker(Runnable runnable, O result) {
            super(runnable, result);
            this.id = idCount.getAndIncrement();
        }

        public final long getId() {
            return id;
        }
    }

    private final ExecutorService executor;

    public SingleThreadPool() {
        // A single worker thread means tasks run strictly in submission order.
        this.executor = Executors.newSingleThreadExecutor();
    }

    public void shutdownNow() {
        Log.e(TAG, "shutDownNow");
        // Interrupts the running task and drops queued ones; dropped tasks never reach done(), so
        // their callbacks never fire.
        executor.shutdownNow();
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }

    public boolean isTerminated() {
        return executor.isTerminated();
    }

    @Nullable
    public <O> FutureWorker<O> submit(final Callable<O> callable, final CompleteCallback<O> completeCallback, final ErrorCallback errorCallback) {

        final FutureWorker<O> task = new FutureWorker<O>(callable) {

            @Override
            protected void done() {

                Log.v(TAG, "[" + getId() + "] done. isCancelled:" + isCancelled() + ", isDone: " + isDone());

                super.done();

                // done() also runs after cancel(), so this check keeps cancelled tasks silent;
                // otherwise get() would throw CancellationException, which neither catch handles.
                if (!isCancelled()) {

                    try {
                        final O result = get();
                        fireOnCompletion(result, completeCallback);
                    } catch (InterruptedException e) {
                        fireOnError(e, errorCallback);
                    } catch (ExecutionException e) {
                        // The callable's own exception arrives wrapped; the error callback
                        // receives the wrapper, with the original available through getCause().
                        fireOnError(e, errorCallback);
                    }
                }
            }
        };

        // If shutdown happens between this check and submit, the executor's default policy throws
        // RejectedExecutionException instead of returning null.
        if (!this.executor.isShutdown()) {
            this.executor.submit(task);
            return task;
        }
        return null;
    }

    @Nullable
    public <O> FutureWorker submit(final Runnable runnable, final CompleteCallback<O> completeCallback, final ErrorCallback errorCallback, O result) {

        final FutureWorker<O> task = new FutureWorker<O>(runnable, result) {
            @Override
            protected void done() {

                Log.v(TAG, "[" + getId() + "] done. isCancelled:" + isCancelled() + ", isDone: " + isDone());

                super.done();

                if (!isCancelled()) {

                    try {
                        // A Runnable yields nothing itself, so this is always the result value
                        // passed to submit.
                        final O result = get();
                        fireOnCompletion(result, completeCallback);
                    } catch (InterruptedException e) {
                        fireOnError(e, errorCallback);
                    } catch (ExecutionException e) {
                        fireOnError(e, errorCallback);
                    }
                }
            }
        };

        if (!executor.isShutdown()) {
            executor.submit(task);
            return task;
        }

        return null;
    }

    private <O> void fireOnCompletion(final O result, @Nullable final CompleteCallback<O> callback) {

        // Checked on the worker thread when the task finishes; a null callback simply discards the
        // outcome.
        if (null != callback && !executor.isShutdown()) {

            CALLBACK_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    callback.onComplete(result);
                }
            });
        }
    }

    private void fireOnError(final Exception exception, @Nullable final ErrorCallback callback) {

        if (null != callback && !executor.isShutdown()) {

            CALLBACK_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(exception);
                }
            });
        }
    }
}
