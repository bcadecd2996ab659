package com.qualcomm.ltebc.apn;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton that requests a cellular network through ConnectivityManager and waits until it has a
 * routable address. Release is deferred through an APNConnectionManager timer task. Every map
 * entry is keyed by Arrays.toString of the capabilities, for example {4, 1} gives "[4, 1]", so the
 * same capabilities in another order form a different key.
 */
public class AndroidAPNSettings implements IAPNTimerTask {

    private static final String TAG = "APNSettings";
    /**
     * Accepted alongside TelephonyManager.NETWORK_TYPE_LTE as a valid LTE network type.
     */
    private static final int NETWORK_TYPE_LTE_CA = 19;
    private String LTE = "LTE";
    private String ANY = "ANY";
    /**
     * The ordinal is passed as the timer request code, and onTimerTaskExpired acts only on
     * LOLLIPOP_AND_ABOVE (ordinal 2). Reordering these constants changes the codes.
     */
    enum requestCodeType{
        INVALID,
        LOLLIPOP_BELOW,
        LOLLIPOP_AND_ABOVE
    }
    private static AndroidAPNSettings androidAPNSettings;
    private Object networkCallbackLock = new Object();
    /**
     * Guarded by networkCallbackLock, as is the choice of networkCallback; written by the
     * callback of the latest request only and read by connectRequestedNetwork.
     */
    boolean flagNetworkAvailable = false;
    ConnectivityManager.NetworkCallback networkCallback = null;

    public static AndroidAPNSettings getInstance() {
        Log.i(TAG,"getInstance");
        if(androidAPNSettings == null) {
            androidAPNSettings = new AndroidAPNSettings();
        }
        return androidAPNSettings;
    }


    /**
     * "LTE" always requests the network. "ANY" requests it only when Wi-Fi is neither connected
     * nor connecting; otherwise it returns APN_REQUEST_FAILED so traffic stays on Wi-Fi. Any other
     * type leaves -1. Exceptions are logged and also give -1.
     */
    public int registerNetworkCallbackUsingAndroid(String networkTypeProvisioned, String url, Integer[] networkCapabilities) {
        int _flagResult = IAPNFeatureManager.SETUP_APN_FAILURE;
        Log.i(TAG,"registerNetworkCallbackUsingAndroid :  networkCapabilities = " + Arrays.toString(networkCapabilities) + " networkTypeProvisioned = " + networkTypeProvisioned);
        try {
            if( (networkCapabilities != null && networkCapabilities.length > 0) && (networkTypeProvisioned != null && !networkTypeProvisioned.isEmpty())) {

                printNetworkInformation();
                //If network type is given as "LTE"
                if(networkTypeProvisioned.equalsIgnoreCase(LTE)) {
                    Log.i(TAG,"connectRequestedNetwork : invoked");
                    _flagResult = connectRequestedNetwork(url, networkCapabilities);
                } else if( networkTypeProvisioned.equalsIgnoreCase(ANY)) {
                    NetworkInfo _networkInfoObj = APNFeatureHelper.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // No Wi-Fi information counts as Wi-Fi not connected.
                    if(_networkInfoObj != null && _networkInfoObj.isConnectedOrConnecting()) {
                        _flagResult = IAPNFeatureManager.APN_REQUEST_FAILED; //Network can be served by connected wifi, no need to register for android APN handling
                        Log.i(TAG,"registerNetworkCallbackUsingAndroid : _flagResult for TYPE_WIFI startUsingNetworkFeature call = " + _flagResult);
                    } else {
                        Log.i(TAG, "Wi-Fi not connected.");
                        _flagResult = connectRequestedNetwork(url, networkCapabilities);
                    }
                }
            } else {
                Log.i(TAG,"registerNetworkCallbackUsingAndroid : getAPNFeature and/or getNetworkType  and/or networkCapabilities are null or empty.");
                _flagResult = IAPNFeatureManager.APN_REQUEST_FAILED; //APN functionality is not requested, start without network functionalities
                Log.i(TAG, "registerNetworkCallbackUsingAndroid : apnFeature not available, skipping APN functionity ");
            }
        } catch( Exception  e) {
            e.printStackTrace();
            Log.i(TAG,"Exception while startUsingAndroidAPNSettings() function call : " + e.toString());
        }
        Log.i(TAG,"registerNetworkCallbackUsingAndroid : _flagResult ="+ _flagResult);
        return _flagResult;
    }

