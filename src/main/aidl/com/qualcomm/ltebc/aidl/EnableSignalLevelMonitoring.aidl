// Request carried by ILTENetworkService.enableSignalLevelMonitoring; the Java class is in src/main/java.
package com.qualcomm.ltebc.aidl;

parcelable EnableSignalLevelMonitoring;
