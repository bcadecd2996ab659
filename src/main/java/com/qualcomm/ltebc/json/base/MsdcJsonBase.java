/*
 * Holds the state shared by JSON message generators and parsers: the message type, the JSON text
 * and the app instance id.
 */
package com.qualcomm.ltebc.json.base;

public abstract class MsdcJsonBase {
    protected static final int DO_NOT_POPULATE_SERVICE_HANDLE = -1;

    protected String TYPE;
    protected String jsonString;
    protected String appInstanceId;

    public String getAppInstanceId() {
        return appInstanceId;
    }

    protected MsdcJsonBase(String strType){
        TYPE = strType;
    }
}
