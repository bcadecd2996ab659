package com.qualcomm.ltebc.aidl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * stopCapture request. Body: {serviceHandle, sourceUri}, naming the download that startCapture
 * began.
 */
public class StopCapture {
    private static final String TYPE = "stopCapture";

    private final String appInstanceId;
    private final int serviceHandle;
    private final String sourceUri;

    public StopCapture(String appInstanceId, int serviceHandle, String sourceUri) {
        this.appInstanceId = appInstanceId;
        this.serviceHandle = serviceHandle;
        this.sourceUri = sourceUri;
    }

    public String toJsonString() {
        JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("serviceHandle", serviceHandle);
            jsonBodyObj.put("sourceUri", sourceUri);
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
