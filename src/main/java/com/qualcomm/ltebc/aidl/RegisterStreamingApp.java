package com.qualcomm.ltebc.aidl;

import org.json.JSONObject;

/**
 * registerStreamingApp request: only the header type and appInstanceId go into the message; the body is empty.
 */
public class RegisterStreamingApp {
    private static final String TYPE = "registerStreamingApp";

    private final String appInstanceId;

    public RegisterStreamingApp(String appInstanceId) {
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
