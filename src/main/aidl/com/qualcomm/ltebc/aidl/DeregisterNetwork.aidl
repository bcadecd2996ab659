// Request carried by ILTENetworkService.deregister; the Java class is in src/main/java.
package com.qualcomm.ltebc.aidl;

parcelable DeregisterNetwork;
