package com.qualcomm.ltebc.aidl;

/**
 * registerFdApp request: only the header type and appInstanceId go into the message; the body is empty.
 */
public class RegisterFdApp extends MspRequest {
    public RegisterFdApp(String appInstanceId) {
        super("registerFdApp", appInstanceId);
    }
}
