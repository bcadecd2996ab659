/*
 * Holds the stalled service's handle and the MSP's error code, both filled in when the base parser
 * hands this class the body of a serviceStalled message; until then both read as 0.
 */
package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import org.json.JSONObject;

/**
 * serviceStalled notification from the MSP. Body: {serviceHandle, errorId}; a missing value reads
 * as 0.
 */
public class ServiceStalledNotification extends MsdcJsonParserBase {
    private int serviceHandle = 0;
    private int errorId = 0;

    public ServiceStalledNotification() {
        super("serviceStalled");
    }

    public int getServiceHandle() {
        return serviceHandle;
    }

    public int getErrorId() {
        return errorId;
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        serviceHandle = grabIntInBody("serviceHandle");
        errorId = grabIntInBody("errorId");
    }
}
