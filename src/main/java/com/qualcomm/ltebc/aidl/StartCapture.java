package com.qualcomm.ltebc.aidl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * startCapture request. Body: {serviceHandle, sourceUri, storageLocation, captureOnce,
 * opaqueData, subscriptionId}. opaqueData is the base64 DownloadRequest that the MSP must echo
 * unchanged in its notifications for this download.
 */
public class StartCapture {
    private static final String TYPE = "startCapture";

    private final String appInstanceId;
    private final int serviceHandle;
    private final String sourceUri;
    private final String storageLocation;
    private final boolean captureOnce;
    private final String opaqueData;
    private final int subscriptionId;

    /**
     * @param storageLocation where the MSP should store the files; "" leaves it to the MSP, which
     *        then asks for temp files in the app's temp file root
     * @param captureOnce true to stop after the first complete file, false to keep capturing until
     *        stopCapture
     */
    public StartCapture(String appInstanceId, int serviceHandle, String sourceUri,
            String storageLocation, boolean captureOnce, String opaqueData, int subscriptionId) {
        this.appInstanceId = appInstanceId;
        this.serviceHandle = serviceHandle;
        this.sourceUri = sourceUri;
        this.storageLocation = storageLocation;
        this.captureOnce = captureOnce;
        this.opaqueData = opaqueData;
        this.subscriptionId = subscriptionId;
    }

    public String toJsonString() {
        JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("serviceHandle", serviceHandle);
            jsonBodyObj.put("sourceUri", sourceUri);
            jsonBodyObj.put("storageLocation", storageLocation);
            jsonBodyObj.put("captureOnce", captureOnce);
            jsonBodyObj.put("opaqueData", opaqueData);
            jsonBodyObj.put("subscriptionId", subscriptionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        return JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj).toString();
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }
}
