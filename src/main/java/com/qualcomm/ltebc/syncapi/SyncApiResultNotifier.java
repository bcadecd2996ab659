/*
 * Delivers a sync API result by storing it in the shared AtomicReference and waking one thread
 * waiting on that reference.
 */
package com.qualcomm.ltebc.syncapi;

import java.util.concurrent.atomic.AtomicReference;

public class SyncApiResultNotifier {
    AtomicReference lock;

    public SyncApiResultNotifier(AtomicReference lock) {
        this.lock = lock;
    }

    public void setResultAndNotify(Object result) {
        synchronized (lock) {
            lock.set(result);
            lock.notify();
        }
    }
}
