/**
 * Network binder: forwards the client's JSON requests to the MSP over the MSI socket. Each method
 * returns 0 on success and 1 on failure. Implemented by LTENetworkServiceHelper.
 */
package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.aidl.DeregisterNetwork;
import com.qualcomm.ltebc.aidl.DisableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.EnableSignalLevelMonitoring;
import com.qualcomm.ltebc.aidl.ILTENetworkServiceCallback;
import com.qualcomm.ltebc.aidl.RegisterNetwork;

interface ILTENetworkService {
    int register(in RegisterNetwork regInfo, ILTENetworkServiceCallback cb);

    int deregister(in DeregisterNetwork regInfo, ILTENetworkServiceCallback cb);

    int enableSignalLevelMonitoring(in EnableSignalLevelMonitoring info);

    int disableSignalLevelMonitoring(in DisableSignalLevelMonitoring info);

    /** Element 0 of appInstanceId receives the new id. */
    int createAppInstanceId(String appId, out String[] appInstanceId);

    String getVersion();
}
