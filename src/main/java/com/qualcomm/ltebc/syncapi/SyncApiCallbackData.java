/*
 * Pairs a waiting caller's thread id with the notifier that will hand it its result.
 */
package com.qualcomm.ltebc.syncapi;

class SyncApiCallbackData {
    long threadId;
    SyncApiResultNotifier cb;

    public SyncApiCallbackData(long threadId, SyncApiResultNotifier cb) {
        this.threadId = threadId;
        this.cb = cb;
    }
}
