/*
 * Turns JSON messages from the MSP into framework MBMS intents and delivers each one as an ordered
 * broadcast to the receiver of the app it belongs to. Each public method parses its JSON with a
 * parser or notification class, fills extras with the service id, temp file root and URI lists,
 * plus the app id for all but cleanup, and calls sendIntent. The target component is found by
 * extracting a uid from the app id, mapping it to a package name through the PackageManager and
 * asking VendorUtils for that package's receiver. LTEAndroidFrameworkIntentResultReceiver is the
 * result receiver of every broadcast, so replies return there. All lookups need LTEApplication's
 * static context, and without it nothing is sent.
 */
package com.qualcomm.ltebc;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.MbmsDownloadSession;
import android.telephony.mbms.DownloadRequest;
import android.telephony.mbms.vendor.VendorUtils;
import android.util.Log;

import com.qualcomm.ltebc.aidl.FileAvailableNotification;
import com.qualcomm.ltebc.aidl.FileDownloadFailureNotification;
import com.qualcomm.ltebc.aidl.FileInfo;
import com.qualcomm.ltebc.json.parser.CleanupRequestParser;
import com.qualcomm.ltebc.json.parser.TempFileRequestParser;

/**
 * Class responsible to trigger intents to Android Framework in response to LTE BC Indications
 */
public class LTEAndroidFrameworkIntentSender {

    private static final String TAG = "AndroidFwkIntentSender:";
    private static LTEAndroidFrameworkIntentSender _instance = null;
	
    // Extra constants for Qualcomm specific functionality:
    // The APP_ID & RESULT_CODE are QC specific values
    public static final String QC_EXTRA_APP_ID = "qti.mbms.extra.APP_ID";
    public static final String QC_EXTRA_RESULT_CODE = "qti.mbms.extra.RESULT_CODE";

    /**
     * For getting the Singleton instance
     */
    public static LTEAndroidFrameworkIntentSender getInstance() {
        // Built on the first call; the private constructor keeps this the only way to get an
        // instance.
        if (_instance == null) {
            _instance = new LTEAndroidFrameworkIntentSender();
        }
        return _instance;
    }

    /**
     * Instantiate directly using getInstance() only
     */
    private LTEAndroidFrameworkIntentSender() {

    }

    /**
     * For processing the temp file request received from MSP and send intent to Android Framework
     *
     * @param tempFileRequestJsonData
     *        received json data
     */
    public void processTempFileRequest(String tempFileRequestJsonData)
    {
        TempFileRequestParser tempFileRequestParser = new TempFileRequestParser();
        // The parser reads its values from this string, so it must be set before any getter is
        // called below.
        tempFileRequestParser.setJsonString(tempFileRequestJsonData);

        Intent tempFileRequestIntent = new Intent("android.telephony.mbms.action.FILE_DESCRIPTOR_REQUEST");
        tempFileRequestIntent.putExtra("android.telephony.mbms.extra.SERVICE_ID", tempFileRequestParser.getServiceId());
        // FD_COUNT asks the app for that many new temp file descriptors; PAUSED_LIST names temp
        // files already in use, which the reply returns under its paused list.
        tempFileRequestIntent.putExtra("android.telephony.mbms.extra.FD_COUNT", tempFileRequestParser.getCount());
        tempFileRequestIntent.putExtra("android.telephony.mbms.extra.TEMP_FILE_ROOT", tempFileRequestParser.getTempFileRoot());
        tempFileRequestIntent.putParcelableArrayListExtra("android.telephony.mbms.extra.PAUSED_LIST", tempFileRequestParser.getUsedTempFileUriList());
        tempFileRequestIntent.putExtra(QC_EXTRA_APP_ID, tempFileRequestParser.getAppInstanceId());
        // The app instance id is used twice: as an extra, so the result receiver can match the
        // reply, and to find which app's receiver gets the intent.
        sendIntent(tempFileRequestIntent, getComponent(tempFileRequestParser.getAppInstanceId()));
    }

