package com.qualcomm.ltebc.aidl;

import android.content.Context;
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
     * Returns the part of path before "/Android/", the volume's directory, e.g.
     * /storage/emulated/0 for /storage/emulated/0/Android/data/<pkg>/files; null when path has
     * no such part.
     */
    public String extractMountPointFromPath(String path, Context context) {
        int idx = (path == null) ? -1 : path.indexOf(APP_DIR_MARKER);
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
     * Logs the free and total bytes of the file system that holds path, in one line.
     */
    public void printStorageStatus(String path, Context context) {
        File file = new File(path);
        Log.i(TAG, "printStorageStatus: " + path + " free " + file.getUsableSpace() + " of "
                + file.getTotalSpace() + " bytes");
    }
}
