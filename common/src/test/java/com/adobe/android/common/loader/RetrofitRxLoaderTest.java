/*
 * Tests RetrofitRxLoader with a fake service whose observable emits a rising call count, or an
 * error once one is set. One lifecycle run checks three steps: the first start loads in the
 * background and delivers a successful Result, a restart after stop redelivers that same Result
 * without calling the service, and reset clears it so the next start loads again. Two direct
 * loadInBackground calls check that an error becomes a failed Result and an empty observable
 * becomes a successful one with null data.
 */
package com.adobe.android.common.loader;

import android.support.v4.content.Loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RetrofitRxLoaderTest {

    /** The "service": each call gives the next count, or the error once set. */
    static class CountingService {
        /**
         * Counts next() calls and is also the value a successful emission carries, so the first
         * load yields 1 and the second yields 2.
         */
        int calls;
        RuntimeException error;

        Observable<Integer> next() {
            calls++;
            return error != null ? Observable.error(error) : Observable.just(calls);
        }
    }

    static class CountingLoader extends RetrofitRxLoader<Integer, CountingService> {
        CountingLoader(CountingService service) {
            super(RuntimeEnvironment.getApplication(), service, null);
        }

        @Override
        public Observable<Integer> call(CountingService service) {
            return service.next();
        }
    }

    /**
     * Polls up to 500 rounds of 10 ms, idling the main looper so the loader's delivery runs, and
     * stops once count results have arrived.
     */
    private static void awaitDelivery(List<?> delivered, int count) throws InterruptedException {
        for (int i = 0; i < 500 && delivered.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void loadsInBackgroundCachesAndReloadsAfterReset() throws Exception {
        CountingService service = new CountingService();
        CountingLoader loader = new CountingLoader(service);
        List<RetrofitRxLoader.Result<Integer>> delivered = new ArrayList<>();
        // The listener appends each delivered Result, so list positions record the order of
        // deliveries.
        Loader.OnLoadCompleteListener<RetrofitRxLoader.Result<Integer>> listener = (l, data) -> delivered.add(data);
        loader.registerListener(0, listener);

        loader.startLoading();
        awaitDelivery(delivered, 1);
        assertTrue(delivered.get(0).isSuccess());
        assertEquals(Integer.valueOf(1), delivered.get(0).getData());

        loader.stopLoading();
        loader.startLoading();
        // There is no wait here: the test expects the cached Result to be delivered within
        // startLoading itself.
        assertEquals(2, delivered.size());
        assertSame(delivered.get(0), delivered.get(1));
        // The service has still been called only once, which shows the cached Result was reused
        // instead of loaded again.
        assertEquals(1, service.calls);

        loader.reset();
        loader.startLoading();
        awaitDelivery(delivered, 3);
        // After reset the service is called a second time, so the emitted count is 2.
        assertEquals(Integer.valueOf(2), delivered.get(2).getData());
    }

    @Test
    public void errorComesBackAsFailedResult() {
        CountingService service = new CountingService();
        service.error = new IllegalStateException("offline");

        // loadInBackground is called directly on the test thread, outside the loader lifecycle.
        RetrofitRxLoader.Result<Integer> result = new CountingLoader(service).loadInBackground();

        assertFalse(result.isSuccess());
        assertSame(service.error, result.getError());
    }

    /**
     * The timeout makes a hang on a stream with no items fail the test instead of stalling the
     * run.
     */
    @Test(timeout = 10000)
    public void emptyObservableFinishesWithNoData() {
        RetrofitRxLoader.Result<Integer> result = new CountingLoader(new CountingService()) {
            @Override
            public Observable<Integer> call(CountingService service) {
                return Observable.empty();
            }
        }.loadInBackground();

        assertTrue(result.isSuccess());
        // With no item emitted the Result still succeeds, but its data is null.
        assertNull(result.getData());
    }
}
