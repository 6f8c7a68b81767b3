/*
 * Drives HttpUtils against a local MockWebServer and checks both the body the caller reads and the
 * request the server recorded. getUriRequest and postUriRequest send each NameValuePair as a
 * header, while download puts the pairs into the query string and turns an error status into an
 * IOException. setUp gives each test a fresh server, and tearDown shuts it down.
 */
package com.adobe.android.common.util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private MockWebServer server;

    /**
     * Builds a NameValuePair as an anonymous class that returns the two given strings.
     */
    private static NameValuePair pair(final String name, final String value) {
        return new NameValuePair() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public String getValue() {
                return value;
            }
        };
    }

    @Before
    public void setUp() throws IOException {
        server = new MockWebServer();
        // start() binds a free local port, so server.url() gives a usable address only after this
        // call.
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void getUriRequestSendsPairsAsHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));

        // The body is read inside try-with-resources while the response is still open; closing it
        // afterwards releases the connection.
        try (Response response = HttpUtils.getUriRequest(server.url("/get").toString(), pair("X-Token", "abc"))) {
            assertEquals("hello", response.body().string());
        }

        // takeRequest() returns recorded requests in arrival order, so this is the single request
        // just sent.
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/get", request.getPath());
        assertEquals("abc", request.getHeader("X-Token"));
    }

    @Test
    public void postUriRequestSendsBodyAndHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("stored"));
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), "payload");

        try (Response response = HttpUtils.postUriRequest(server.url("/post").toString(), body, pair("X-Token", "abc"))) {
            assertEquals("stored", response.body().string());
        }

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("payload", request.getBody().readUtf8());
        assertEquals("abc", request.getHeader("X-Token"));
    }

    @Test
    public void downloadSendsPairsAsQueryAndThrowsOnErrorCode() throws Exception {
        server.enqueue(new MockResponse().setBody("content"));
        // Responses are served in enqueue order: the first download gets "content" and the second
        // gets the 404.
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/file").toString();

        try (InputStream in = HttpUtils.download(url, Collections.singletonList(pair("id", "a b")))) {
            assertEquals("content", Okio.buffer(Okio.source(in)).readUtf8());
        }
        // The space in "a b" must arrive percent-encoded as %20 in the query.
        assertEquals("/file?id=a%20b", server.takeRequest().getPath());

        try {
            // A null pair list is accepted and adds no query string.
            HttpUtils.download(url, null);
            fail("expected IOException");
        } catch (IOException e) {
            // The expected message is the status code and the server's reason phrase joined by a
            // colon; MockWebServer uses "Client Error" as the reason for 404.
            assertEquals("404:Client Error", e.getMessage());
        }
    }
}
