package com.qualcomm.ltebc.aidl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One service of a streamingServices or fdServices message, as the MSP announces it.
 */
public class ServiceInfo {

    public static class ServiceName {
        public String lang;
        public String name;
    }

    public String serviceId;
    public int serviceHandle;
    public int serviceAvailability;
    public String serviceClass = "";
    public String mpdUri;
    public List<ServiceName> serviceNameList = new ArrayList<ServiceName>();
    public List<String> serviceLanguageList = new ArrayList<String>();
    public Date sessionStartTime;
    public Date sessionEndTime;
    public List<String> fileUriList = new ArrayList<String>();

    /**
     * Reads one service entry: {serviceId, serviceHandle, serviceClass, serviceAvailability,
     * mpdUri, serviceNameList: [{lang, name}], serviceLanguageList: [lang], sessionStartTime,
     * sessionEndTime, fileUriList: [uri]}; the session times are ms since the epoch. Missing keys
     * keep the defaults, except serviceId, which stays null so the caller drops the entry, and
     * serviceHandle, which becomes -1.
     */
    static ServiceInfo fromJson(JSONObject svcObj) {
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
                ServiceName name = new ServiceName();
                name.lang = nameObj.optString("lang", null);
                name.name = nameObj.optString("name", null);
                svc.serviceNameList.add(name);
            }
        }
        addStrings(svc.serviceLanguageList, svcObj.optJSONArray("serviceLanguageList"));
        svc.sessionStartTime = getDate(svcObj, "sessionStartTime");
        svc.sessionEndTime = getDate(svcObj, "sessionEndTime");
        addStrings(svc.fileUriList, svcObj.optJSONArray("fileUriList"));
        return svc;
    }

    private static void addStrings(List<String> list, JSONArray array) {
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.isNull(i) ? null : array.optString(i));
        }
    }

    private static Date getDate(JSONObject obj, String key) {
        return obj.isNull(key) ? null : new Date(obj.optLong(key));
    }
}
