// MSP notification sent through ILTENetworkServiceCallback.broadcastCoverageNotification; the Java class is in src/main/java.
package com.qualcomm.ltebc.aidl;

parcelable BroadcastCoverageNotification;
