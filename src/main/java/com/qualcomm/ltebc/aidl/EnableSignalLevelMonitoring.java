/*
 * Parcelable enableSignalLevelMonitoring request. It is built as JSON with an empty body through
 * NetworkServiceRequest and crosses the binder as that one string.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * enableSignalLevelMonitoring request (see NetworkServiceRequest).
 */
public class EnableSignalLevelMonitoring extends NetworkServiceRequest {
    private static final String TYPE = "enableSignalLevelMonitoring";

    public EnableSignalLevelMonitoring(String appInstanceId) {
        super(TYPE, appInstanceId);
    }

    /**
     * Used only by CREATOR. The JSON string must come first in the parcel, as
     * NetworkServiceRequest.writeToParcel writes it.
     */
    EnableSignalLevelMonitoring(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<EnableSignalLevelMonitoring> CREATOR = new Parcelable.Creator<EnableSignalLevelMonitoring>() {
        public EnableSignalLevelMonitoring createFromParcel(Parcel in) {
            return new EnableSignalLevelMonitoring(in);
        }

        public EnableSignalLevelMonitoring[] newArray(int size) {
            return new EnableSignalLevelMonitoring[size];
        }
    };
}
