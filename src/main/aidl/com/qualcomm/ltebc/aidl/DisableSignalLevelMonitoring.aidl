// Request carried by ILTENetworkService.disableSignalLevelMonitoring; the Java class is in src/main/java.
package com.qualcomm.ltebc.aidl;

parcelable DisableSignalLevelMonitoring;
