package com.adobe.android.common.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import hugo.weaving.DebugLog;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Runs the observable returned by call(service) on the loader's background thread, blocks until it
 * emits a value or an error, and caches that outcome so it can be delivered again. An observable that
 * completes without a value gives a successful result with null data.
 */
public abstract class RetrofitRxLoader<D, R> extends AsyncTaskLoader<RetrofitRxLoader.Result<D>> {
    private final R service;
    @NonNull
    private final Bundle arguments;
    private final Object lock = new Object();
    private Result<D> cachedResponse;

    // ---------------------------------------------------- Public Methods

    public abstract Observable<D> call(R service);

    public RetrofitRxLoader(final Context context,
                            final R service,
                            @Nullable final Bundle args) {
        super(context);
        this.service = service;
        // A null args is replaced by an empty Bundle, so getArguments() never returns null.
        this.arguments = args == null ? new Bundle() : args;
    }

    @NonNull
    public Bundle getArguments() {
        return arguments;
    }

    @DebugLog
    @Override
    public Result<D> loadInBackground() {
        Log.d(getClass().getSimpleName(), "loadinBackground. thread: " + Thread.currentThread());

        synchronized (lock) {
            // subscribing while holding the lock keeps the callbacks from notifying before we wait
            call(service)
                    .defaultIfEmpty(null)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(Schedulers.io())
                    .subscribe(
                            result -> {
                                // The callbacks can only get in here once loadInBackground is
                                // inside wait(), because wait() releases the lock.
                                synchronized (lock) {
                                    Log.d(getClass().getSimpleName(), "call. thread: " + Thread.currentThread());
                                    // Each emitted item overwrites the stored result. The waiting
                                    // thread returns whichever one is stored when it gets the lock
                                    // back.
                                    cachedResponse = new Result(result, null);
                                    lock.notify();
                                }
                            },
                            throwable -> {
                                Log.e(getClass().getSimpleName(), "error: " + throwable);
                                synchronized (lock) {
                                    // Data is null here, so isSuccess() reports false.
                                    cachedResponse = new Result(null, throwable);
                                    lock.notify();
                                }
                            }
                    );

            try {
                lock.wait(); // blocks until one of the subscriber callbacks stores a result
            } catch (InterruptedException e) {
                // On interrupt this falls through and returns cachedResponse as it stands. That
                // can be null or a result from an earlier load.
                e.printStackTrace();
            }

            return cachedResponse;
        }
    }

    // -------------------------------------------------- AsyncTaskLoader

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        // A cached result goes out at once, so a returning observer sees data without waiting for
        // a new request.
        if (cachedResponse != null) {
            deliverResult(cachedResponse);
        }

        // Even after delivering the cached result, this reloads if the content changed. With
        // nothing cached it always loads.
        if (takeContentChanged() || cachedResponse == null) {
            forceLoad();
        }
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(final Result<D> data) {
        super.onCanceled(data);
        // Clearing the cache makes the next onStartLoading force a fresh load.
        cachedResponse = null;
    }

    /**
     * Handles a request to completely reset the Loader
     */
    @Override
    protected void onReset() {
        super.onReset();
        cachedResponse = null;
    }

    // ----------------------------------------------- Internal Classes

    public static class Result<D> {
        /**
         * The loader only builds two forms: data with a null error, or null data with the error.
         */
        private final D data;
        private final Throwable error;

        public Result(final D data, final Throwable error) {
            this.data = data;
            this.error = error;
        }

        public D getData() {
            return data;
        }

        public Throwable getError() {
            return error;
        }

        /**
         * Success depends on the error alone, so a null data item still counts as success.
         */
        public boolean isSuccess() {
            return error == null;
        }
    }
}
