package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fdServices message. Body: {fdServices: [service]}, each service as ServiceInfo.fromJson reads
 * it, with its fileUriList.
 */
public class FdServices extends MsdcJsonParserBase {
    private final List<ServiceInfo> serviceinfoList = new ArrayList<ServiceInfo>();

    public FdServices() {
        super("fdServices");
    }

    /**
     * Never null; empty when the message has no usable "fdServices" array.
     */
    public List<ServiceInfo> getServiceinfoList() {
        return serviceinfoList;
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        serviceinfoList.clear();
        JSONArray services = bodyObject.optJSONArray("fdServices");
        // Entries that are not objects are skipped.
        for (int i = 0; services != null && i < services.length(); i++) {
            JSONObject svcObj = services.optJSONObject(i);
            if (svcObj != null) {
                serviceinfoList.add(ServiceInfo.fromJson(svcObj));
            }
        }
    }
}
