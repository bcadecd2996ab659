// MSP notification sent through ILTENetworkServiceCallback.signalLevelNotification; the Java class is in src/main/java.
package com.qualcomm.ltebc.aidl;

parcelable SignalLevelNotification;
