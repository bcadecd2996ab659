package com.qualcomm.ltebc.syncapi;

import android.util.Log;

import com.qualcomm.ltebc.syncapi.key.SyncApiCallSvcHdlSrcUriFileUriKey;
import com.qualcomm.ltebc.syncapi.key.SyncApiCallSvcHdlSrcUriKey;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one queue per sync API. Each queue pairs a caller blocked in syncApiResultWait with the
 * reply that later arrives for the same key.
 */
public class SyncApiCallDBManager {
    private static final String TAG = "SyncApiCallDBManager: ";
    /**
     * Upper bound on how long a sync call blocks waiting for its reply.
     */
    private static final long SYNC_API_TIMEOUT_MS = 1500;

    public SyncApiCallDB<String> setTempFileRootDirectoryQ;
    public SyncApiCallDB<String> listPendingDownloadsQ;
    public SyncApiCallDB<SyncApiCallSvcHdlSrcUriFileUriKey> getDownloadStatusQ;
    public SyncApiCallDB<SyncApiCallSvcHdlSrcUriKey> resetDownloadKnowledgeQ;
    public SyncApiCallDB<SyncApiCallSvcHdlSrcUriKey> reportDownloadProgressRequestQ;


    public SyncApiCallDBManager() {
        setTempFileRootDirectoryQ = new SyncApiCallDB<String>("setTempFileRootDirectoryQ");
        listPendingDownloadsQ = new SyncApiCallDB<String>("listPendingDownloadsQ");
        getDownloadStatusQ = new SyncApiCallDB<SyncApiCallSvcHdlSrcUriFileUriKey>("getDownloadStatusQ");
        resetDownloadKnowledgeQ = new SyncApiCallDB<SyncApiCallSvcHdlSrcUriKey>("resetDownloadKnowledgeQ");
        reportDownloadProgressRequestQ = new SyncApiCallDB<SyncApiCallSvcHdlSrcUriKey>("reportDownloadProgressRequestQ");
    }

    /**
     * Waits at most 1500 ms, then returns whatever the reference holds. If no result was set, that
     * is its earlier value. If the result was set before the wait began, the notify is missed but
     * the value is still returned after the full timeout. An interrupt ends the wait early, the
     * thread's interrupt flag is set again and the current value is returned.
     */
    public Object syncApiResultWait(AtomicReference lock) {
        synchronized (lock) {
            try {
                lock.wait(SYNC_API_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Log.i(TAG, "syncApiResultWait Exception : " + e.toString());
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            return lock.get();
        }
    }

    /**
     * Removes the waiter, so each caller can be answered only once. Returns null if nobody is
     * waiting for this appId.
     */
    public SyncApiResultNotifier getSetTempFileRootDirectoryCb(String appId) {
        return setTempFileRootDirectoryQ.getCallBackFromQ(appId);
    }

    /**
     * Wraps the caller's lock in a new notifier. The caller then waits on that same lock object.
     */
    public void addToSetTempFileRootDirectoryQ(String appId, long threadId, AtomicReference lock) {
        setTempFileRootDirectoryQ.addToQ(appId, threadId,
                new SyncApiResultNotifier(lock));
    }

    /**
     * Finds a waiter only when given the same four values that were passed to
     * addToGetDownloadStatusQ.
     */
    public SyncApiResultNotifier getGetDownloadStatusCb(String appId, int serviceHandle, String sourceUri, String fileUri) {
        return getDownloadStatusQ.getCallBackFromQ(new SyncApiCallSvcHdlSrcUriFileUriKey(appId, serviceHandle, sourceUri, fileUri));
    }

    public void addToGetDownloadStatusQ(String appId, int serviceHandle, String sourceUri, String fileUri, long threadId, AtomicReference lock) {
        getDownloadStatusQ.addToQ(new SyncApiCallSvcHdlSrcUriFileUriKey(appId, serviceHandle, sourceUri, fileUri), threadId,
                new SyncApiResultNotifier(lock));
    }

    /**
     * The lookup key is built from appId, serviceHandle and sourceUri, matching
     * addToResetDownloadKnowledgeQ.
     */
    public SyncApiResultNotifier getResetDownloadKnowledgeCb(String appId, int serviceHandle, String sourceUri) {
        return resetDownloadKnowledgeQ.getCallBackFromQ(new SyncApiCallSvcHdlSrcUriKey(appId, serviceHandle, sourceUri));
    }

    public void addToResetDownloadKnowledgeQ(String appId, int serviceHandle, String sourceUri, long threadId, AtomicReference lock) {
        resetDownloadKnowledgeQ.addToQ(new SyncApiCallSvcHdlSrcUriKey(appId, serviceHandle, sourceUri), threadId,
                new SyncApiResultNotifier(lock));
    }

    public SyncApiResultNotifier getListPendingDownloadsCb(String appId) {
        return listPendingDownloadsQ.getCallBackFromQ(appId);
    }

    public void addToListPendingDownloadsQ(String appId, long threadId, AtomicReference lock) {
        listPendingDownloadsQ.addToQ(appId, threadId,
                new SyncApiResultNotifier(lock));
    }

    /**
     * The lookup key is built from appId, serviceHandle and sourceUri, matching
     * addToReportDownloadProgressRequestQ.
     */
    public SyncApiResultNotifier getReportDownloadProgressRequestCb(String appId, int serviceHandle, String sourceUri) {
        return reportDownloadProgressRequestQ.getCallBackFromQ(new SyncApiCallSvcHdlSrcUriKey(appId, serviceHandle, sourceUri));
    }

    public void addToReportDownloadProgressRequestQ(String appId, int serviceHandle, String sourceUri, long threadId, AtomicReference lock) {
        reportDownloadProgressRequestQ.addToQ(new SyncApiCallSvcHdlSrcUriKey(appId, serviceHandle, sourceUri), threadId,
                new SyncApiResultNotifier(lock));
    }
}
