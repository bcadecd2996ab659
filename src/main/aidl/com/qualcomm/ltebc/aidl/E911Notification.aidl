// E911 state change sent through ILTERootServiceCallback.e911Notification; the Java class is in src/main/java.
package com.qualcomm.ltebc.aidl;

parcelable E911Notification;
