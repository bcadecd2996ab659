package com.qualcomm.ltebc.aidl;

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
}
