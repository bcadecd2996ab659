/*
 * Parcelable deregisterNetworkService request. The public constructor builds the JSON through
 * NetworkServiceRequest, and CREATOR rebuilds the request from that single JSON string on the
 * receiving side, where the app instance id is read back out of the text.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * deregisterNetworkService request (see NetworkServiceRequest).
 */
public class DeregisterNetwork extends NetworkServiceRequest {
    private static final String TYPE = "deregisterNetworkService";

    public DeregisterNetwork(String appInstanceId) {
        super(TYPE, appInstanceId);
    }

    DeregisterNetwork(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<DeregisterNetwork> CREATOR = new Parcelable.Creator<DeregisterNetwork>() {
        public DeregisterNetwork createFromParcel(Parcel in) {
            return new DeregisterNetwork(in);
        }

        public DeregisterNetwork[] newArray(int size) {
            return new DeregisterNetwork[size];
        }
    };
}
