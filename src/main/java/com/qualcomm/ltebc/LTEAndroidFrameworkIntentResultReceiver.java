/*
 * Receives the results of the ordered broadcasts this service sends to apps for file-descriptor,
 * download-result and cleanup actions, and relays the first two to the file delivery adaptor as
 * generator objects. onReceive runs on the main thread and copies the intent extras and result
 * code into small data holders straight away. It then posts the slower work to one background
 * HandlerThread owned by the singleton. For a descriptor request, the free and paused URI lists
 * from the result extras become FileDescriptorData entries, each holding a raw fd opened
 * read-write from a content URI. For a download result, the source URI, file URI and a pass/fail
 * flag from isResultOk are forwarded, and cleanup results are only logged.
 */
package com.qualcomm.ltebc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.telephony.mbms.DownloadRequest;
import android.telephony.mbms.FileInfo;
import android.telephony.mbms.MbmsDownloadReceiver;
import android.telephony.mbms.UriPathPair;
import android.util.Log;

import com.qualcomm.ltebc.json.data.FileDescriptorData;
import com.qualcomm.ltebc.json.generator.FileDownloadResultResponseGenerator;
import com.qualcomm.ltebc.json.generator.TempFileResponseJsonGenerator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible to receive intents sent from the Android Framework. This class also responsible
 * to process the result Intent, contacts LTEFileDeliveryServiceMSPAdaptor to process the
 * received Intents.
 */
public class LTEAndroidFrameworkIntentResultReceiver extends BroadcastReceiver {

    private static final String TAG = "AndroidFwkIntentRcvr";

    /**
     * Created lazily by getInstance; the sender passes this same object as the final receiver of
     * every ordered broadcast, so all results arrive here and share one worker thread.
     */
    private static LTEAndroidFrameworkIntentResultReceiver _instance = null;
    private Handler _handler;
    /**
     * Worker thread for the processing posted from onReceive; it is started in the constructor, so
     * each instance owns one running thread.
     */
    private HandlerThread _handlerThread = new HandlerThread("LTEBCOrderedBroadcastResultReceiverThread");

    /**
     * Creates singleton object of Broadcast Receiver used for getting result data from Manager
     *
     */
    public static LTEAndroidFrameworkIntentResultReceiver getInstance() {
        // Built on the first call; later calls return the same object, so this path starts the
        // worker thread only once.
        if(_instance == null) {
            _instance = new LTEAndroidFrameworkIntentResultReceiver();
        }
        return _instance;
    }

    /**
     * Base holder, always built inside onReceive, because getResultCode reads the broadcast
     * currently being delivered and only reflects it while onReceive runs; copying it here lets
     * the posted task use it later.
     */
    class OrderedBroadcastResultData {
        /*
           Holds common value for ordered broadcast form the Framework

        */
        String intentAction;
        String appId;
        String serviceId;
        int resultCode;

        OrderedBroadcastResultData(Intent i) {
            intentAction = i.getAction();
            // Same key the sender writes as QC_EXTRA_APP_ID, so the id that went out with the
            // request comes back in the result intent.
            appId = i.getStringExtra("qti.mbms.extra.APP_ID");
            serviceId = i.getStringExtra("android.telephony.mbms.extra.SERVICE_ID");
            resultCode = getResultCode();
        }
    }

    /**
     * Reads the download request and file info the sender attached; when either parcelable is
     * absent, its URI stays null and is passed on to the response generator as null.
     */
    class FileDownloadResultResponseData extends OrderedBroadcastResultData {
        String sourceUri;
        String fileUri;
        FileDownloadResultResponseData(Intent intent) {
            super(intent);
            DownloadRequest dl = intent.getParcelableExtra("android.telephony.extra.MBMS_DOWNLOAD_REQUEST");
            if(dl !=null)
                sourceUri = dl.getSourceUri().toString();

            FileInfo info = intent.getParcelableExtra("android.telephony.extra.MBMS_FILE_INFO");
            if(info !=null)
                fileUri = info.getUri().toString();
        }
    }

    class TempFileResultData extends OrderedBroadcastResultData {

        /**
         * Both lists start empty, so a null bundle leaves two empty lists; a present bundle with a
         * missing key replaces the list with null, which generateFileDescriptorList turns into an
         * empty list.
         */
        List<UriPathPair> freeUriPathPair = new ArrayList<UriPathPair>();
        List<UriPathPair> usedUriPathPair = new ArrayList<UriPathPair>();

        TempFileResultData(Intent intent, Bundle bundleExtras) {
            super(intent);
            if (bundleExtras != null) {
                freeUriPathPair = bundleExtras.getParcelableArrayList("android.telephony.mbms.extra.FREE_URI_LIST");
                // The paused URIs returned by the app are treated as the used list.
                usedUriPathPair = bundleExtras.getParcelableArrayList("android.telephony.mbms.extra.PAUSED_URI_LIST");
            } else {
                Log.e(TAG,"TempFileResultData: Bundle Received is NULL");
            }
        }
    }

