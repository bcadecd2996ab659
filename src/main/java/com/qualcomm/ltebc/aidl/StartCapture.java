package com.qualcomm.ltebc.aidl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * startCapture request. Body: {serviceHandle, sourceUri, storageLocation, captureOnce,
 * opaqueData, subscriptionId}. opaqueData is the base64 DownloadRequest that the MSP must echo
 * unchanged in its notifications for this download.
 */
public class StartCapture extends MspRequest {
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
        super("startCapture", appInstanceId);
        this.serviceHandle = serviceHandle;
        this.sourceUri = sourceUri;
        this.storageLocation = storageLocation;
        this.captureOnce = captureOnce;
        this.opaqueData = opaqueData;
        this.subscriptionId = subscriptionId;
    }

    @Override
    void putBody(JSONObject body) throws JSONException {
        body.put("serviceHandle", serviceHandle);
        body.put("sourceUri", sourceUri);
        body.put("storageLocation", storageLocation);
        body.put("captureOnce", captureOnce);
        body.put("opaqueData", opaqueData);
        body.put("subscriptionId", subscriptionId);
    }
}
