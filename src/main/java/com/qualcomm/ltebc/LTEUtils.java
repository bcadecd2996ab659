/*
 * Static helpers shared by the streaming, file-download and group-call front ends. The validation
 * helpers read the middleware init state, each front end's permission state and the carrier
 * authentication object, and doStandardValidationChecks runs them in a fixed order, returning a
 * status code or throwing. The lookup helpers resolve app ids, service ids, handles, URIs and
 * callbacks from a map of per-app records keyed by app id, falling back to that map when no record
 * is passed in. The rest convert between app ids and calling uids, Base64 text and bytes, and
 * language strings and Locale objects.
 */
package com.qualcomm.ltebc;

import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.telephony.mbms.DownloadRequest;
import android.telephony.mbms.MbmsErrors;
import android.util.Base64;
import android.util.Log;

import com.qualcomm.ltebc.aidl.ServiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LTEUtils
{
    private static final String TAG = "LTEBC-Utils";
    /**
     * Appended directly after the caller tag, so it begins with its own space-dash separator.
     */
    private static final String FEATURE_NOT_AVAILABLE_MSG = " - Ignoring notification (This feature is not available on the platform).";
    /**
     * Cap on the entries returned by the two locale converters; input past it is dropped.
     */
    private static final int MAX_LOCALES_SUPPORTED = 200;

    /**
     * Only logs at debug level; no recovery or state change happens here.
     */
    public static void handleUnrecoverableError(String callerTag)
    {
        Log.d(TAG, callerTag + " : " + "handleUnrecoverableError : MK_TEST - Unimplemented Method");
    }

    /**
     * Picks the helper whose permission state belongs to the caller's front-end type. Group-call
     * callers are recognised only from API level Q; on Q or later any other type returns false
     * without logging, while below Q the unrecognised type name is logged first.
     */
    public static <T> boolean isPermissionGranted(Object callingInstance, String callerTag)
    {
        if (callingInstance instanceof LTEAndroidFrameworkStreaming)
        {
            return LTEBroadcastServiceHelper.getInstance().permissionsGranted();
        }
        else if (callingInstance instanceof LTEAndroidFrameworkFileDownload)
        {
            return LTEFileDeliveryServiceHelper.getInstance().permissionsGranted();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (callingInstance instanceof LTEAndroidFrameworkGroupCall)
            {
                return LTEGroupCallServiceHelper.getInstance().permissionsGranted();
            }
            else
            {
                return false;
            }
        }
        else
        {
            Log.d(TAG, callerTag + " : " + "isPermissionGranted : Unsupported context provided. Type : " + callingInstance.getClass().getName());
            return false;
        }
    }

    /**
     * True only in the MSP-init-done state; every other state, the pending ones included, returns
     * false.
     */
    public static boolean isInitialized()
    {
        return  (LTEBCInitManager.getLTEBCInitInterface().getState() == LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_DONE);
    }

    /**
     * Treats both the permissions-pending and the MSP-init-pending states as pending.
     */
    public static boolean isInitializationPending()
    {
        return (LTEBCInitManager.getLTEBCInitInterface().getState() == LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_PERMISSIONS_PENDING ||
                LTEBCInitManager.getLTEBCInitInterface().getState() == LTEBCInitInterface.LTEBC_STATE_ENUM.LTEBC_MSP_INIT_PENDING );
    }

    /**
     * Checks the uid of the binder transaction being served. When the carrier has no
     * authentication object every app passes; otherwise the uid must have authenticated
     * successfully.
     */
    public static boolean isAppAuthenticated(String callerTag)
    {
        boolean ret = true;
        final int uid = Binder.getCallingUid();

        if( LTEBCFactory.getInstance().getCarrierInstance().getAuthentication() != null &&
                LTEBCFactory.getInstance().getCarrierInstance().getAuthentication().isSuccessfullyAuthenticated(uid) == false)
        {
            Log.d(TAG, callerTag + " : isAppAuthenticated : Invalid app. Not authenticated uid: " + uid);
            ret = false;
        }

        return ret;
    }

    /**
     * Locks the map itself, so the check cannot interleave with other code holding the same lock.
     * A null appId is never registered.
     */
    public static<T, S> boolean isAppRegistered( Map<String, LTEClientsDB.MbmsAppInfo<T, S>> mbmsAppInfoMap,
                                                 String appId)
    {
       boolean ret = true;

       synchronized (mbmsAppInfoMap)
       {
            if (appId == null || !mbmsAppInfoMap.containsKey(appId))
            {
                ret = false;
            }
       }

       return ret;
    }


    /**
     * Null caller and app id become empty strings before the lookup. Unlike the other getters this
     * never returns null: an unregistered app or a null-valued entry throws IllegalStateException.
     */
    public static<T, S> LTEClientsDB.MbmsAppInfo<T, S> getAppInfo( Map<String, LTEClientsDB.MbmsAppInfo<T, S>> mbmsAppInfoMap, String callerName, String appId)
    {
        LTEClientsDB.MbmsAppInfo<T, S> appInfo = null;

        final String caller = (callerName == null) ? "" : callerName + " : ";
        final String app = (appId == null) ? "" : appId ;

        final boolean appReg = isAppRegistered(mbmsAppInfoMap, app);
        if(appReg == false || ((appInfo = mbmsAppInfoMap.get(app)) == null) )
        {
            Log.d(TAG, caller + " : Missing Application info for application id: " + app);
            throw new IllegalStateException("Internal Error. Missing database entry for application: " + app);
        }

        return appInfo;
    }

    /**
     * Checks run in this order: registration, initialization, permissions, authentication. Only
     * the pending-initialization case returns an error code (ERROR_MIDDLEWARE_NOT_YET_READY);
     * every other failure throws IllegalStateException, and SUCCESS comes back when all pass. The
     * two flags can skip the init and permission checks, but registration and authentication
     * always run.
     */
    public static<T, S> int doStandardValidationChecks(Map<String, LTEClientsDB.MbmsAppInfo<T, S>> mbmsAppInfoMap, Object callingInstance, String callerName, String appId, boolean doInitCheck, boolean doPermissionsCheck)
    {
        final String caller = (callerName == null) ? "" : callerName + " : ";
        final String app = (appId == null) ? "" : appId ;
        final int uid = Binder.getCallingUid();

        if(isAppRegistered(mbmsAppInfoMap, app) == false)
        {
            Log.d(TAG, caller + " : Missing registration for App: " + app);
            throw new IllegalStateException("Missing callback registration. Cannot find registration for Application UID: " + uid);
        }

        // Pending is tested first because a pending state also fails isInitialized, which would
        // otherwise throw instead of returning the not-ready code.
        if(doInitCheck && LTEUtils.isInitializationPending())
        {
            Log.d(TAG, caller + " : Called when MSP initialization is still pending (App: " + app + ")");
            return MbmsErrors.GeneralErrors.ERROR_MIDDLEWARE_NOT_YET_READY;
        }
        else if(doInitCheck && LTEUtils.isInitialized() == false)
        {
            Log.d(TAG, caller + " : Called when MSP is not initialized or initialization has failed (App: " + app + ")");
            throw new IllegalStateException("MBMS service not initialized or initialization has failed");
        }

        if(doPermissionsCheck && LTEUtils.isPermissionGranted(callingInstance, caller) == false)
        {
            Log.d(TAG, caller + " : Called when App permissions have not been granted (App: " + app + ")");
            throw new IllegalStateException("MBMS service has not been granted sufficient permissions");
        }

        if(LTEUtils.isAppAuthenticated (callerName) == false)
        {
            Log.d(TAG, caller + " : App Authentication failed (App: " + app + ")");
            throw new IllegalStateException("App authentication failed for Application UID: " + uid);
        }

        return MbmsErrors.SUCCESS;
    }


    /**
     * Uses appInfo when given, else looks the app up in the map. An unknown app, or a service id
     * with no entry, yields INVALID_SERVICE_HANDLE; a null service id is looked up as the empty
     * string.
     */
    public static<T, S> int getServiceHandle(String callerTag, String appId, String serviceId, LTEClientsDB.MbmsAppInfo<T, S> appInfo, Map<String, LTEClientsDB.MbmsAppInfo<T, S>> mbmsAppInfoMap)
    {
        if(appInfo == null && appId != null && mbmsAppInfoMap != null)
        {
            appInfo = mbmsAppInfoMap.get(appId);
        }

        if(appInfo == null)
        {
            Log.d(TAG, callerTag + " : " + "getServiceHandle : Missing Application info for application id: " + appId);
            return LTECommonConstants.INVALID_SERVICE_HANDLE;
        }

        serviceId = (serviceId == null) ? "" : serviceId;
        LTEClientsDB.ServiceData svcData = appInfo.serviceIdToServiceDataLookupMap.get(serviceId);
        if(svcData == null)
        {
            Log.d(TAG, callerTag + " : " + "getServiceHandle : Invalid service id for application id: " + appId + ", service id: " + serviceId);
            return LTECommonConstants.INVALID_SERVICE_HANDLE;
        }

        return svcData.handle;
    }


    /**
     * Same lookup as getServiceHandle but returns the stored URI, or null when the app or service
     * is unknown.
     */
    public static<T, S> Uri getServiceUri(String callerTag, String appId, String serviceId, LTEClientsDB.MbmsAppInfo<T, S> appInfo, Map<String, LTEClientsDB.MbmsAppInfo<T, S>> mbmsAppInfoMap)
    {
        Uri ret = null;

        if(appInfo == null && appId != null && mbmsAppInfoMap != null)
        {
            appInfo = mbmsAppInfoMap.get(appId);
        }

        if(appInfo == null)
        {
            Log.d(TAG, callerTag + " : " + "getServiceUri : Missing Application info for application id: " + appId);
            return ret;
        }

        serviceId = (serviceId == null) ? "" : serviceId;
        LTEClientsDB.ServiceData svcData = appInfo.serviceIdToServiceDataLookupMap.get(serviceId);
        if(svcData == null)
        {
            Log.d(TAG, callerTag + " : " + "getServiceUri: Invalid service id for application id: " + appId + ", service id: " + serviceId);
            return ret;
        }

        return svcData.uri;
    }

    /**
     * Reverse lookup: scans the service map linearly and returns the first id whose entry carries
     * the given handle, in the map's iteration order. Null entries are skipped, and null is
     * returned when nothing matches.
     */
    public static<T, S> String getServiceId(String callerTag, String appId, Integer serviceHandle, LTEClientsDB.MbmsAppInfo<T, S> appInfo, Map<String, LTEClientsDB.MbmsAppInfo<T, S>> mbmsAppInfoMap)
    {
        String ret = null;

        if(appInfo == null && appId != null && mbmsAppInfoMap != null)
        {
            appInfo = mbmsAppInfoMap.get(appId);
        }

        if(appInfo == null)
        {
            Log.d(TAG, callerTag + " : " + "getServiceId : Missing Application info for application id: " + appId);
            return ret;
        }

        Set<Map.Entry<String, LTEClientsDB.ServiceData>> serviceDataSet = appInfo.serviceIdToServiceDataLookupMap.entrySet();
        Iterator<Map.Entry<String, LTEClientsDB.ServiceData>> it = serviceDataSet.iterator();

        while(it.hasNext())
        {
            Map.Entry<String, LTEClientsDB.ServiceData> entry = it.next();
            if( entry.getValue() != null && entry.getValue().handle == serviceHandle)
            {
                ret = entry.getKey();
                break;
            }
        }

        return ret;
    }


    /**
     * Finds the app id whose session callback is this exact object (reference equality, not
     * equals) while holding the map's lock for the scan; returns null for a null callback or no
     * match.
     */
    public static<T, S> String getIdentifier(Map<String, LTEClientsDB.MbmsAppInfo<T, S>> mbmsAppInfoMap, String callerTag, T callback)
    {
        Log.i(TAG, callerTag + " : " + "getIdentifier : Searching for Callback = " + callback);

        String identifier = null;
        if(callback == null)
        {
            return identifier;
        }

        synchronized (mbmsAppInfoMap)
        {
            Set<Map.Entry<String, LTEClientsDB.MbmsAppInfo<T, S>>> appDataSet = mbmsAppInfoMap.entrySet();
            Iterator<Map.Entry<String, LTEClientsDB.MbmsAppInfo<T, S>>> it = appDataSet.iterator();

            while (it.hasNext())
            {
                Map.Entry<String, LTEClientsDB.MbmsAppInfo<T, S>> entry = it.next();
                if (entry.getValue() != null && entry.getValue().appSessionCb != null)
                {
                    if (entry.getValue().appSessionCb == callback)
                    {
                        identifier = entry.getKey();
                        Log.i(TAG, callerTag + " : " + "getIdentifier : found callback : identifier = " + identifier);
                        break;
                    }
                }

            }
        }

        return identifier;
    }

    /**
     * Builds the id from the uid of the binder transaction currently being served.
     */
    public static String getAppId(String idPrefix)
    {
        return getAppId(idPrefix, Integer.toString(Binder.getCallingUid()));
    }

    /**
     * Joins prefix, separator and uid, with a null prefix treated as empty; e.g. prefix "stream"
     * and uid "10123" give "stream", then UID_SEPARATOR, then "10123".
     */
    public static String getAppId(String idPrefix, String uid)
    {
        idPrefix = (idPrefix == null) ? "" : idPrefix;
        return idPrefix + LTECommonConstants.UID_SEPARATOR + uid;
    }

    /**
     * Inverse of getAppId: takes the text after the last separator, so separators inside the
     * prefix do not matter, and for the id above it returns 10123. Returns -1 for null, for no
     * separator, or for nothing after it; a non-numeric suffix makes parseInt throw
     * NumberFormatException.
     */
    public static int extractUidFromAppId(String appId)
    {
        int index;
        if(appId != null && (index = appId.lastIndexOf(LTECommonConstants.UID_SEPARATOR)) != -1)
        {
            String uidStr = appId.substring(index + LTECommonConstants.UID_SEPARATOR.length());
            if(!uidStr.isEmpty())
            {
                return Integer.parseInt(uidStr);
            }
        }

        return -1;
    }


    public static String generateDownloadRequestId(String serviceId, Uri uri)
    {
        serviceId = (serviceId != null) ? serviceId : "";
        String strUri = "";
        if(uri != null)
        {
            strUri = uri.toString();
        }
        return serviceId + "-" + strUri;
    }

    /**
     * Null gives an empty string. Base64.DEFAULT inserts line breaks into long output, which
     * base64StringToByteArray accepts back.
     */
    public static String byteArrayToBase64String(byte[] byteArray)
    {
        String base64Str = "";
        if(byteArray != null)
        {
            base64Str = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }

        return base64Str;
    }

    /**
     * Null gives an empty array; malformed Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static byte[] base64StringToByteArray(String base64Str)
    {
        byte[] byteArray = new byte[0];
        if(base64Str != null)
        {
            byteArray = Base64.decode(base64Str, Base64.DEFAULT);
        }

        return byteArray;
    }


    /**
     * Expects the Base64 text of a serialized DownloadRequest; a null string decodes to an empty
     * array before it reaches the builder.
     */
    public static DownloadRequest getManagerDownloadRequest(String opaqueData)
    {
        DownloadRequest request = DownloadRequest.Builder.fromSerializedRequest(LTEUtils.base64StringToByteArray(opaqueData)).build();
        return request;
    }

    /**
     * Never returns null: null or empty input gives the Uri parsed from an empty string.
     */
    public static Uri getUriObject(String strUri)
    {
        if(strUri == null || strUri.length() == 0)
        {
            return Uri.parse("");
        }

        return Uri.parse(strUri);
    }

    public static String getFDServiceIDString(String appId, int serviceHandle)
    {
        return LTEFileDeliveryServiceHelper.getInstance().getFdServiceId(appId, serviceHandle, null);
    }

    /**
     * Keys each name by a Locale built from the language string alone, so its country part is
     * empty. Null entries, and entries with a null language or name, are skipped. A repeated
     * language overwrites the earlier name without growing the map, and the loop stops once the
     * map holds MAX_LOCALES_SUPPORTED entries. The list itself must not be null.
     */
    public static Map<Locale, String> convertServiceNamesToLocales(String callerTag, List<ServiceInfo.ServiceName> serviceNameList)
    {
        Map<Locale, String> svcNamesMap = Collections.synchronizedMap(new HashMap<Locale, String>());

        for (ServiceInfo.ServiceName service : serviceNameList)
        {
            if(service == null || service.lang == null || service.name == null)
            {
                Log.i(TAG, callerTag + " : convertServiceNamesToLocales : Found an invalid service name mapping for the locale. Ignoring the entry.");
                continue;
            }
            Locale serviceLocale = new Locale(service.lang);
            Log.i(TAG, callerTag + " : convertServiceNamesToLocales : Service name : " + service.name + ", Locale info, language : " + serviceLocale.getLanguage() + ", country : " + serviceLocale.getCountry());
            svcNamesMap.put(serviceLocale, service.name);
            if(svcNamesMap.size() == MAX_LOCALES_SUPPORTED)
            {
                Log.i(TAG, callerTag + " : convertServiceNamesToLocales : Reached Max Limit for Service Names list. Truncated to a Max allowed size of : " + MAX_LOCALES_SUPPORTED + ", original list size : " + serviceNameList.size());
                break;
            }
        }

        return svcNamesMap;
    }

    /**
     * Same conversion for bare language strings, kept in input order; unlike the map variant,
     * duplicates are kept and each one counts toward the cap.
     */
    public static List<Locale> convertServiceLanguagesToLocales(String callerTag, List<String> serviceLanguageList)
    {
        List<Locale> serviceLocalesList = new ArrayList<Locale>();

        for (String serviceLanguage : serviceLanguageList)
        {
            if(serviceLanguage == null)
            {
                Log.i(TAG, callerTag + " : convertServiceLanguagesToLocales : Found an invalid service language entry for the locale. Ignoring the entry.");
                continue;
            }
            Locale serviceLocale = new Locale(serviceLanguage);
            Log.i(TAG, callerTag + " : convertServiceLanguagesToLocales : Locale info, language : " + serviceLocale.getLanguage() + ", country : " + serviceLocale.getCountry());
            serviceLocalesList.add(serviceLocale);
            if(serviceLocalesList.size() == MAX_LOCALES_SUPPORTED)
            {
                Log.i(TAG, callerTag + " : convertServiceLanguagesToLocales : Reached Max Limit for Service Locales list. Truncated to a Max allowed size of : " + MAX_LOCALES_SUPPORTED + ", original list size : " + serviceLanguageList.size());
                break;
            }
        }

        return serviceLocalesList;
    }

    /**
     * Resolves the handle to a service id with getServiceId, then returns that id's callback from
     * serviceIdsCbMap; null when the map, app id, app record or service id is missing.
     */
    public static<T, S> S getServiceCallback(String callerTag, String appId, Integer serviceHandle, Map<String, LTEClientsDB.MbmsAppInfo<T, S>> mbmsAppInfoMap)
    {
        S cb = null;
        LTEClientsDB.MbmsAppInfo<T, S> appInfo;
        if(mbmsAppInfoMap != null && appId != null && ((appInfo = mbmsAppInfoMap.get(appId)) != null))
        {
            String serviceId = getServiceId(callerTag, appId, serviceHandle, appInfo, mbmsAppInfoMap);
            if(serviceId != null)
            {
                cb = appInfo.serviceIdsCbMap.get(serviceId);
            }
        }

        return cb;
    }

    /**
     * Logs at info level that a notification was ignored because the feature is absent.
     */
    public static void printlogFeatureNotAvailable(String callerTag)
    {
        Log.i(TAG, callerTag + FEATURE_NOT_AVAILABLE_MSG);
    }
}
