package com.adobe.android.common.io;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * File helpers used by {@link DiskCache}.
 */
public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private FileUtils() {
    }

    /**
     * Creates an empty ".nomedia" file in {@code dir}, so media scanners skip that folder.
     *
     * @param dir an existing folder
     */
    public static void createNoMediaFile(@NonNull File dir) {
        try {
            new File(dir, ".nomedia").createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "createNoMediaFile: " + e);
        }
    }

    /**
     * @param dir a folder on the volume to measure
     * @return the bytes available to this app on the volume holding {@code dir}
     */
    public static long getAvailableSpace(@NonNull File dir) {
        return dir.getUsableSpace();
    }
}
