// Client registration for ILTERootService.initialize; the Java class is in src/main/java.
package com.qualcomm.ltebc.aidl;

parcelable InitializeRoot;
