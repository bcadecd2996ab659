package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * streamingServices message, the MSP's answer to getStreamingServices. Body: {streamingServices:
 * [{serviceId, serviceHandle, serviceClass, serviceAvailability, mpdUri, serviceNameList: [{lang,
 * name}], serviceLanguageList: [lang], sessionStartTime, sessionEndTime}]}. The session times are
 * ms since the epoch and optional.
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
        if (services == null) {
            return;
        }
        // Entries that are not objects are skipped; missing keys keep the ServiceInfo defaults,
        // except serviceId, which stays null so the caller drops the entry.
        for (int i = 0; i < services.length(); i++) {
            JSONObject svcObj = services.optJSONObject(i);
            if (svcObj == null) {
                continue;
            }
            ServiceInfo svc = new ServiceInfo();
            svc.serviceId = svcObj.optString("serviceId", null);
            svc.serviceHandle = svcObj.optInt("serviceHandle", -1);
            svc.serviceClass = svcObj.optString("serviceClass", "");
            svc.serviceAvailability = svcObj.optInt("serviceAvailability", 0);
            svc.mpdUri = svcObj.optString("mpdUri", null);

            JSONArray names = svcObj.optJSONArray("serviceNameList");
            for (int j = 0; names != null && j < names.length(); j++) {
                JSONObject nameObj = names.optJSONObject(j);
                if (nameObj != null) {
                    ServiceInfo.ServiceName name = new ServiceInfo.ServiceName();
                    name.lang = nameObj.optString("lang", null);
                    name.name = nameObj.optString("name", null);
                    svc.serviceNameList.add(name);
                }
            }
            JSONArray languages = svcObj.optJSONArray("serviceLanguageList");
            for (int j = 0; languages != null && j < languages.length(); j++) {
                svc.serviceLanguageList.add(languages.isNull(j) ? null : languages.optString(j));
            }
            svc.sessionStartTime = getDate(svcObj, "sessionStartTime");
            svc.sessionEndTime = getDate(svcObj, "sessionEndTime");

            ServiceInfoExtended svcExt = new ServiceInfoExtended();
            svcExt.serviceInfo = svc;
            serviceinfoList.add(svcExt);
        }
    }

    private static Date getDate(JSONObject obj, String key) {
        return obj.isNull(key) ? null : new Date(obj.optLong(key));
    }
}
