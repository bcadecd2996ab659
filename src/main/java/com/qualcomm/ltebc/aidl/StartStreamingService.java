/*
 * Asks the MSP to start one streaming service, named by its handle. putBody adds only that handle,
 * while the type and appInstanceId go to MspRequest.
 */
package com.qualcomm.ltebc.aidl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * startStreamingService request. Body: {serviceHandle}.
 */
public class StartStreamingService extends MspRequest {
    private final int serviceHandle;

    public StartStreamingService(String appInstanceId, int serviceHandle) {
        super("startStreamingService", appInstanceId);
        this.serviceHandle = serviceHandle;
    }

    @Override
    void putBody(JSONObject body) throws JSONException {
        body.put("serviceHandle", serviceHandle);
    }
}