    /**
     * For processing the file available indication received from MSP and send intent to Android Framework
     *
     * @param fileAvailableNotification
     *        received json data
     */
    public void fileAvailable(String fileAvailableNotification)
    {
        Log.i(TAG, "fileAvailable()");

        FileAvailableNotification fileAvailableJsonData = new FileAvailableNotification();
        fileAvailableJsonData.setJsonString(fileAvailableNotification);
        FileInfo fileInfoInput = fileAvailableJsonData.getFileInfo();

        // Rebuilt as the framework FileInfo so the result receiver can read its URI back from
        // MBMS_FILE_INFO.
        android.telephony.mbms.FileInfo managerFileinfo = new android.telephony.mbms.FileInfo(LTEUtils.getUriObject(fileInfoInput.uri),
                                                                                          fileInfoInput.contentType);

        Intent fileAvailableIntent = new Intent("android.telephony.mbms.action.DOWNLOAD_RESULT_INTERNAL");
        // The download request is rebuilt from the opaque data carried in the notification, which
        // lets the result receiver recover its source URI.
        fileAvailableIntent.putExtra("android.telephony.extra.MBMS_DOWNLOAD_REQUEST", getManagerDownloadRequest(fileAvailableJsonData));
        // Only the success intent carries FINAL_URI, taken from the downloaded location.
        fileAvailableIntent.putExtra("android.telephony.mbms.extra.FINAL_URI", LTEUtils.getUriObject(fileInfoInput.downloadedLocation));
        fileAvailableIntent.putExtra("android.telephony.extra.MBMS_FILE_INFO", managerFileinfo);
        fileAvailableIntent.putExtra("android.telephony.mbms.extra.TEMP_FILE_ROOT", fileAvailableJsonData.getTempFileRoot());
        fileAvailableIntent.putParcelableArrayListExtra("android.telephony.mbms.extra.TEMP_LIST", fileAvailableJsonData.getUndecodedFileUriList());
        fileAvailableIntent.putExtra(QC_EXTRA_APP_ID, fileAvailableJsonData.getAppInstanceId());
        fileAvailableIntent.putExtra("android.telephony.mbms.extra.SERVICE_ID", fileAvailableJsonData.getServiceId());
        // Download result: successful
        fileAvailableIntent.putExtra("android.telephony.extra.MBMS_DOWNLOAD_RESULT", MbmsDownloadSession.RESULT_SUCCESSFUL);

        sendIntent(fileAvailableIntent, getComponent(fileAvailableJsonData.getAppInstanceId()));
    }

    /**
     * For processing the FileDownloadFailure received from MSP and send intent to Android Framework
     *
     * @param fileDownloadFailureNotification
     *        received json data
     */
    public void fileDownloadFailure(String fileDownloadFailureNotification)
    {
        Log.i(TAG, "fileDownloadFailure()");
        // This notification is parsed in its constructor, not through setJsonString as the other
        // messages are.
        FileDownloadFailureNotification fileDownloadFailureNtfn = new FileDownloadFailureNotification(fileDownloadFailureNotification);
        // The failure notification supplies only a URI here, so the content type is left empty.
        android.telephony.mbms.FileInfo managerFileinfo = new android.telephony.mbms.FileInfo(LTEUtils.getUriObject(fileDownloadFailureNtfn.getUri()),
                                                                                          "");

        Intent fileFailureIntent = new Intent("android.telephony.mbms.action.DOWNLOAD_RESULT_INTERNAL");
        fileFailureIntent.putExtra("android.telephony.extra.MBMS_DOWNLOAD_REQUEST", getManagerDownloadRequest(fileDownloadFailureNtfn));
        fileFailureIntent.putExtra("android.telephony.extra.MBMS_FILE_INFO", managerFileinfo);
        fileFailureIntent.putExtra("android.telephony.mbms.extra.TEMP_FILE_ROOT", fileDownloadFailureNtfn.getTempFileRoot());
        fileFailureIntent.putParcelableArrayListExtra("android.telephony.mbms.extra.TEMP_LIST", fileDownloadFailureNtfn.getUndecodedFileUriList());
        fileFailureIntent.putExtra(QC_EXTRA_APP_ID, fileDownloadFailureNtfn.getAppInstanceId());
        fileFailureIntent.putExtra("android.telephony.mbms.extra.SERVICE_ID", fileDownloadFailureNtfn.getServiceId());
        // The failure reason string is mapped to a framework result code by getFailureCode.
        fileFailureIntent.putExtra("android.telephony.extra.MBMS_DOWNLOAD_RESULT", getFailureCode(fileDownloadFailureNtfn));

        sendIntent(fileFailureIntent, getComponent(fileDownloadFailureNtfn.getAppInstanceId()));
    }


    /**
     * For processing the clean up request received from MSP and send intent to Android Framework
     *
     * @param cleanupRequestJsonData
     *        received json data
     */
    public void cleanupRequest(String cleanupRequestJsonData)
    {
        Log.i(TAG, "cleanupRequest()");

        CleanupRequestParser cleanupRequestJsonParser = new CleanupRequestParser();
        cleanupRequestJsonParser.setJsonString(cleanupRequestJsonData);

        Intent cleanupIntent = new Intent("android.telephony.mbms.action.CLEANUP");
        cleanupIntent.putExtra("android.telephony.mbms.extra.SERVICE_ID", cleanupRequestJsonParser.getServiceId());
        cleanupIntent.putExtra("android.telephony.mbms.extra.TEMP_FILE_ROOT", cleanupRequestJsonParser.getTempFileRoot());
        cleanupIntent.putParcelableArrayListExtra("android.telephony.mbms.extra.TEMP_FILES_IN_USE", cleanupRequestJsonParser.getUsedTempFileUriList());

        sendIntent(cleanupIntent, getComponent(cleanupRequestJsonParser.getAppInstanceId()));
    }

