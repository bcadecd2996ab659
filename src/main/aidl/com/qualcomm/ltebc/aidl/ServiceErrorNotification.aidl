// Error report sent through ILTERootServiceCallback.errorNotification; the Java class is in src/main/java.
package com.qualcomm.ltebc.aidl;

parcelable ServiceErrorNotification;
