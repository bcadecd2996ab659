/*
 * Picks and caches the link object used to reach the embmssl server: the simulator link when the
 * simulator is enabled, the AIDL link when the server interface type resolves to AIDL, and the QMI
 * link otherwise. The interface type is resolved in a fixed order. The simulator flag is checked
 * first, then a value stored in the client app's shared preferences, then a ServiceManager
 * declaration check whose result is written back to preferences. The license check compares the
 * server's version string with a fixed minimum, and it returns false until getEmbmsslHandle has
 * set the handle.
 */
package com.qualcomm.ltebc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.ServiceManager;
import android.util.Log;

import java.util.StringTokenizer;

public class LTEQmiLinkManager {

    private static final String TAG = "LTEQmiLinkManager";

    /**
     * Set by the first getEmbmsslHandle call and reused afterwards, so later changes to the
     * simulator flag do not switch links.
     */
    private LTEQMILinkBase mLTEQMILinkBase;

    /**
     * Lazily created singleton; see getInstance.
     */
    private static LTEQmiLinkManager mLTEQmiLinkManager;

    public static final int EMBMSSL_SERVER_INTERFACE_TYPE_UNKNOWN = 0;
    public static final int EMBMSSL_SERVER_INTERFACE_TYPE_HIDL = 1;
    public static final int EMBMSSL_SERVER_INTERFACE_TYPE_AIDL = 2;
    public static final int EMBMSSL_SERVER_INTERFACE_TYPE_SIMULATOR = 3;

    /**
     * Preference key under which the resolved interface type is stored between runs.
     */
    public final String EMBMSSL_SERVER_INTERFACE_TYPE =
            "embmssl_server_interface_type";

    private final int MAJOR_VERSION_INDEX = 0;
    private final int MINOR_VERSION_INDEX = 1;
    private final int INTERNAL_VERSION_INDEX = 2;

    /**
     * Minimum server version, in major.minor.internal form, that supports the license check; only
     * the major and minor parts are compared.
     */
    private final String SERVER_MIN_LICENSE_SUPPORT_VERSION = "00.10.00";

    private LTEQmiLinkManager() {
        Log.i(TAG, "Creating LTEQmiLinkManager");
    }

    /**
     * Stays UNKNOWN until the first getEmbmsslServerInterfaceType call; any other value is then
     * kept for the life of this instance.
     */
    private int embmsslServerInterfaceType = EMBMSSL_SERVER_INTERFACE_TYPE_UNKNOWN;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static LTEQmiLinkManager getInstance() {
        if (mLTEQmiLinkManager == null) {
            mLTEQmiLinkManager = new LTEQmiLinkManager();
        }
        return mLTEQmiLinkManager;
    }

    public LTEQMILinkBase getEmbmsslHandle() {
        if (mLTEQMILinkBase != null) return mLTEQMILinkBase;

        // The simulator flag is checked before AIDL detection, so the simulator link wins even on
        // devices that declare the AIDL service.
        if (LTEAppHelper.getInstance().getEnableEmbmsSim()) {
            mLTEQMILinkBase = LTEEmbmsLink.getInstance();
        } else if (isEmbmsslAidlAvailable()) {
            mLTEQMILinkBase = LTEQMIAidlLink.getInstance();
        } else {
            mLTEQMILinkBase = LTEQMILink.getInstance();
        }

        return mLTEQMILinkBase;
    }

    public boolean isEmbmsslAidlAvailable() {
        return (getEmbmsslServerInterfaceType() == EMBMSSL_SERVER_INTERFACE_TYPE_AIDL);
    }

    public int getEmbmsslServerInterfaceType() {
        if (embmsslServerInterfaceType == EMBMSSL_SERVER_INTERFACE_TYPE_UNKNOWN) {
            if (LTEAppHelper.getInstance().getEnableEmbmsSim()) {
                Log.d(TAG, "getEmbmsslServerInterfaceType : embms simulator");
                embmsslServerInterfaceType = EMBMSSL_SERVER_INTERFACE_TYPE_SIMULATOR;
            } else {
                Log.v(TAG, "getEmbmsslServerInterfaceType : reading embmssl type from preference");
                embmsslServerInterfaceType = getEmbmsslServerInterfaceTypeFromPreference();
            }
        }
        // Reached only when the preference held no stored value, since the simulator branch sets
        // SIMULATOR; the probed type is saved so later runs read it from preferences instead of
        // querying ServiceManager.
        if (embmsslServerInterfaceType == EMBMSSL_SERVER_INTERFACE_TYPE_UNKNOWN) {
            Log.d(TAG, "getEmbmsslServerInterfaceType : embmssl type is not present in preference");
            embmsslServerInterfaceType = getEmbmsslServerInterfaceTypeFromServiceManager();
            saveEmbmsslServerInterfaceTypeInPreference(embmsslServerInterfaceType);
        }
        Log.v(TAG, "getEmbmsslServerInterfaceType : embmsslServerInterfaceType - " + embmsslServerInterfaceType);
        return embmsslServerInterfaceType;
    }

