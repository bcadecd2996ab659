/*
 * Immutable: the constructor fixes the handle and the URI, and putBody copies them into the body.
 * The stopCapture type and the app instance id are passed to MspRequest.
 */
package com.qualcomm.ltebc.aidl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * stopCapture request. Body: {serviceHandle, sourceUri}, naming the download that startCapture
 * began.
 */
public class StopCapture extends MspRequest {
    private final int serviceHandle;
    private final String sourceUri;

    public StopCapture(String appInstanceId, int serviceHandle, String sourceUri) {
        super("stopCapture", appInstanceId);
        this.serviceHandle = serviceHandle;
        this.sourceUri = sourceUri;
    }

    @Override
    void putBody(JSONObject body) throws JSONException {
        body.put("serviceHandle", serviceHandle);
        body.put("sourceUri", sourceUri);
    }
}
