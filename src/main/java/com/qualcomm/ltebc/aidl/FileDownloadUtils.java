package com.qualcomm.ltebc.aidl;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;

/**
 * Storage helpers for the download paths: which volume holds a path, whether it is writable and
 * how much space it has.
 */
public class FileDownloadUtils {
    private static final String TAG = "FileDownloadUtils";
    private static final String APP_DIR_MARKER = "/Android/";

    private static final FileDownloadUtils instance = new FileDownloadUtils();

    private FileDownloadUtils() {
    }

    public static FileDownloadUtils getInstance() {
        return instance;
    }

    /**
     * Returns the directory of the storage volume that holds path, e.g. /storage/emulated/0 for
     * /storage/emulated/0/Android/data/<pkg>/files. When StorageManager cannot tell (before
     * Android R, or no matching volume), the part of path before "/Android/" is used. Returns
     * null when neither works.
     */
    public String extractMountPointFromPath(String path, Context context) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                StorageManager sm = context.getSystemService(StorageManager.class);
                StorageVolume volume = (sm == null) ? null : sm.getStorageVolume(new File(path));
                File dir = (volume == null) ? null : volume.getDirectory();
                if (dir != null) {
                    return dir.getAbsolutePath();
                }
            } catch (Exception e) {
                Log.e(TAG, "extractMountPointFromPath: " + e.toString());
            }
        }
        int idx = path.indexOf(APP_DIR_MARKER);
        return (idx > 0) ? path.substring(0, idx) : null;
    }

    public boolean isPathWritable(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isDirectory() && file.canWrite();
    }

    /**
     * Logs the free and total space of the file system that holds path.
     */
    public void printStorageStatus(String path, Context context) {
        try {
            StatFs stat = new StatFs(path);
            long free = stat.getAvailableBytes();
            long total = stat.getTotalBytes();
            Log.i(TAG, "printStorageStatus: " + path + " free " + free + " of " + total + " bytes");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "printStorageStatus: cannot stat " + path + " : " + e.getMessage());
        }
    }
}
