package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import org.json.JSONObject;

/**
 * mpdUpdated notification from the MSP. Body: {serviceHandle}; a missing handle reads as 0.
 */
public class MpdUpdateNotification extends MsdcJsonParserBase {
    private int serviceHandle = 0;

    public MpdUpdateNotification() {
        super("mpdUpdated");
    }

    public int getServiceHandle() {
        return serviceHandle;
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        serviceHandle = grabIntInBody("serviceHandle");
    }
}
