/*
 * Counts, per APN feature name, how many users hold a cellular connection, and delays the final
 * release with a timer. A first user sets the count to 1 with initializeConnectionCount, and later
 * users raise it with incrementConnectionCount. isStopCallNeeded lowers the count until one user
 * remains and then returns true; scheduleAPNTimerTask drops that last count after five seconds
 * unless a new user cancels it first. Feature names become NetworkCapabilities values and a
 * cellular NetworkRequest, and each feature's Network and NetworkCallback are kept in maps. All
 * state lives in static maps shared through the instance that getInstance returns.
 */
package com.qualcomm.ltebc.apn;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class APNConnectionManager {
    private static final String TAG = "APNSettings";
    private static APNConnectionManager apnConnectionManager;
    /**
     * Maps a feature name to its number of users. A missing key reads as 0, and values stay at 0
     * or above because decrementConnectionCount refuses to go below zero.
     */
    private static ConcurrentHashMap<String, Integer> connectionInformation = new ConcurrentHashMap<>();
    /**
     * Public and static, so outside code can change it without the manager's lock;
     * getNetworkCallbackForFeature takes entries out of it.
     */
    public static ConcurrentHashMap<String, ConnectivityManager.NetworkCallback> networkCallbackMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Network> networkObjectMap = new ConcurrentHashMap<>();

    /**
     * A plain HashMap, filled lazily by buildAPNFeatureMap; only the synchronized methods
     * buildAPNFeatureMap and mapAPNFeature touch it.
     */
    private static Map<String, Integer> apnFeatureMapInfo = new HashMap<String, Integer>();

    /**
     * Holds at most one release timer object per feature. An entry is removed by
     * cancelAPNTimerTask or after its timer runs.
     */
    private static ConcurrentHashMap<String, APNTimerTask> apnTimerTaskMap = new ConcurrentHashMap<>();

    private static final int STOP_APN_FEATURE_TIMER = 5000; // in ms

    public static APNConnectionManager getInstance() {
        Log.i(TAG, "getInstance");
        // Created lazily on first call; the instance holds no state of its own, since every map is
        // static.
        if(apnConnectionManager == null)
            apnConnectionManager = new APNConnectionManager();
        return apnConnectionManager;
    }

    /**
     * Cancelling a pending timer also lowers the count by one, which is how
     * incrementConnectionCount turns a pending release back into a live connection.
     */
    public void cancelAPNTimerTask(String apnFeature){
        APNTimerTask apnTask = apnTimerTaskMap.get(apnFeature);
        if(apnTask != null) {
            Log.i(TAG, "cancelAPNTimerTask for " + apnFeature);
            apnTask.cancel(apnFeature);
        }
        apnTimerTaskMap.remove(apnFeature);
    }

    /**
     * A pending timer is cancelled first, which lowers the count by one, and the same APNTimerTask
     * object is then reused. For example, count 2 with a timer pending becomes 1 here and 0 when
     * the new timer fires. Returns 1 when the timer is set, or the callback's result if scheduling
     * failed.
     */
    public synchronized int scheduleAPNTimerTask(String apnFeature, IAPNTimerTask apnTaskCallBack, int requestCode){
        APNTimerTask apnTask = apnTimerTaskMap.get(apnFeature);
        if(apnTask != null) {
            apnTask.cancel(apnFeature);
            Log.i(TAG, "scheduleAPNTimerTask for " + apnFeature);
            return apnTask.schedule(apnTaskCallBack, requestCode);
        } else {
            apnTask = new APNTimerTask(apnFeature);
            Log.i(TAG, "scheduleAPNTimerTask for " + apnFeature);
            int result = apnTask.schedule(apnTaskCallBack, requestCode);
            apnTimerTaskMap.put(apnFeature, apnTask);
            return result;
        }
    }

    public synchronized boolean isConnectionAlive(String apnFeature) {
        Log.i(TAG, "isConnectionAlive : apnFeature = " + apnFeature);

        boolean _isConnectionAlive = false;

        // Alive means at least one user; a null or empty feature reads as count 0, so it is not
        // alive.
        if(getConnectionCount(apnFeature) > 0)
            _isConnectionAlive = true;
        else
            Log.i(TAG, "isConnectionAlive : " + apnFeature + " is not connected.");
        Log.i(TAG, "isConnectionAlive : _isConnectionAlive = " + _isConnectionAlive);

        return _isConnectionAlive;
    }

    public synchronized int getConnectionCount(String apnFeature) {
        Log.i(TAG, "getConnectionCount : apnFeature = " + apnFeature);

        int _countOfConnection = 0;

        boolean _doesMapContainFeature;

        // Null or empty names, an empty map and unknown features all give 0, so callers never see
        // a missing count.
        if((apnFeature == null) || (apnFeature.isEmpty())) {
            Log.i(TAG, "getConnectionCount : apnFeature is empty or null");
        } else if((connectionInformation == null) || (connectionInformation.isEmpty())) {
            Log.i(TAG, "getConnectionCount : map is empty or null");
        } else {
            _doesMapContainFeature = connectionInformation.containsKey(apnFeature);
            Log.i(TAG, "getConnectionCount : _doesMapContainFeature = " + _doesMapContainFeature);

            if(_doesMapContainFeature) {
                _countOfConnection = connectionInformation.get(apnFeature);
            } else {
                Log.i(TAG, "getConnectionCount : map does not contain " + apnFeature + " feature.");
            }
        }

        Log.i(TAG, "getConnectionCount : connection count for  " + apnFeature + " feature = " + _countOfConnection);

        return _countOfConnection;
    }

    /**
     * Overwrites any existing count with 1 instead of adding to it; resetConnectionCount does the
     * same.
     */
    public synchronized void initializeConnectionCount(String apnFeature) {
        Log.i(TAG, "initializeConnectionCount : apnFeature = " + apnFeature);

        if(connectionInformation != null) {
            connectionInformation.put(apnFeature, 1);
        } else {
            Log.i(TAG, "initializeConnectionCount : map is empty or null");
        }
    }

    public synchronized void incrementConnectionCount(String apnFeature) {
        Log.i(TAG, "incrementConnectionCount : apnFeature = " + apnFeature);

        if(connectionInformation != null) {
            // The count goes up before the cancel because cancelling a pending timer lowers it by
            // one. With count 1 and a release pending, this makes 2 and the cancel brings it back
            // to 1, so the connection is kept.
            connectionInformation.put(apnFeature, getConnectionCount(apnFeature) + 1);
            cancelAPNTimerTask(apnFeature);
        } else {
            Log.i(TAG, "incrementConnectionCount : map is empty or null");
        }
    }

    public synchronized void decrementConnectionCount(String apnFeature) {
        Log.i(TAG, "decrementConnectionCount : apnFeature = " + apnFeature);

        if(connectionInformation != null) {
            // A count already at 0, or a feature never seen, is left unchanged, so extra
            // decrements from timers and cancels cannot make it negative.
            if(getConnectionCount(apnFeature) > 0) {
                connectionInformation.put(apnFeature, getConnectionCount(apnFeature) - 1);
            } else {
                Log.i(TAG, "decrementConnectionCount : ignored since count is not > zero");
            }
        } else {
            Log.i(TAG, "decrementConnectionCount : map is empty or null");
        }
    }

    public synchronized void resetConnectionCount(String feature) {
        Log.i(TAG, "resetConnectionCount : apnFeature = " + feature);

        if(connectionInformation != null) {
            connectionInformation.put(feature, 1);
        } else {
            Log.i(TAG, "resetConnectionCount : map is empty or null");
        }
    }

    /**
     * Decrements only when more than one user remains. At exactly 1 it returns true and leaves the
     * count at 1, for the release timer or its cancel to drop to 0 later. For example, 3 gives
     * false and leaves 2; 1 gives true and leaves 1; 0 gives false.
     */
    public synchronized boolean isStopCallNeeded(String apnFeature) {
        Log.i(TAG, "isStopCallNeeded : apnFeature = " + apnFeature);

        boolean _isStopCallNeeded = false;

        if(getConnectionCount(apnFeature) <= 0) {
            Log.i(TAG, "isStopCallNeeded : stopUsingNetworkFeature is not called since connection count <= zero");
        } else if(getConnectionCount(apnFeature) > 1) {
            Log.i(TAG, "isStopCallNeeded : connection count > 1, count decremented by 1");
            decrementConnectionCount(apnFeature);
        } else if(getConnectionCount(apnFeature) == 1) {
            Log.i(TAG, "isStopCallNeeded : connection count is 1, count decremented to zero and stop is called");
            _isStopCallNeeded = true;
        }

        Log.i(TAG, "isStopCallNeeded : _isStopCallNeeded = " + _isStopCallNeeded);

        return _isStopCallNeeded;
    }

    public synchronized void buildAPNFeatureMap() {
        Log.i(TAG, "buildAPNFeatureMap : init");

        // Filled only while empty, so repeated calls from mapAPNFeature do no work after the
        // first.
        if((apnFeatureMapInfo != null) && (apnFeatureMapInfo.isEmpty())) {
            Log.i(TAG, "buildAPNFeatureMap : updating map");
            // Both DUN names map to the same capability.
            apnFeatureMapInfo.put("enableMMS", NetworkCapabilities.NET_CAPABILITY_MMS);
            apnFeatureMapInfo.put("enableSUPL", NetworkCapabilities.NET_CAPABILITY_SUPL);
            apnFeatureMapInfo.put("enableDUN", NetworkCapabilities.NET_CAPABILITY_DUN);
            apnFeatureMapInfo.put("enableDUNAlways", NetworkCapabilities.NET_CAPABILITY_DUN);
            apnFeatureMapInfo.put("enableHIPRI", NetworkCapabilities.NET_CAPABILITY_INTERNET);
            apnFeatureMapInfo.put("enableFOTA", NetworkCapabilities.NET_CAPABILITY_FOTA);
            apnFeatureMapInfo.put("enableIMS", NetworkCapabilities.NET_CAPABILITY_IMS);
            apnFeatureMapInfo.put("enableCBS", NetworkCapabilities.NET_CAPABILITY_CBS);
        } else {
            Log.i(TAG, "buildAPNFeatureMap : map is already updated");
        }
    }

    /**
     * A known name gives its mapped value; otherwise the name is parsed as an integer, and
     * anything unparseable, including null, falls back to NET_CAPABILITY_INTERNET. For example,
     * "enableHIPRI" gives INTERNET, "12" gives 12 and "abc" gives INTERNET. The result is always a
     * one-element array.
     */
    public synchronized Integer[] mapAPNFeature(String feature) {
        buildAPNFeatureMap();
        Log.i(TAG, "mapAPNFeature : feature = " + feature);

        int capability = -1;
        boolean _doesMapContainFeature = false;

        if((apnFeatureMapInfo == null) || (apnFeatureMapInfo.isEmpty())) {
            Log.i(TAG, "mapAPNFeature : map is empty or null");
        } else {
            _doesMapContainFeature = apnFeatureMapInfo.containsKey(feature);
            Log.i(TAG, "mapAPNFeature : _doesMapContainFeature = " + _doesMapContainFeature);

            if(_doesMapContainFeature) {
                capability = apnFeatureMapInfo.get(feature);
            } else {
                Log.i(TAG, "mapAPNFeature : map does not contain " + feature + " feature.");
            }
        }

        if(!_doesMapContainFeature) {
            Log.i(TAG, "mapAPNFeature : map does not contain APN feature or map is empty");
            // Unknown feature names are taken as a numeric network capability
            try {
                capability = Integer.parseInt(feature);
            } catch (NumberFormatException e) {
                Log.e(TAG , "mapAPNFeature : received NumberFormatException - " + e.toString());
                Log.i(TAG, "mapAPNFeature : Adding default capability");
                capability = NetworkCapabilities.NET_CAPABILITY_INTERNET; // default
            }
        }

        Log.i(TAG, "mapAPNFeature : capability = " + capability);

        return new Integer[]{capability};
    }

    /**
     * A HashSet drops repeats but does not keep order, so {12, 12, 4} comes back as two values in
     * hash order; an empty input gives an empty array.
     */
    public synchronized Integer[] removeDuplicateNetCapabilities(int[] networkCapabilities){
        Log.i(TAG, "removeDuplicateNetCapabilities: ");

        HashSet<Integer> _newNetCapList = new HashSet<Integer>();
        for (int _netCap : networkCapabilities) {
            Log.i(TAG, "removeDuplicateNetCapabilities: _netCap =" + _netCap);
            _newNetCapList.add(_netCap);
        }

        Log.i(TAG, "removeDuplicateNetCapabilities: updated networkCapability is " + _newNetCapList);

        return _newNetCapList.toArray(new Integer[_newNetCapList.size()]);
    }

    /**
     * Every given capability is required together with cellular transport, so the request matches
     * only a cellular network that has all of them.
     */
    public synchronized NetworkRequest getNetworkRequestForCapability(Integer[] capability) {
        Log.i(TAG, "getNetworkRequestForCapability : capability = " + Arrays.toString(capability));

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        for (Integer _cap: capability) {
            builder.addCapability(_cap);
        }

        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        return builder.build();
    }

    public synchronized void updateNetworkObjectMap(String apnFeature, Network network) {
        Log.i(TAG, "updateNetworkObjectMap : apnFeature = " + apnFeature + " network = " + network);

        if(networkObjectMap != null) {
            networkObjectMap.put(apnFeature,network);
        } else {
            Log.i(TAG, "updateNetworkObjectMap : map is empty or null");
        }
    }


    public synchronized void removeNetworkObjectFromMap(String apnFeature) {
        Log.i(TAG, "removeNetworkObjectFromMap : apnFeature = " + apnFeature);

        if(networkObjectMap != null) {
            networkObjectMap.remove(apnFeature);
        } else {
            Log.i(TAG, "removeNetworkObjectFromMap : map is empty or null");
        }
    }

    /**
     * Returns null for a null or empty name, an empty map or an unknown feature; unlike the
     * callback getter, it leaves the entry in the map.
     */
    public synchronized Network getNetworkObjectForFeature(String apnFeature) {
        Log.i(TAG, "getNetworkObjectForFeature : apnFeature = " + apnFeature);
        boolean _doesMapContainsFeature;
        Network _network = null;

        if((apnFeature == null) || (apnFeature.isEmpty())) {
            Log.i(TAG, "getNetworkObjectForFeature : apnFeature = " + apnFeature + " is null or empty");
        } else if((networkObjectMap == null) || (networkObjectMap.isEmpty())) {
            Log.i(TAG, "getNetworkObjectForFeature : networkObjectMap is null or empty");
        } else {
            _doesMapContainsFeature = networkObjectMap.containsKey(apnFeature);

            Log.i(TAG, "getNetworkObjectForFeature : _doesMapContainsFeature = " + _doesMapContainsFeature);

            if(_doesMapContainsFeature) {
                _network = networkObjectMap.get(apnFeature);
            }
        }

        return _network;
    }

    public synchronized void updateNetworkCallbackMap(String apnFeature, ConnectivityManager.NetworkCallback nwCallback) {
        Log.i(TAG, "updateNetworkCallbackMap : apnFeature = " + apnFeature + ", nwCallback = " + nwCallback);

        if(networkCallbackMap != null) {
            networkCallbackMap.put(apnFeature,nwCallback);
        } else {
            Log.i(TAG, "updateNetworkCallbackMap : map is empty or null");
        }
    }

    /**
     * Acts as a take: a found callback is removed before it is returned, so a second call for the
     * same feature returns null until updateNetworkCallbackMap stores one again.
     */
    public synchronized ConnectivityManager.NetworkCallback getNetworkCallbackForFeature(String apnFeature) {
        Log.i(TAG, "getNetworkCallbackForFeature : apnFeature = " + apnFeature);

        boolean _doesMapContainsFeature;
        ConnectivityManager.NetworkCallback _nwCallback = null;

        if((apnFeature == null) || (apnFeature.isEmpty())) {
            Log.i(TAG, "getNetworkCallbackForFeature : apnFeature = " + apnFeature + " is null or empty");
        } else if((networkCallbackMap == null) || (networkCallbackMap.isEmpty())) {
            Log.i(TAG, "getNetworkCallbackForFeature : networkCallbackMap is null or empty");
        } else {
            _doesMapContainsFeature = networkCallbackMap.containsKey(apnFeature);

            Log.i(TAG, "getNetworkCallbackForFeature : _doesMapContainsFeature = " + _doesMapContainsFeature);

            if(_doesMapContainsFeature) {
                _nwCallback = networkCallbackMap.get(apnFeature);
            }
        }

        if(_nwCallback != null) {
            Log.i(TAG, "getNetworkCallbackForFeature : _nwCallback is available, updating networkCallbackMap");
            networkCallbackMap.remove(apnFeature);
        } else {
            Log.i(TAG, "getNetworkCallbackForFeature : _nwCallback is null");
        }

        return _nwCallback;
    }


    /**
     * Holds one feature's pending release. The Timer and TimerTask fields are non-null only while
     * a release is waiting, and cancel uses that state to decide whether to lower the count.
     */
    private class APNTimerTask {

        private Timer apnTimer = null;
        private TimerTask apnTimerTask = null;
        private String apnFeature = null;

        APNTimerTask(String apnFeature) {
            this.apnFeature = apnFeature;
        }

        /**
         * Each call makes a new Timer, which has its own thread, and a new task, replacing the
         * fields. An older task that still runs sees it is no longer the current one and returns.
         */
        private synchronized int schedule(final IAPNTimerTask apnTaskCallBack, final int requestCode){

            int result = 1;
            apnTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "Started executing APN timer task");

                    // Fields are cleared before the decrement, so a later cancel() finds no timer
                    // and does not decrement a second time. Cancelling the Timer from inside its
                    // own task ends its thread once this run returns. Under the lock cancel()
                    // takes, so that a cancel or a new schedule that came first wins and this
                    // run does nothing.
                    synchronized (APNTimerTask.this) {
                        if (apnTimerTask != this) {
                            return;
                        }
                        apnTimerTask.cancel();
                        apnTimer.cancel();
                        apnTimerTask = null;
                        apnTimer = null;
                    }

                    // The decrement runs after the lock is released. Manager methods lock the
                    // manager and then this task, so taking the manager's lock while holding the
                    // task's would be the reverse order.
                    APNConnectionManager.this.decrementConnectionCount(apnFeature);

                    if(apnTaskCallBack != null) {
                        int result = apnTaskCallBack.onTimerTaskExpired(requestCode, apnFeature);
                        Log.i(TAG, "onTimerTaskExpired for "  +apnFeature + " result: " + result + " requestCode: " + requestCode);
                    }
                    // Removing the entry last lets the next schedule for this feature build a
                    // fresh APNTimerTask.
                    apnTimerTaskMap.remove(apnFeature);
                }
            };

            apnTimer = new Timer();

            // Schedule the APN timer task
            try {
                apnTimer.schedule(apnTimerTask, STOP_APN_FEATURE_TIMER);
            } catch (Exception e) {
                Log.i(TAG, "Exception for scheduling APN timer task" + e.getStackTrace());

                // If the timer cannot be set, the release happens at once: the count drops now,
                // and the callback's result becomes the return value.
                apnTimerTask = null;
                apnTimer = null;
                APNConnectionManager.this.decrementConnectionCount(apnFeature);

                if(apnTaskCallBack != null) {
                    result = apnTaskCallBack.onTimerTaskExpired(requestCode, apnFeature);
                    Log.i(TAG, "onTimerTaskExpired for "  +apnFeature + " result: " + result + " requestCode: " + requestCode);
                }
            }

            return result;
        }

        private synchronized void cancel(String apnFeature){

            if(apnTimerTask != null) {
                apnTimerTask.cancel();
                apnTimerTask = null;
            }

            if(apnTimer != null) {
                apnTimer.cancel();
                apnTimer = null;
                Log.i(TAG, "Cancelled running APN timer task for " +apnFeature);

                // Only a timer that has not fired yet lowers the count here, so each scheduled
                // release lowers it exactly once, either by running or by being cancelled.
                APNConnectionManager.this.decrementConnectionCount(apnFeature);
            }
        }
    }
}
