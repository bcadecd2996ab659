package com.qualcomm.ltebc.aidl;

/**
 * deregisterStreamingApp request: only the header type and appInstanceId go into the message; the body is empty.
 */
public class DeregisterStreamingApp extends MspRequest {
    public DeregisterStreamingApp(String appInstanceId) {
        super("deregisterStreamingApp", appInstanceId);
    }
}
