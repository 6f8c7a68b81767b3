/*
 * Uploads a file through CountingFileRequestBody to a MockWebServer and checks the received bytes,
 * the Content-Type header and the progress callback. The callback must report a strictly rising
 * byte count that ends at the file length, with the total fixed at that length. A second test
 * checks that writeTo on a missing file throws FileNotFoundException.
 */
package com.adobe.android.common.okhttp3;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;
import okio.Okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class CountingFileRequestBodyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadsFileAndReportsRunningByteCount() throws Exception {
        // The bytes cycle through all 256 values, so a dropped or reordered chunk would change the
        // body compared below.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = folder.newFile("upload.bin");
        // close() flushes the buffered sink; without it the file on disk could be short when the
        // upload reads it.
        Okio.buffer(Okio.sink(file)).write(data).close();
        List<Long> progress = new ArrayList<>();

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("ok"));
        server.start();
        try {
            CountingFileRequestBody body = new CountingFileRequestBody(file, "application/octet-stream",
                    (num, total) -> {
                        // Every report must give the full file length, 5000, as its total.
                        assertEquals(5000, total);
                        progress.add(num);
                    });
            Request request = new Request.Builder().url(server.url("/upload")).post(body).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                assertEquals("ok", response.body().string());
            }

            RecordedRequest recorded = server.takeRequest();
            // ByteString equality compares content, so the server must have received all 5000
            // bytes unchanged.
            assertEquals(ByteString.of(data), recorded.getBody().readByteString());
            assertEquals("application/octet-stream", recorded.getHeader("Content-Type"));
        } finally {
            server.shutdown();
        }
        // The test expects at least three reports for 5000 bytes, so progress must come in several
        // steps rather than once at the end.
        assertTrue(progress.size() >= 3);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        // The last report equals the file size, so the count covers every byte.
        assertEquals(Long.valueOf(5000), progress.get(progress.size() - 1));
    }

    @Test
    public void missingFileFailsWithItsOwnError() {
        CountingFileRequestBody body = new CountingFileRequestBody(new File(folder.getRoot(), "missing.bin"),
                "application/octet-stream", (num, total) -> { });

        // Writing into an in-memory Buffer needs no server, and the file error must surface as
        // FileNotFoundException rather than being wrapped.
        assertThrows(FileNotFoundException.class, () -> body.writeTo(new Buffer()));
    }
}
