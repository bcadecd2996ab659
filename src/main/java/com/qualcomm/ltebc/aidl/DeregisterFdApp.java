package com.qualcomm.ltebc.aidl;

/**
 * deregisterFdApp request: only the header type and appInstanceId go into the message; the body is empty.
 */
public class DeregisterFdApp extends MspRequest {
    public DeregisterFdApp(String appInstanceId) {
        super("deregisterFdApp", appInstanceId);
    }
}