    private int getEmbmsslServerInterfaceTypeFromServiceManager() {
        // Falls back to HIDL both when AIDL is not declared and when the query throws
        // SecurityException, so this never returns UNKNOWN and the saved value is always usable.
        int interfaceType = EMBMSSL_SERVER_INTERFACE_TYPE_HIDL;
        try {
            if (ServiceManager.isDeclared(LTEQMIAidlLink.AIDL_SERVICE_NAME)) {
                Log.i(TAG, "Embmsssl AIDL service is available");
                interfaceType = EMBMSSL_SERVER_INTERFACE_TYPE_AIDL;
            } else {
                Log.i(TAG, "Embmsssl AIDL service is not available");
                interfaceType = EMBMSSL_SERVER_INTERFACE_TYPE_HIDL;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Security exception while invoking ServiceManager isDeclared");
            interfaceType = EMBMSSL_SERVER_INTERFACE_TYPE_HIDL;
        }
        return interfaceType;
    }

    private int getEmbmsslServerInterfaceTypeFromPreference() {
        SharedPreferences sharedPref = LTEApplication.getInstance().getApplicationContext()
                .getSharedPreferences(LTEAppHelper.SHARED_PREF_CLIENT_APP, Context.MODE_PRIVATE);
        int type = sharedPref.getInt(EMBMSSL_SERVER_INTERFACE_TYPE, EMBMSSL_SERVER_INTERFACE_TYPE_UNKNOWN);
        Log.d(TAG, "getEmbmsslServerInterfaceTypeFromPreference: embmssl interface type - " + type );
        return type;
    }

    private void saveEmbmsslServerInterfaceTypeInPreference(int interfaceType) {
        Log.d(TAG, "saveEmbmsslServerInterfaceTypeInPreference: embmssl interface type - " + interfaceType );
        SharedPreferences sharedPref =
                LTEApplication.getInstance().getApplicationContext()
                        .getSharedPreferences(LTEAppHelper.SHARED_PREF_CLIENT_APP,
                                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(EMBMSSL_SERVER_INTERFACE_TYPE, interfaceType);
        // commit writes synchronously, so the type is stored before this method returns.
        editor.commit();
    }

    public boolean isEmbmsslServerLicenseCheckAvailable() {
        if (isEmbmsslAidlAvailable()) {
            if (mLTEQMILinkBase == null) {
                Log.e(TAG, "isEmbmsslServerLicenseCheckAvailable : LTEQmiLink handle null");
                return false;
            }
            String serverVersion = mLTEQMILinkBase.getEmbmsslServerVersion();
            if (serverVersion == null || serverVersion.isEmpty()) {
                Log.e(TAG, "isEmbmsslServerLicenseCheckAvailable : serverVersion is null or empty");
                return false;
            } else {
                Log.d(TAG, "isEmbmsslServerLicenseCheckAvailable: min license support version - " + SERVER_MIN_LICENSE_SUPPORT_VERSION);
                Log.d(TAG, "isEmbmsslServerLicenseCheckAvailable: current server version - " + serverVersion);
                int[] serverParsedVersion = parseVersion(serverVersion);
                int[] licenseMinSupportVersion = parseVersion(SERVER_MIN_LICENSE_SUPPORT_VERSION);
                // && binds tighter than ||, so this means major greater, or major equal and minor
                // at least equal; the internal part is ignored. Example: "00.12.03" parses to
                // [0,12,3], major 0 equals 0 and 12 >= 10, so true; "00.09.99" gives [0,9,99] and
                // is false.
                if (serverParsedVersion[MAJOR_VERSION_INDEX] > licenseMinSupportVersion[MAJOR_VERSION_INDEX]
                        || serverParsedVersion[MAJOR_VERSION_INDEX] == licenseMinSupportVersion[MAJOR_VERSION_INDEX]
                        && serverParsedVersion[MINOR_VERSION_INDEX] >= licenseMinSupportVersion[MINOR_VERSION_INDEX])
                {
                    Log.i(TAG, "isEmbmsslServerLicenseCheckAvailable - Available");
                    return true;
                }
            }
        }
        Log.i(TAG, "isEmbmsslServerLicenseCheckAvailable - Not Available");
        return false;
    }

    /**
     * Splits on dots into a three-element array, and missing parts stay 0, so "1.2" gives [1,2,0].
     * Leading zeros parse away ("00" is 0). A non-numeric token throws NumberFormatException, and
     * a fourth token overruns the array.
     */
    private int[] parseVersion(String versionStr) {
        StringTokenizer st = new StringTokenizer(versionStr, ".");
        int[] parsedVersion = new int[INTERNAL_VERSION_INDEX + 1];
        int i = 0;

        while (st.hasMoreElements()) {
            int version = Integer.valueOf(st.nextToken());
            Log.v(TAG, "parsedVersion[" + i + "] : " + version);
            parsedVersion[i++] = version;
        }

        return parsedVersion;
    }
}
