package com.qualcomm.ltebc.aidl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * startStreamingService request. Body: {serviceHandle}.
 */
public class StartStreamingService {
    private static final String TYPE = "startStreamingService";

    private final String appInstanceId;
    private final int serviceHandle;

    public StartStreamingService(String appInstanceId, int serviceHandle) {
        this.appInstanceId = appInstanceId;
        this.serviceHandle = serviceHandle;
    }

    public String toJsonString() {
        JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("serviceHandle", serviceHandle);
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
