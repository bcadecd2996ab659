package com.qualcomm.ltebc.aidl;

/**
 * One entry of a streamingServices message, wrapping the service it announces.
 */
public class ServiceInfoExtended {
    public ServiceInfo serviceInfo;
}
