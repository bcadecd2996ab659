// MSP notification sent through ILTENetworkServiceCallback.roamingNotification; the Java class is in src/main/java.
package com.qualcomm.ltebc.aidl;

parcelable RoamingNotification;