    /**
     * For getting the Request Failure Code
     *
     * @param fdsNotification
     *    received fds notification
     * @return Result Code
     */
    private int getFailureCode(FileDownloadFailureNotification fdsNotification){

        // Comparison ignores case; example: "io_error" gives RESULT_IO_ERROR, "Cancelled" gives
        // RESULT_CANCELLED, and any other text, known or not, gives RESULT_EXPIRED.
        if(fdsNotification.getFailureReason().equalsIgnoreCase("IO_ERROR")){
            return MbmsDownloadSession.RESULT_IO_ERROR;
        }else if(fdsNotification.getFailureReason().equalsIgnoreCase("CANCELLED")){
            return MbmsDownloadSession.RESULT_CANCELLED;
        }else if(fdsNotification.getFailureReason().equalsIgnoreCase("EXPIRED")){
            return MbmsDownloadSession.RESULT_EXPIRED;
        }else{
            return MbmsDownloadSession.RESULT_EXPIRED;
        }
    }

    /**
     * To get the Component for the Intent
     *
     * @param appId
     *           app ID
     * @return ComponentName
     */
    private ComponentName getComponent(String appId) {
        Log.d(TAG, "getComponent()");
        Log.d(TAG, "appId : "+appId);
        Log.d(TAG, "getPackageName : "+ getPackageName(appId));
        // Stays null when the context is missing; sendIntent then drops the intent.
        ComponentName appReceiver = null;

        Context ctx = LTEApplication.getInstance().getApplicationContext();
        if(ctx !=null) {
            appReceiver = VendorUtils.getAppReceiverFromPackageName(ctx, getPackageName(appId));
        } else {
            Log.e(TAG, "getComponent() : ApplicationContext is not available");
        }
        return appReceiver;
    }

    /**
     * To get the Package Name
     *
     * @return String
     */
    private String getPackageName(String appId) {
        String packageName="";
        // The uid is taken out of the app id and mapped to the package that owns it; the empty
        // string is returned only when the context is missing.
        int uid = LTEUtils.extractUidFromAppId(appId);
        Context ctx = LTEApplication.getInstance().getApplicationContext();
        if(ctx !=null) {
            packageName = ctx.getPackageManager().getNameForUid(uid);
        } else {
            Log.e(TAG, "getPackageName() : ApplicationContext is not available");
        }
        return packageName;
    }

    /**
     * Get the DownloadRequest mapping to LTE Broadcast Manager.
     */
    private DownloadRequest getManagerDownloadRequest(Object obj) {

        // Dispatches on the notification type, as both types carry opaque data but share no common
        // type here.
        if(obj instanceof FileAvailableNotification) {
            FileAvailableNotification fileAvailableJsonData = (FileAvailableNotification)obj;
            return  LTEUtils.getManagerDownloadRequest(fileAvailableJsonData.getOpaqueData());
        }
        else if(obj instanceof FileDownloadFailureNotification) {
            FileDownloadFailureNotification fileDownloadFailureNtfn = (FileDownloadFailureNotification)obj;
            return  LTEUtils.getManagerDownloadRequest(fileDownloadFailureNtfn.getOpaqueData());
        }
        else {
            Log.e(TAG, "getManagerDownloadRequest Unknown Object Passed: "+obj.toString());
        }
        // Reached only for an unknown type, where an empty opaque string is used instead.
        return LTEUtils.getManagerDownloadRequest("");
    }

    /**
     * Send the intent to Android framework using the ordered broadcast call with
     * the receiver has LTEAndroidFrameworkIntentResultReceiver instance
     *
     * @param intent
     *          Intent to be sent
     * @param component
     *          Component to get the destination of the Intent
     */
    private void sendIntent(Intent intent, ComponentName component) {

        Context ctx = LTEApplication.getInstance().getApplicationContext();

        // Both the target component and the context are required; with either missing the intent
        // is only logged.
        if ((component != null) && (ctx !=null)) {

            intent.setComponent(component);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Log.d(TAG, "Send Intent to Android Framework : "+intent.toString());
            // Sent with RESULT_OK as the initial code, so the result receiver sees RESULT_OK
            // unless the app's receiver changes it; with a null scheduler the final receiver runs
            // on the main thread.
            ctx.sendOrderedBroadcast(intent, null, LTEAndroidFrameworkIntentResultReceiver.getInstance(), null, Activity.RESULT_OK, null, null);
        } else {
            Log.e(TAG, "Send Intent to Android Framework : ComponentName/LTEFileDeliveryService.getInstance() is NULL, CANNOT SEND INTENT");
            Log.e(TAG, "LTEFileDeliveryService.getInstance() : "+LTEFileDeliveryServiceSystem.getInstance());
            Log.e(TAG, "component : "+component);
        }
    }

} // LTEAndroidFrameworkIntentSender
