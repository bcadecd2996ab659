/*
 * Parcelable disableSignalLevelMonitoring request. It is built as JSON with an empty body through
 * NetworkServiceRequest and crosses the binder as that one string.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * disableSignalLevelMonitoring request (see NetworkServiceRequest).
 */
public class DisableSignalLevelMonitoring extends NetworkServiceRequest {
    private static final String TYPE = "disableSignalLevelMonitoring";

    public DisableSignalLevelMonitoring(String appInstanceId) {
        super(TYPE, appInstanceId);
    }

    /**
     * Used only by CREATOR. The JSON string must come first in the parcel, as
     * NetworkServiceRequest.writeToParcel writes it.
     */
    DisableSignalLevelMonitoring(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DisableSignalLevelMonitoring> CREATOR = new Parcelable.Creator<DisableSignalLevelMonitoring>() {
        public DisableSignalLevelMonitoring createFromParcel(Parcel in) {
            return new DisableSignalLevelMonitoring(in);
        }

        public DisableSignalLevelMonitoring[] newArray(int size) {
            return new DisableSignalLevelMonitoring[size];
        }
    };
}
