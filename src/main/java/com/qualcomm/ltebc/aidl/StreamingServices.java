package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * streamingServices message, the MSP's answer to getStreamingServices. Body: {streamingServices:
 * [service]}, each service as ServiceInfo.fromJson reads it, with its serviceAvailability and
 * mpdUri.
 */
public class StreamingServices extends MsdcJsonParserBase {
    private final List<ServiceInfoExtended> serviceinfoList = new ArrayList<ServiceInfoExtended>();

    public StreamingServices() {
        super("streamingServices");
    }

    /**
     * Never null; empty when the message has no usable "streamingServices" array.
     */
    public List<ServiceInfoExtended> getServiceinfoList() {
        return serviceinfoList;
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        serviceinfoList.clear();
        JSONArray services = bodyObject.optJSONArray("streamingServices");
        // Entries that are not objects are skipped.
        for (int i = 0; services != null && i < services.length(); i++) {
            JSONObject svcObj = services.optJSONObject(i);
            if (svcObj != null) {
                ServiceInfoExtended svcExt = new ServiceInfoExtended();
                svcExt.serviceInfo = ServiceInfo.fromJson(svcObj);
                serviceinfoList.add(svcExt);
            }
        }
    }
}
