package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * registerNetworkService request with an empty body. The client builds it and the JSON travels in the parcel; the
 * service sends that JSON to the MSP unchanged.
 */
public class RegisterNetwork implements Parcelable {
    private static final String TYPE = "registerNetworkService";

    private String appInstanceId;
    private String jsonString;

    public RegisterNetwork(String appInstanceId) {
        this.appInstanceId = appInstanceId;
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        jsonString = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, new JSONObject()).toString();
    }

    RegisterNetwork(Parcel in) {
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

    public static final Parcelable.Creator<RegisterNetwork> CREATOR = new Parcelable.Creator<RegisterNetwork>() {
        public RegisterNetwork createFromParcel(Parcel in) {
            return new RegisterNetwork(in);
        }

        public RegisterNetwork[] newArray(int size) {
            return new RegisterNetwork[size];
        }
    };
}
