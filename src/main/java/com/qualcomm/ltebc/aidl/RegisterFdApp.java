package com.qualcomm.ltebc.aidl;

import org.json.JSONObject;

/**
 * registerFdApp request: only the header type and appInstanceId go into the message; the body is
 * empty.
 */
public class RegisterFdApp {
    private static final String TYPE = "registerFdApp";

    private final String appInstanceId;

    public RegisterFdApp(String appInstanceId) {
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
