package com.qualcomm.ltebc.aidl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of one app instance to the MSP: the header names the request's type, and the body is
 * what putBody adds (nothing unless a request overrides it).
 */
abstract class MspRequest {
    private final String type;
    private final String appInstanceId;

    MspRequest(String type, String appInstanceId) {
        this.type = type;
        this.appInstanceId = appInstanceId;
    }

    void putBody(JSONObject body) throws JSONException {
    }

    public String toJsonString() {
        JSONObject jsonBodyObj = new JSONObject();
        try {
            putBody(jsonBodyObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(type);
        return JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj).toString();
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }
}
