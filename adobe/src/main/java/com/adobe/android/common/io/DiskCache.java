package com.adobe.android.common.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public final class DiskCache {
    
    /**
     * Part of the preferences file name, so changing it starts a new file and forgets the stored
     * cache root.
     */
    private static final int PREFERENCES_VERSION = 1;

    private static SharedPreferences mSharedPreferences;

    private static File cacheRootFile;
    
    private static final String TAG = DiskCache.class.getSimpleName();
    
    private DiskCache() {
        // Throwing here also blocks creating an instance through reflection.
        throw new IllegalArgumentException("no instance");
    }
    /**
     * 
     * Return a File object for the specified type of file to store in cache, the root cache used is in this order:
     * <ol>
     * <li>Use shared preference if not null, return it if not null</li>
     * <li>Use external cache directory if possible, return it if not null</li>
     * <li>Use internal cache directory, return it if not null</li>
     * <li>Provide a default root in app directory</li> 
     * </ol>
     * 
     * When an external cache directory is selected, it is stored in the shared preferences.
     * 
     * @param context application context
     * @param cacheType name of cache sub folder
     * @param needMediaIgnorePlaceholder if true, we create a placeholder file (.nomedia) that will prevent media gallery application from scanning
     *        the folder. Use false when storing user documents, which needs to be visible to user
     * @return the cache sub folder, or null if it could not be created.
     */
    @Nullable
    public static File getCacheDir(@NonNull Context context, @NonNull String cacheType, boolean needMediaIgnorePlaceholder) {
        Log.i(TAG, "getCacheDir: " + cacheType);

        // find our root cache folder
        File file = getCacheDir(context);
        
        file = new File(file, cacheType);
        
        // create the content cache type directory
        if (!file.exists()) {
            // The mkdirs result is ignored because existence is checked again below.
            file.mkdirs();
            
            // The .nomedia file is only added when this call creates the folder, so an existing
            // folder without one stays without it.
            if(needMediaIgnorePlaceholder) {
                FileUtils.createNoMediaFile(file);
            }
        }
        
        if (file.exists()) {
            Log.v(TAG, "result: " + file.getAbsolutePath());
            
            return file;
        } else {
            Log.w(TAG, "result: null");
            return null;
        }
    }
    
    /**
     * Return the top cache folder where content can be copied for internal caching.
     * @param context
     * @return
     */
    @NonNull
    private static File getCacheDir(@NonNull Context context) {
        
        // if valid file are returned, we'll get out of this function quickly
        if(null == cacheRootFile) {
            // The preference is read only until a root has been found in this process, then the
            // static value is reused.
            String filePath = DiskCache.getSharedPreferences(context).getString("cache.file.root", null);
            
            if(!TextUtils.isEmpty(filePath)) {
                Log.v(TAG, "cache dir from preference: " + filePath);
                cacheRootFile = new File(filePath);
            }
        }
        
        // invalid path from shared pref, update resultFile
        if(null == cacheRootFile || !cacheRootFile.exists()) {
            cacheRootFile = getExternalCacheDir(context);
            
            if(null != cacheRootFile && cacheRootFile.exists()) {
                // Only the external choice is saved, so a files-dir fallback is retried on the
                // next start.
                getSharedPreferences(context).edit().putString("cache.file.root", cacheRootFile.getAbsolutePath()).apply();
            }
        }

        // still null? no cache file found, use app file directory
        if(null == cacheRootFile || !cacheRootFile.exists()) {
            // This folder is not created here; mkdirs on the subfolder creates it as a parent.
            cacheRootFile = new File(context.getFilesDir(), "cache");
        }

        return cacheRootFile;
    }
    
    @NonNull
    private static SharedPreferences getSharedPreferences(@NonNull Context context) {
        if(null == mSharedPreferences) {
            StringBuilder sb = new StringBuilder();
            
            sb.append(context.getPackageName()).append(".")
                    .append(DiskCache.class.getSimpleName()).append(".")
                    .append(PREFERENCES_VERSION);
            
            // Built once from the first context's package name, then shared by all callers.
            mSharedPreferences = context.getSharedPreferences(sb.toString(), Context.MODE_PRIVATE);
        }

        return mSharedPreferences;
    }

    /**
     * Returns external cache dir, this is the cache returned by context API, on API 19 and above, it's the cache with largest storage space.
     * Falls back to the internal cache dir.
     * @param context
     * @return
     */
    @Nullable
    public static File getExternalCacheDir(@NonNull Context context) {
        File file = null;
        
        final boolean externalAvailable = DiskCache.isExternalStorageAvailable();

        Log.d(TAG, "externalAvailable: " + externalAvailable);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && externalAvailable ) {
            File[] fileList = context.getExternalCacheDirs();
            // Starting at 0 means a directory with no free space is never chosen.
            long maxSpace = 0;

            for (File candidate : fileList) {
                // Entries can be null when that storage is unavailable.
                if(null != candidate && candidate.exists()) {
                    long space = FileUtils.getAvailableSpace(candidate);
                    
                    if (space > maxSpace) {
                        maxSpace = space;
                        file = candidate;
                    }
                }
            }
        }
        
        Log.v(TAG, "selectedFile: " + file);
        
        if ((null == file || !file.exists()) && externalAvailable) {
            file = context.getExternalCacheDir();
        }
        
        if(null == file || !file.exists()) {
            file = context.getCacheDir();
            
        }
        
        return file;
    }

    /**
     * Returns true if the external storage is mounted or being checked, or if it is not removable.
     * @return
     */
    static boolean isExternalStorageAvailable() {
        String storageState = Environment.getExternalStorageState();
        // A volume still being checked counts as available.
        if(Environment.MEDIA_MOUNTED.equals(storageState) || Environment.MEDIA_CHECKING.equals(storageState)) {
            return true;
        } else if(!Environment.isExternalStorageRemovable()) {
              // internal ( not a removable device)
            return true;
        } else {
            return false;
        }
    }
}
