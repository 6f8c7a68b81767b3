package com.adobe.android.common.util;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Utility class to create {@link Request} s and get associated {@link Response}.
 */
public final class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * Original client with no Caching.
     */
    public static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();

    private static final OkHttpClient INTERNAL_CLIENT;

    static {
        // Built from DEFAULT_CLIENT, so it shares its connection pool and dispatcher, with
        // response caching turned off.
        INTERNAL_CLIENT = DEFAULT_CLIENT.newBuilder().cache(null).build();
    }

    private HttpUtils() {

    }

    /**
     * Executes a GET request to {@code uriString}.
     * Each of {@code params}, if any, is added as a request header.
     *
     * @param uriString the url to request
     * @param params    headers to add to the request, may be null
     * @return the server response
     * @throws IOException
     */
    public static Response getUriRequest(@NonNull String uriString, NameValuePair... params) throws IOException {

        Log.i(TAG, String.format("getUriRequest{%s}", uriString));

        // HttpUrl.parse returns null for a malformed or non-http(s) url, which makes this throw
        // NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(uriString).newBuilder();

        final Request.Builder reqBuilder;

        reqBuilder = new Request.Builder().url(urlBuilder.build());

        if (null != params) {
            for (final NameValuePair pair : params) {
                // addHeader appends, so a repeated name sends the header twice rather than
                // replacing it.
                reqBuilder.addHeader(pair.getName(), pair.getValue());
            }
        }
        final Request req = reqBuilder.build();
        final Call call = INTERNAL_CLIENT.newCall(req);
        // Blocks the calling thread; the caller owns the response and must close it.
        return call.execute();
    }

    public static Response postUriRequest(@NonNull String uriString, @NonNull RequestBody requestBody, NameValuePair... params) throws IOException {

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(uriString).newBuilder();

        final Request.Builder reqBuilder;

        reqBuilder = new Request.Builder().url(urlBuilder.build());

        reqBuilder.post(requestBody);

        if (null != params) {
            for (final NameValuePair pair : params) {
                reqBuilder.addHeader(pair.getName(), pair.getValue());
            }
        }
        final Request req = reqBuilder.build();
        final Call call = INTERNAL_CLIENT.newCall(req);
        return call.execute();
    }

    /**
     * Download the resource of a remote {@code uriString} request.
     * It always asks to the server if the resource is still valid.
     *
     * @param uriString the url to download
     * @param params    query parameters to append to the url, may be null
     * @return a {@link InputStream} to read the response of the server
     * @throws IOException
     */
    public static InputStream download(final String uriString, final List<NameValuePair> params) throws IOException {

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(uriString).newBuilder();

        if (null != params) {
            for (final NameValuePair pair : params) {
                // Here pairs become query parameters, not headers as in the request methods.
                urlBuilder.addQueryParameter(pair.getName(), pair.getValue());
            }
        }

        // FORCE_NETWORK skips any cached copy and always goes to the server.
        final Request request = new Request.Builder().url(urlBuilder.build()).cacheControl(CacheControl.FORCE_NETWORK).build();
        final Call call = INTERNAL_CLIENT.newCall(request);
        final Response response = call.execute();
        // Any code from 300 up fails, for example 404 throws "404:Not Found".
        if (response.code() >= HttpURLConnection.HTTP_MULT_CHOICE) {
            response.close();
            throw new IOException(response.code() + ":" + response.message());
        }
        final Response nonCachedResponse = response.newBuilder().cacheResponse(null).networkResponse(response.networkResponse()).build();
        // The caller must close this stream to release the connection.
        return nonCachedResponse.body().byteStream();
    }
}
