/*
 * Parcelable registerNetworkService request. The public constructor builds the JSON through
 * NetworkServiceRequest, and CREATOR restores it from the single parcelled string, from which the
 * app instance id is read back.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * registerNetworkService request (see NetworkServiceRequest).
 */
public class RegisterNetwork extends NetworkServiceRequest {
    private static final String TYPE = "registerNetworkService";

    public RegisterNetwork(String appInstanceId) {
        super(TYPE, appInstanceId);
    }

    RegisterNetwork(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RegisterNetwork> CREATOR = new Parcelable.Creator<RegisterNetwork>() {
        public RegisterNetwork createFromParcel(Parcel in) {
            return new RegisterNetwork(in);
        }

        public RegisterNetwork[] newArray(int size) {
            return new RegisterNetwork[size];
        }
    };
}
