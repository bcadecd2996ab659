/**
 * Root binder of the LTE broadcast service. A client registers here first; initialize waits for
 * the MSP and returns 0 on success, 1 on failure. Implemented by LTERootServiceHelper.
 */
package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.aidl.ILTERootServiceCallback;
import com.qualcomm.ltebc.aidl.InitializeRoot;
import com.qualcomm.ltebc.aidl.SetServiceClassFilter;

interface ILTERootService {
    int initialize(in InitializeRoot initRootInfo, ILTERootServiceCallback cb);

    boolean setMSDCSCList(in SetServiceClassFilter scList);

    String getVersion();

    int carrierSpecificRequest(String info);
}
