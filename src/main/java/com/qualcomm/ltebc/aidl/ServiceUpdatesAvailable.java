package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import org.json.JSONObject;

/**
 * serviceUpdatesAvailable notification from the MSP. Only appInstanceId is read; the body is
 * ignored.
 */
public class ServiceUpdatesAvailable extends MsdcJsonParserBase {
    public ServiceUpdatesAvailable() {
        super("serviceUpdatesAvailable");
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
    }
}
