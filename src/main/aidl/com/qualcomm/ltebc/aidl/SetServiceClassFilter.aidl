// Service-class list for ILTERootService.setMSDCSCList; the Java class is in src/main/java.
package com.qualcomm.ltebc.aidl;

parcelable SetServiceClassFilter;
