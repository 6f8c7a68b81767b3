/*
 * Sends a file as an OkHttp request body and tells a listener the running byte count after each
 * chunk. writeTo reads the file in chunks of up to SEGMENT_SIZE bytes and passes complete segments
 * on to the sink as it goes.
 */
package com.adobe.android.common.okhttp3;

import hugo.weaving.DebugLog;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CountingFileRequestBody extends RequestBody {
    private static final int SEGMENT_SIZE = 2048;
    private final String contentType;
    private final ProgressListener listener;
    private final File file;
    /**
     * Read once in the constructor, so later changes to the file's size are not seen here or in
     * the listener's total.
     */
    private long totalFileSize;

    public CountingFileRequestBody(File file, String contentType, ProgressListener listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
        this.totalFileSize = file.length();
    }

    @Override
    public long contentLength() {
        return totalFileSize;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @DebugLog
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long transferred = 0;
        // The file is opened for each write, so a missing file fails here with its own error.
        final Source source = Okio.source(file);
        try {
            // Each read asks for up to 2048 bytes; if every read fills its request, a 5000-byte
            // file reports 2048, then 4096, then 5000.
            for (long read; (read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1; ) {
                transferred += read;
                sink.emitCompleteSegments();
                listener.transferred(transferred, totalFileSize);
            }
        } finally {
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        void transferred(long num, long total);
    }
}
