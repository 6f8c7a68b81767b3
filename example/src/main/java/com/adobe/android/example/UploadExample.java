/*
 * DiskCache supplies the cache folder, and a SingleThreadPool task uploads the file there with
 * HttpUtils.postUriRequest using a CountingFileRequestBody. The server's dispatcher answers each
 * request with the body size it received. The task's return value or error comes back through the
 * pool's callbacks on the main looper, which the test thread keeps idling until either callback
 * sets the finished flag; then the pool and the server are shut down.
 */
package com.adobe.android.example;

import android.content.Context;

import com.adobe.android.common.io.DiskCache;
import com.adobe.android.common.okhttp3.CountingFileRequestBody;
import com.adobe.android.common.threading.SingleThreadPool;
import com.adobe.android.common.util.HttpUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Okio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library at work in an app: a file written to a cache folder is uploaded in the background to
 * a server on this machine, with progress, reply and completion printed. Robolectric stands in for
 * the device, which is why this runs through its JUnit runner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UploadExample {

    /**
     * Runs this class's test through JUnitCore so it can start from a plain main; each failure's
     * stack trace goes to stderr, and the exit code is 0 only on success.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(UploadExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // true asks for the ".nomedia" marker in the folder, as DiskCacheTest expects for such a
        // call.
        File dir = DiskCache.getCacheDir(context, "uploads", true);
        File file = new File(dir, "note.txt");
        StringBuilder text = new StringBuilder();
        // The 500 lines come to 4390 bytes: 10 lines of 7 bytes, 90 of 8 and 400 of 9.
        for (int i = 0; i < 500; i++) {
            text.append("line ").append(i).append('\n');
        }
        // close() flushes the buffered sink before length() is read on the next line.
        Okio.buffer(Okio.sink(file)).writeUtf8(text.toString()).close();
        System.out.println("wrote " + file + " (" + file.length() + " bytes)");

        MockWebServer server = new MockWebServer();
        // A dispatcher answers every request it gets, while enqueued responses are used up one per
        // request.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // getBodySize() counts the bytes the server received, so the reply echoes the
                // uploaded length, 4390 here.
                return new MockResponse().setBody("received " + request.getBodySize() + " bytes");
            }
        });
        server.start();

        final String url = server.url("/upload").toString();
        final AtomicBoolean finished = new AtomicBoolean();
        SingleThreadPool pool = new SingleThreadPool();
        pool.submit(() -> {
            CountingFileRequestBody body = new CountingFileRequestBody(file, "text/plain",
                    (num, total) -> System.out.println("progress: " + num + " of " + total));
            // The post blocks on the pool's worker thread, leaving the main looper free to run
            // callbacks; try-with-resources closes the response after its body is read.
            try (Response response = HttpUtils.postUriRequest(url, body)) {
                String reply = response.body().string();
                System.out.println("server replied: " + reply);
                // This return value, for example "200 received 4390 bytes" with MockResponse's
                // default status, is what onComplete receives.
                return response.code() + " " + reply;
            }
        }, result -> {
            // Prints true when the callback runs on the main looper's thread, where the pool's
            // handler posts it.
            System.out.println("onComplete on main thread ("
                    + (Thread.currentThread() == getMainLooper().getThread()) + "): " + result);
            finished.set(true);
        }, error -> {
            // A failed upload arrives here as the exception caught around get() in the worker's
            // done(), for example an ExecutionException wrapping the IOException.
            System.out.println("onError: " + error);
            finished.set(true);
        });

        // The app's main looper: run posted callbacks until the upload has finished.
        while (!finished.get()) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Shutting the pool down after the loop stops its worker thread, and no further callbacks
        // are posted.
        pool.shutdownNow();
        server.shutdown();
    }
}
