package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * deregisterNetworkService request with an empty body. The client builds it and the JSON travels in the parcel; the
 * service sends that JSON to the MSP unchanged.
 */
public class DeregisterNetwork implements Parcelable {
    private static final String TYPE = "deregisterNetworkService";

    private String appInstanceId;
    private String jsonString;

    public DeregisterNetwork(String appInstanceId) {
        this.appInstanceId = appInstanceId;
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        jsonString = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, new JSONObject()).toString();
    }

    DeregisterNetwork(Parcel in) {
        jsonString = in.readString();
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getAppInstanceId() {
        return appInstanceId;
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
