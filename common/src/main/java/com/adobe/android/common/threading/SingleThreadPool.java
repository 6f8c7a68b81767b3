/*
 * Runs submitted work one task at a time on a single background thread and reports each outcome on
 * the main thread. Each submit wraps the work in a FutureWorker whose done() hook, run when the
 * task finishes, reads the result and posts either the completion or the error callback to a
 * main-looper Handler. Nothing is posted for a cancelled task, for a null callback, or once the
 * executor has been shut down; submitting after shutdown returns null instead of a worker. Worker
 * ids come from one counter shared by every pool.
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

@Keep
public class SingleThreadPool {
    private final static String TAG = "SingleThreadPool";

    /**
     * Bound to the main looper, so every callback runs on the UI thread, whichever thread finished
     * the task.
     */
    private final static Handler CALLBACK_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Static, so ids are unique across all pools in the process and rise in the order workers are
     * created, starting at 0.
     */
    private static final AtomicLong idCount = new AtomicLong();
    private final ExecutorService executor;

    public SingleThreadPool() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    public void shutdownNow() {
        Log.e(TAG, "shutDownNow");
        // Interrupts the running task and drops queued ones; dropped workers never run, so their
        // callbacks never fire, and a task that finishes afterwards gets no callback because the
        // executor now reports shutdown.
        executor.shutdownNow();
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }

    public boolean isTerminated() {
        return executor.isTerminated();
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <O> FutureWorker<O> submit(final Callable<O> workerCallback,
                           final CompleteCallback<O> completeCallback,
                           final ErrorCallback errorCallback) {
        final FutureWorker<O> worker = new FutureWorker<O>(workerCallback) {
            @Override
            protected void done() {
                Log.v(FutureWorker.TAG, "[" + getId()  + "] done. isCancelled:" + isCancelled() + ", isDone: " + isDone());
                super.done();
                // done() also runs on cancellation, where get() would throw CancellationException,
                // so a cancelled task is skipped with no callback.
                if (!isCancelled()) {
                    try {
                        // The task has finished here, so get() returns at once; an exception
                        // thrown by the work arrives wrapped in an ExecutionException, and that
                        // wrapper is what the error callback receives.
                        O o = get();
                        fireOnCompletion(o, completeCallback);
                    } catch (InterruptedException e) {
                        fireOnError(e, errorCallback);
                    } catch (ExecutionException e) {
                        fireOnError(e, errorCallback);
                    }
                }
            }
        };

        if (!executor.isShutdown()) {
            executor.submit(worker);
        } else {
            return null;
        }
        return worker;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <O> FutureWorker submit(final Runnable workerCallback,
                           final CompleteCallback<O> completeCallback,
                           final ErrorCallback errorCallback, O result) {
        // Wraps a Runnable; on success the completion callback receives the fixed result value
        // passed in.
        final FutureWorker<O> worker = new FutureWorker<O>(workerCallback, result) {
            @Override
            protected void done() {
                Log.v(FutureWorker.TAG, "[" + getId()  + "] done. isCancelled:" + isCancelled() + ", isDone: " + isDone());
                super.done();
                if (!isCancelled()) {
                    try {
                        O o = get();
                        fireOnCompletion(o, completeCallback);
                    } catch (InterruptedException e) {
                        fireOnError(e, errorCallback);
                    } catch (ExecutionException e) {
                        fireOnError(e, errorCallback);
                    }
                }
            }
        };

        if (!executor.isShutdown()) {
            executor.submit(worker);
            return worker;
        } else {
            return null;
        }
    }

    private <O> void fireOnCompletion(final O result,
                                      @Nullable final CompleteCallback<O> completeCallback) {
        // Shutdown is checked when the task completes, not when it was submitted, so a task that
        // was running during shutdown finishes but its result is discarded.
        if (null != completeCallback && !executor.isShutdown()) {
            CALLBACK_HANDLER.post(() -> completeCallback.onComplete(result));
        }
    }

    private void fireOnError(final Exception exception, @Nullable final ErrorCallback errorCallback) {
        if (null != errorCallback && !executor.isShutdown()) {
            CALLBACK_HANDLER.post(() -> errorCallback.onError(exception));
        }
    }

    public interface CompleteCallback<T extends Object> {
        void onComplete(T result);
    }

    public interface ErrorCallback {
        void onError(Exception exception);
    }

    public static abstract class FutureWorker<V> extends FutureTask<V> implements Runnable {
        public final static String TAG = "FutureWorker";

        private final long id;

        public FutureWorker(final Callable<V> callable) {
            super(callable);
            id = idCount.getAndIncrement();
        }

        public FutureWorker(final Runnable runnable, V result) {
            super(runnable, result);
            id = idCount.getAndIncrement();
        }

        public final long getId() {
            return id;
        }
    }
}
