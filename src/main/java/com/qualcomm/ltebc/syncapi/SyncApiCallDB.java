/*
 * Keeps, per key, a first-in first-out queue of callers waiting on one sync API. addToQ appends a
 * thread id with its notifier, and getCallBackFromQ removes the oldest entry for that key so its
 * reply can be delivered. Both methods are synchronized on the instance. A key is removed once its
 * queue empties, so any key present holds at least one waiter.
 */
package com.qualcomm.ltebc.syncapi;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

class SyncApiCallDB<T> {
    private static final String TAG = "SyncApiCallDB: ";
    /**
     * Maps each key to its waiting callers, oldest first.
     */
    private Map<T, LinkedList<SyncApiCallbackData>> mapWaitingSyncApiCallData;
    private String functionName = "";

    public SyncApiCallDB(String functionName) {
        mapWaitingSyncApiCallData = new HashMap<T, LinkedList<SyncApiCallbackData>>();
        this.functionName = functionName;
    }

    public synchronized SyncApiResultNotifier getCallBackFromQ(T key) {
        if (mapWaitingSyncApiCallData.containsKey(key)) {
            SyncApiCallbackData result;
            // Replies for the same key are matched in call order: the first caller added is the
            // first one returned.
            result = mapWaitingSyncApiCallData.get(key).removeFirst();
            if (mapWaitingSyncApiCallData.get(key).size() == 0) {
                mapWaitingSyncApiCallData.remove((key));
            }
            if (result != null) {
                Log.d(TAG, "Function: "+this.functionName+" getCallBackFromQ appId : "+key+" "+result.threadId+", "+result.cb);
                return result.cb;
            }
            else {
                Log.e(TAG, "Function: "+this.functionName+" getCallBackFromQ: No Call in Q");
            }
        }
        else {
            // Returns null when no caller is waiting for this key.
            Log.e(TAG, "Function: "+this.functionName+" getCallBackFromQ appId : " + key + ", appId not present in DB");
        }
        return null;
    }

    public synchronized void addToQ(T key, long threadId, SyncApiResultNotifier cb) {
        Log.d(TAG, "Function: " + this.functionName + " addToQ appId : " + key + " " + threadId + ", " + cb);
        if (mapWaitingSyncApiCallData.containsKey(key)) {
            mapWaitingSyncApiCallData.get(key).addLast(new SyncApiCallbackData(threadId, cb));
        } else {
            LinkedList<SyncApiCallbackData> listForThisApp = new LinkedList<SyncApiCallbackData>();
            listForThisApp.addLast(new SyncApiCallbackData(threadId, cb));
            mapWaitingSyncApiCallData.put(key, listForThisApp);
        }
    }
}
