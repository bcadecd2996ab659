/*
 * Counterpart of StartStreamingService, with the same one-field body. The handle is fixed at
 * construction, and the type and app instance id are passed to MspRequest.
 */
package com.qualcomm.ltebc.aidl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * stopStreamingService request. Body: {serviceHandle}.
 */
public class StopStreamingService extends MspRequest {
    private final int serviceHandle;

    public StopStreamingService(String appInstanceId, int serviceHandle) {
        super("stopStreamingService", appInstanceId);
        this.serviceHandle = serviceHandle;
    }

    @Override
    void putBody(JSONObject body) throws JSONException {
        body.put("serviceHandle", serviceHandle);
    }
}
