// Request carried by ILTENetworkService.register; the Java class is in src/main/java.
package com.qualcomm.ltebc.aidl;

parcelable RegisterNetwork;
