/*
 * Checks under Robolectric that DiskCache makes named cache folders under one shared root, adds a
 * ".nomedia" marker only when asked, and stores that root in the app's preferences. It also checks
 * that the external cache folder it returns exists and is one of the context's external cache
 * dirs.
 */
package com.adobe.android.common.io;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Test
    public void getCacheDirMakesSubFolderUnderStoredRoot() {
        Context context = RuntimeEnvironment.getApplication();

        File images = DiskCache.getCacheDir(context, "images", true);
        File documents = DiskCache.getCacheDir(context, "documents", false);

        assertTrue(images.isDirectory());
        assertTrue(new File(images, ".nomedia").isFile());
        assertTrue(documents.isDirectory());
        // The false flag must leave the marker out entirely, so exists() is used to rule out any
        // entry of that name, not just a regular file.
        assertFalse(new File(documents, ".nomedia").exists());

        File root = images.getParentFile();
        assertEquals(root, documents.getParentFile());
        // Reading the stored root back ties the folder layout to this preference file name and
        // key, so renaming either one breaks the assertion.
        String stored = context.getSharedPreferences(context.getPackageName() + ".DiskCache.1", Context.MODE_PRIVATE)
                .getString("cache.file.root", null);
        assertEquals(root.getAbsolutePath(), stored);
    }

    @Test
    public void getExternalCacheDirReturnsAnExistingExternalCacheDir() {
        Context context = RuntimeEnvironment.getApplication();

        File dir = DiskCache.getExternalCacheDir(context);

        assertTrue(dir.isDirectory());
        assertTrue(Arrays.asList(context.getExternalCacheDirs()).contains(dir));
    }
}