    /**
    * Constructors. Do not instantiate directly, instead use getInstance().
    */
    public LTEAndroidFrameworkIntentResultReceiver() {
        // The thread must be started before getLooper, which returns null for a thread that is not
        // yet running.
        _handlerThread.start();
        _handler = new Handler(_handlerThread.getLooper());
    }

    /**
     * Processes broadcast intents sent from Manager.
     *
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onReceive : "+intent.toString());

        // Passing false means no empty bundle is made when the app set no result extras, so
        // bundleExtras can be null here.
        Bundle bundleExtras = getResultExtras(false);
        if("android.telephony.mbms.action.DOWNLOAD_RESULT_INTERNAL".equals(intent.getAction())) {
            Log.d(TAG, "Received Result for ACTION_DOWNLOAD_RESULT_INTERNAL");
            // Built here and not inside the task, so the result code is read while this broadcast
            // is still current.
            final FileDownloadResultResponseData fileDownloadResultResponseData =
                    new FileDownloadResultResponseData(intent);

            // Posted so the parsing and the file opening run off the main thread; tasks run one at
            // a time, in posting order, on the single worker thread.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    processDownloadResultResponse(fileDownloadResultResponseData);
                }
            });
        } else if("android.telephony.mbms.action.FILE_DESCRIPTOR_REQUEST".equals(intent.getAction())) {
            Log.d(TAG, "Received Result for ACTION_FILE_DESCRIPTOR_REQUEST");

            final TempFileResultData tempFileResultData = new TempFileResultData(intent, bundleExtras);

            _handler.post(new Runnable() {
                @Override
                public void run() {
                    processTempFileResponse(tempFileResultData);
                }
            });
        } else if("android.telephony.mbms.action.CLEANUP".equals(intent.getAction())) {
            // Cleanup results need no reply, so nothing is forwarded.
            Log.d(TAG, "Received Result for ACTION_CLEANUP");
        }
        else {
            Log.e(TAG, "Received Result for Unknown Intent :"+intent.getAction());
        }
    } // onReceive

    /**
     * Processes Result data for ACTION_FILE_DESCRIPTOR_REQUEST and sends the parsed data
     * to the MSP.
     *
     */
    void processTempFileResponse(TempFileResultData data) {

        // For any code that isResultOk rejects, nothing at all is sent to the adaptor for this
        // request.
        if(isResultOk(data.resultCode)) {
            List<UriPathPair> freeUriPathPair = data.freeUriPathPair;
            List<UriPathPair> usedUriPathPair = data.usedUriPathPair;

            // Example: three free pairs and one paused pair give a free list of three entries and
            // a used list of one, each entry carrying its file URI string and detached fd.
            ArrayList<FileDescriptorData> freeFileDescriptorList = generateFileDescriptorList(freeUriPathPair);
            ArrayList<FileDescriptorData> usedFileDescriptorList = generateFileDescriptorList(usedUriPathPair);

            TempFileResponseJsonGenerator tempFileResponseJsonGenerator =
                    new TempFileResponseJsonGenerator(data.appId, data.serviceId, freeFileDescriptorList, usedFileDescriptorList);
            LTEFileDeliveryServiceHelper.getInstance().lteFileDeliveryServiceMSPAdaptor.tempFileResponse(tempFileResponseJsonGenerator);
        }
    }

    /**
     * Processes Result data for ACTION_DOWNLOAD_RESULT_INTERNAL and sends the parsed data
     * to the MSP.
     *
     */
    void processDownloadResultResponse(FileDownloadResultResponseData data) {

        // Unlike the descriptor path, this response is always sent; the result code only sets its
        // success flag.
        FileDownloadResultResponseGenerator fileDownloadResultResponseGenerator =
                new FileDownloadResultResponseGenerator(data.appId, data.serviceId, data.sourceUri, data.fileUri,
                                                        isResultOk(data.resultCode));
        LTEFileDeliveryServiceHelper.getInstance().lteFileDeliveryServiceMSPAdaptor.fileDownloadResultResponse(fileDownloadResultResponseGenerator);
    }