    /**
     * Does not unregister directly. When APNConnectionManager says a stop is needed, it schedules
     * a timer task, and onTimerTaskExpired performs the actual unregister.
     */
    public synchronized int unregisterNetworkCallbackUsingAndroid(Integer[] networkCapabilities) {
        String feature = Arrays.toString(networkCapabilities);
        Log.i(TAG,"unregisterNetworkCallbackUsingAndroid :  feature = " + feature);
        int _flagResult = -1;
        try {
            //If apnFeature is null or empty, stop call is not needed, so return from here.
            if(feature == null || feature.isEmpty()) {
                Log.i(TAG,"unregisterNetworkCallbackUsingAndroid : stop call not needed since apnFeature is null or empty");
                _flagResult = IAPNFeatureManager.APN_REQUEST_COMPLETED;
            } else {
                if( APNConnectionManager.getInstance().isStopCallNeeded(feature) == true) {
                    _flagResult = APNConnectionManager.getInstance().scheduleAPNTimerTask(feature , this,  requestCodeType.LOLLIPOP_AND_ABOVE.ordinal() );
                } else {
                    Log.i(TAG, "unregisterNetworkCallbackUsingAndroid : stop call not needed");
                    _flagResult = IAPNFeatureManager.APN_REQUEST_COMPLETED;
                }
            }
        } catch( Exception  e) {
            e.printStackTrace();
            Log.i(TAG,"Exception while unregisterNetworkCallbackUsingAndroid() function call" + e.toString());
        }
        Log.i(TAG,"unregisterNetworkCallbackUsingAndroid : _flagResult ="+ _flagResult);
        return _flagResult;
    }


