package com.qualcomm.ltebc.aidl;

/**
 * registerStreamingApp request: only the header type and appInstanceId go into the message; the body is empty.
 */
public class RegisterStreamingApp extends MspRequest {
    public RegisterStreamingApp(String appInstanceId) {
        super("registerStreamingApp", appInstanceId);
    }
}
