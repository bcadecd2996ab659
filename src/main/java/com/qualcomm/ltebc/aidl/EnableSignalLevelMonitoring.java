package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * enableSignalLevelMonitoring request with an empty body. The client builds it and the JSON travels in the parcel; the
 * service sends that JSON to the MSP unchanged.
 */
public class EnableSignalLevelMonitoring implements Parcelable {
    private static final String TYPE = "enableSignalLevelMonitoring";

    private String appInstanceId;
    private String jsonString;

    public EnableSignalLevelMonitoring(String appInstanceId) {
        this.appInstanceId = appInstanceId;
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        jsonString = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, new JSONObject()).toString();
    }

    EnableSignalLevelMonitoring(Parcel in) {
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

    public static final Parcelable.Creator<EnableSignalLevelMonitoring> CREATOR = new Parcelable.Creator<EnableSignalLevelMonitoring>() {
        public EnableSignalLevelMonitoring createFromParcel(Parcel in) {
            return new EnableSignalLevelMonitoring(in);
        }

        public EnableSignalLevelMonitoring[] newArray(int size) {
            return new EnableSignalLevelMonitoring[size];
        }
    };
}
