package com.qualcomm.ltebc;

import android.telephony.mbms.DownloadProgressListener;
import android.telephony.mbms.DownloadStatusListener;

/**
 * DownloadStateCallback maintains download status callback methods.
 */
public class DownloadStateCallback {
    /**
    * DownloadStateCallback provides functions setDownloadStatusListener()
    * and setDownloadProgressListener()
    */
    private DownloadStatusListener downloadStatusListener = null;
    /**
     * Both listeners start as null and stay null until a setter runs, so callers of the getters
     * must handle null.
     */
    private DownloadProgressListener downloadProgressListener = null;

    /**
     * Callback function DownloadStatusListener.
     *
     * @return DownloadStatusListener
     */
    public DownloadStatusListener getDownloadStatusListener() {
        return downloadStatusListener;
    }
    /**
     * DownloadProgressListener.
     *
     * @return downloadProgressListener
     */
    public DownloadProgressListener getDownloadProgressListener() {
        return downloadProgressListener;
    }
    /**
     * Set DownloadStatusListener.
     *
     * @param downloadStatusListener
     */
    public void setDownloadStatusListener(DownloadStatusListener downloadStatusListener) {
        // Passing null clears the stored status listener; the previous one is simply replaced.
        this.downloadStatusListener = downloadStatusListener;
    }
    /**
     * Set DownloadProgressListener.
     *
     * @param downloadProgressListener
     */
    public void setDownloadProgressListener(DownloadProgressListener downloadProgressListener) {
        // Passing null clears the stored progress listener; the previous one is simply replaced.
        this.downloadProgressListener = downloadProgressListener;
    }
}