    //----- ANDROID ACTUAL API HANDLING APIs -----
    private void initNetworkCallback(final String url, final Integer[] networkCapabilities) {
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Same key format as in connectRequestedNetwork, so map entries written here match
                // the ones read there.
                String feature = Arrays.toString(networkCapabilities);
                Log.i(TAG, "initNetworkCallback : onAvailable() network = " + network.toString()+", url = "+ url + ", feature = " +feature);
                URL _url = null;
                // A malformed url leaves _url null, so no host is resolved, isNetworkValid stays
                // false and the waiter is told the network is unavailable.
                try {
                    _url = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                InetAddress inet = null;
                if( _url != null ) {
                    try {
                        // Resolving through this Network sends the lookup over the requested
                        // network. The address family found here decides which link address counts
                        // as routable.
                        inet = network.getByName(_url.getHost());

                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                boolean isIPv4 = false, isIPv6 = false;
                if (inet != null) {
                    //IPv4
                    isIPv4 = (inet instanceof Inet4Address);
                    //IPv6
                    isIPv6 = (inet instanceof Inet6Address);
                }
                Log.i(TAG, "initNetworkCallback : isIPv4 = " + isIPv4 + ", isIPv6 = " + isIPv6);
                boolean isNetworkValid = false;
                if (isIPv4 || isIPv6) {
                    List<LinkAddress> _linkAddrList = new ArrayList<LinkAddress>();
                    LinkProperties _linkProp = APNFeatureHelper.getConnectivityManager().getLinkProperties(network);
                    if(_linkProp != null) {
                        _linkAddrList = _linkProp.getLinkAddresses();
                    }
                    Log.i(TAG, "initNetworkCallback : LinkAddress size = " + _linkAddrList.size());
                    for (LinkAddress laddr : _linkAddrList) {
                        InetAddress iNet = null;
                        iNet = laddr.getAddress();
                        Log.i(TAG, "initNetworkCallback : LinkAddress =  " + laddr + ", getHostAddress = " + iNet.getHostAddress() + ", isLinkLocalAddress = " + iNet.isLinkLocalAddress() + ", InetAddress IPv4 = " + (iNet instanceof Inet4Address) + ", InetAddress IPv6 = " + (iNet instanceof Inet6Address) + ", getScope() = " + laddr.getScope() + ", toString() = " + laddr.toString());
                        // Accepts only a link address of the same family as the resolved host. For
                        // an IPv4 host, (true == is IPv4) holds only for IPv4 addresses. For an
                        // IPv6 host, (false == is IPv4) holds only for non-IPv4 addresses, so the
                        // second test never adds a match.
                        if (isIPv4 == (iNet instanceof Inet4Address) || isIPv6 == (iNet instanceof Inet6Address)) {
                            Log.i(TAG, "initNetworkCallback : LinkProperties has the desired IP address(IPv6/IPv6) for routing");
                            isNetworkValid = true;
                            break;
                        }
                    }
                }
                Log.i(TAG, "initNetworkCallback : status of routing isNetworkValid = " + isNetworkValid);
                // The network is stored in the map before the flag is set and waiters are
                // notified, so a woken connectRequestedNetwork can already find it.
                if(isNetworkValid && network != null) {
                    APNConnectionManager.getInstance().updateNetworkObjectMap(feature, network);
                }
                //notify network availability status to waiting functions,
                //once we find either an IPv4 or IPv6 address on the available network object.
                //before setting the flag variable, take lock to ensure that a function is locked onto it's value
                synchronized (networkCallbackLock) {
                    // Only the callback of the latest request sets the flag and wakes its wait; an
                    // older callback, kept for another feature's network, leaves both alone.
                    if (networkCallback == this) {
                        flagNetworkAvailable = (isNetworkValid && network != null) ? true : false;
                        Log.i(TAG, "initNetworkCallback : onAvailable() setting _flagNetworkAvailable to " + flagNetworkAvailable);
                        networkCallbackLock.notifyAll();
                        Log.i(TAG, "notifyAll");
                    }
                }
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                Log.i(TAG, "initNetworkCallback : onCapabilitiesChanged() network = " + network.toString() + " , networkCapabilities = " + networkCapabilities.toString());
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                super.onLinkPropertiesChanged(network, linkProperties);
                if (linkProperties != null) {
                    Log.i(TAG, "initNetworkCallback : onLinkPropertiesChanged() linkProperties =  " + linkProperties.toString());
                }
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                Log.i(TAG, "initNetworkCallback : onLosing() network = " + network.toString() + " , maxMsToLive = " + maxMsToLive);
                // A losing network is treated as unavailable at once, and any waiter is woken so
                // it reports -1 instead of waiting out the timeout.
                synchronized (networkCallbackLock) {
                    if (networkCallback == this) {
                        flagNetworkAvailable = false;
                        Log.i(TAG, "initNetworkCallback : onLosing() setting _flagNetworkAvailable to " + flagNetworkAvailable);
                        networkCallbackLock.notifyAll();
                        Log.i(TAG, "notifyAll");
                    }
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.i(TAG, "initNetworkCallback : onLost() network =" + network.toString());
                //notify network availability status to waiting functions,
                //once we lost all the connections on lost network object.
                //before setting the flag variable, take lock to ensure that a function is locked onto it's value
                synchronized (networkCallbackLock) {
                    boolean isLatestRequest = (networkCallback == this);
                    if (isLatestRequest) {
                        flagNetworkAvailable = false;
                    }
                    String feature =  Arrays.toString(networkCapabilities);
                    APNConnectionManager.getInstance().resetConnectionCount(feature);
                    // With the count reset to 1, a stop schedules the deferred release. It is
                    // scheduled here directly: stopUsingAPNFeature would wait for this object's
                    // lock, which a request holds while it waits for networkCallbackLock, held here.
                    APNConnectionManager.getInstance().scheduleAPNTimerTask(feature, AndroidAPNSettings.this, requestCodeType.LOLLIPOP_AND_ABOVE.ordinal());
                    Log.i(TAG, "initNetworkCallback : onLost() setting _flagNetworkAvailable to " + flagNetworkAvailable);
                    if (isLatestRequest) {
                        networkCallbackLock.notifyAll();
                        Log.i(TAG, "notifyAll");
                    }

                }
            }
        };
    }

    /*
     * Requests the network matching the given capabilities and waits for it to become available.
     */
    private synchronized int connectRequestedNetwork( final String url, final Integer[] networkCapabilities) {
        int _flagResult = IAPNFeatureManager.SETUP_APN_FAILURE;

        int _networkType = -1;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            _networkType = TelephonyManager.NETWORK_TYPE_LTE;
        } else {
            _networkType = APNFeatureHelper.getTelephonyManager().getNetworkType();
        }
        Log.i(TAG,"connectRequestedNetwork : getNetworkType = " + _networkType);

        String feature = Arrays.toString(networkCapabilities);
        Log.i(TAG,"connectRequestedNetwork : feature = " + feature);
        if(APNConnectionManager.getInstance().isConnectionAlive(feature) == false) {
            if (_networkType != NETWORK_TYPE_LTE_CA && _networkType != TelephonyManager.NETWORK_TYPE_LTE) {
                Log.i(TAG, "connectRequestedNetwork : Failed due to invalid networkType");
            } else {
                try {
                    NetworkRequest networkRequest = APNConnectionManager.getInstance().getNetworkRequestForCapability(networkCapabilities);
                    Log.i(TAG, "connectRequestedNetwork : networkRequest = " + networkRequest.toString());
                    // Clear the flag before registering, so a true value left over from an earlier
                    // request is not taken as this network's availability. The new callback is made
                    // the latest under the same lock, so from here on an older one cannot set it.
                    synchronized (networkCallbackLock) {
                        flagNetworkAvailable = false;
                        initNetworkCallback(url, networkCapabilities);
                    }
                    APNFeatureHelper.getConnectivityManager().requestNetwork(networkRequest, networkCallback);

                    // onAvailable may fire before this block is entered. Testing the flag under
                    // the lock skips the wait in that case instead of sleeping the full timeout.
                    synchronized (networkCallbackLock) {
                        try {
                            if (!flagNetworkAvailable) {
                                // Waits once, for up to 10000 ms. An early wake-up from this
                                // request's onLosing or onLost, or a spurious notify, ends the wait,
                                // and the flag read afterwards alone decides the result.
                                networkCallbackLock.wait(APNFeatureHelper.networkCallbackSleepTime);
                            }
                            if (flagNetworkAvailable) {
                                // The connection count is initialized and the callback stored only
                                // on success; later starts for the same key take the
                                // isConnectionAlive branch.
                                APNConnectionManager.getInstance().initializeConnectionCount(feature);
                                if(networkCallback != null) {
                                    APNConnectionManager.getInstance().updateNetworkCallbackMap(feature, networkCallback);
                                }
                                _flagResult = IAPNFeatureManager.APN_REQUEST_COMPLETED;
                            } else {
                                _flagResult = IAPNFeatureManager.SETUP_APN_FAILURE;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A request whose network did not come up, or whose wait was interrupted, is
                    // withdrawn, so its callback cannot fire later and touch the flag or the maps.
                    if (_flagResult != IAPNFeatureManager.APN_REQUEST_COMPLETED) {
                        APNFeatureHelper.getConnectivityManager().unregisterNetworkCallback(networkCallback);
                    }

                    Log.i(TAG, "connectRequestedNetwork :\t_flagResult = " + _flagResult);
                } catch (IllegalArgumentException e) {
                    Log.i(TAG, "connectRequestedNetwork : IllegalArgumentException " + e.toString());
                }
            }
        } else {
            Log.i(TAG,"connectRequestedNetwork : Connection is alive, so returning success apn");
            // Reuse of a live connection only raises its count; each successful start is expected
            // to be balanced by a stop before the callback is released.
            APNConnectionManager.getInstance().incrementConnectionCount(feature);
            _flagResult = IAPNFeatureManager.APN_REQUEST_COMPLETED;
        }
        return _flagResult;
    }

    @Override
    public int onTimerTaskExpired(int requestCode, String apnFeature) {
        int _flagResult = -1;
        Log.i(TAG,"onTimerTaskExpired called for " +apnFeature+ " requestCode "+requestCode);

        if(requestCodeType.LOLLIPOP_AND_ABOVE.ordinal() == requestCode) {
            ConnectivityManager.NetworkCallback _nwCallback = APNConnectionManager.getInstance().getNetworkCallbackForFeature(apnFeature);
            if(_nwCallback != null) {
                Log.i(TAG,"unregisterNetworkCallbackUsingAndroid : unregisterNetworkCallback is invoked");
                APNFeatureHelper.getConnectivityManager().unregisterNetworkCallback(_nwCallback);
                Log.i(TAG, "unregisterNetworkCallbackUsingAndroid : calling removeNetworkObjectFromMap()");
                APNConnectionManager.getInstance().removeNetworkObjectFromMap(apnFeature);
            } else {
                Log.i(TAG,"unregisterNetworkCallbackUsingAndroid : stop need but NetworkCallback is NULL");
            }
            _flagResult = IAPNFeatureManager.APN_REQUEST_COMPLETED;
        }
        return _flagResult;
    }

    /*API to print network information*/
    private void printNetworkInformation() {
        Log.i(TAG, "printNetworkInformation");

        NetworkInfo _mobileNetworkInfoObj =  APNFeatureHelper.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        Log.i(TAG, "printNetworkInformation : mobile network state : " + _mobileNetworkInfoObj);

        NetworkInfo _wifiNetworkInfoObj = APNFeatureHelper.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Log.i(TAG, "printNetworkInformation : wifi network state : " + _wifiNetworkInfoObj);

    }



}