    /**
     * This method creates FileDescriptor List
     * need for MSP based on the input UriPathPair list passed in
     *
     * @param uriPathPairList
     *            UriPathPair list
     * @return ArrayList<FileDescriptorData>
     */
    ArrayList<FileDescriptorData> generateFileDescriptorList(List<UriPathPair> uriPathPairList) {
        Uri contentUri;
        Uri fileUri;
        // Counts only the pairs that have a file URI and is used in log lines alone.
        int cnt = 0;
        Log.d(TAG, "generateFileDescriptorList for "+uriPathPairList);

        ArrayList<FileDescriptorData> resultList = new ArrayList<FileDescriptorData>();
        if(uriPathPairList == null) {
            Log.e(TAG, "generateFileDescriptorList has received null uriPathPairList ");
            return resultList;
        }

        // One entry is added per pair, in input order, even when both URIs are null; example:
        // pairs (file A, no content) and (no file, content B) give two entries, the first with no
        // fd set and the second with no file URI set.
        for (UriPathPair uriPathElement : uriPathPairList) {
            FileDescriptorData fileDescriptorData = new FileDescriptorData();
            fileUri = uriPathElement.getFilePathUri();
            if(fileUri != null) {
                cnt++;
                Log.d(TAG, cnt+" generateFileDescriptorList fileUri : "+fileUri.toString());
                fileDescriptorData.fileUri = fileUri.toString();
            }

            contentUri = uriPathElement.getContentUri();
            if(contentUri != null) {
                Log.d(TAG, cnt+" generateFileDescriptorList ContentUri : "+contentUri.toString());
                // A content URI that cannot be opened still yields an entry, with fd -1.
                fileDescriptorData.fileDescriptor = openFileAndGetNativeDescriptor(contentUri);
            }
            resultList.add(fileDescriptorData);
        }

        return resultList;
    }

    /**
     * This method creates File Descriptor
     * need for MSP for the input Content URI passed in
     *
     * @param contentUri
     *            content URI
     * @return int
     */
    private int openFileAndGetNativeDescriptor(Uri contentUri) {
        ParcelFileDescriptor parcelfd = null;
        // -1 is the value returned for every failure: null URI, missing context, null descriptor
        // or file not found.
        int nativeFd = -1;

        if(contentUri == null) {
            Log.e(TAG, "openFileAndGetNativeDescriptor ContentUri is NULL!!!");
            return nativeFd;
        }

        try {
            // The static application context can still be null, and then no file is opened.
            if(LTEApplication.getInstance().getApplicationContext() !=null) {
                Log.d(TAG, "openFileAndGetNativeDescriptor LTEApplication.getInstance");
                parcelfd = LTEApplication.getInstance().getApplicationContext().getContentResolver().openFileDescriptor(contentUri, "rw");
            }
            if(parcelfd !=null) {
                // detachFd hands ownership of the raw descriptor to the caller, so the
                // ParcelFileDescriptor will not close it and the number passed on stays open.
                nativeFd = parcelfd.detachFd();
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, "FileNotFoundException : "+e.toString());
        }

        return nativeFd;
    }

    /**
     * Looks up the file delivery service handle for the app and service ids, passing null as the
     * third argument; an INVALID_SERVICE_HANDLE result is only logged and returned as it is.
     */
    private int extractServiceHandle(String appId, String strSvcID) {

        Log.d(TAG, "extractServiceHandle strSvcID: " + strSvcID);
        Log.d(TAG, "extractServiceHandle appId: " + appId);

        int serviceHandle = LTEFileDeliveryServiceHelper.getInstance().getFdServiceHandle(appId,strSvcID, null);
        if(serviceHandle == LTECommonConstants.INVALID_SERVICE_HANDLE) {
            Log.e(TAG, "Invalid AppId / ServiceID");
        }
        return serviceHandle;
    }

    /**
     * This method is called to check the result code is success or error
     *
     * @param code
     *            result code
     * @return boolean
     */
    boolean isResultOk(int code) {
        // Only RESULT_OK and RESULT_DOWNLOAD_FINALIZATION_ERROR return true; every other listed
        // code, and any unknown one, logs and falls through to false.
        switch (code) {

            case MbmsDownloadReceiver.RESULT_OK: {
                Log.d(TAG, "RESULT_OK from Manager");
                return true;
            }

            case MbmsDownloadReceiver.RESULT_INVALID_ACTION: {
                Log.e(TAG, "Error Result from Manager : RESULT_INVALID_ACTION");
                break;
            }

            case MbmsDownloadReceiver.RESULT_MALFORMED_INTENT: {
                Log.e(TAG, "Error Result from Manager : RESULT_MALFORMED_INTENT");
                break;
            }

            case MbmsDownloadReceiver.RESULT_BAD_TEMP_FILE_ROOT: {
                Log.e(TAG, "Error Result from Manager : RESULT_BAD_TEMP_FILE_ROOT");
                break;
            }

            // Logged as an error but counted as success, so a download result with this code
            // reaches the adaptor with its success flag set.
            case MbmsDownloadReceiver.RESULT_DOWNLOAD_FINALIZATION_ERROR: {
                Log.e(TAG, "Error Result from Manager : RESULT_DOWNLOAD_FINALIZATION_ERROR");
                return true;
            }

            case MbmsDownloadReceiver.RESULT_TEMP_FILE_GENERATION_ERROR: {
                Log.e(TAG, "Error Result from Manager : RESULT_TEMP_FILE_GENERATION_ERROR");
                break;
            }

            case MbmsDownloadReceiver.RESULT_APP_NOTIFICATION_ERROR: {
                Log.e(TAG, "Error Result from Manager : RESULT_APP_NOTIFICATION_ERROR");
                break;
            }
            default: {
                Log.e(TAG, "Unknown Result code from Manager: "+ code);
                break;
            }
        }
        return false;
    }

}
