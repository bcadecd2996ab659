package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fdServices message. Body: {fdServices: [{serviceId, serviceHandle, serviceClass,
 * serviceNameList: [{lang, name}], serviceLanguageList: [lang], sessionStartTime,
 * sessionEndTime, fileUriList: [uri]}]}. The session times are ms since the epoch and optional.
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
            svc.serviceLanguageList.addAll(getStrings(svcObj.optJSONArray("serviceLanguageList")));
            svc.sessionStartTime = getDate(svcObj, "sessionStartTime");
            svc.sessionEndTime = getDate(svcObj, "sessionEndTime");
            svc.fileUriList.addAll(getStrings(svcObj.optJSONArray("fileUriList")));

            serviceinfoList.add(svc);
        }
    }

    private static List<String> getStrings(JSONArray array) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.isNull(i) ? null : array.optString(i));
        }
        return result;
    }

    private static Date getDate(JSONObject obj, String key) {
        return obj.isNull(key) ? null : new Date(obj.optLong(key));
    }
}
