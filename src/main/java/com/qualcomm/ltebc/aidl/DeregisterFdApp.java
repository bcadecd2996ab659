package com.qualcomm.ltebc.aidl;

import org.json.JSONObject;

/**
 * deregisterFdApp request: only the header type and appInstanceId go into the message; the body is
 * empty.
 */
public class DeregisterFdApp {
    private static final String TYPE = "deregisterFdApp";

    private final String appInstanceId;

    public DeregisterFdApp(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public String toJsonString() {
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        return JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, new JSONObject()).toString();
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }
}
