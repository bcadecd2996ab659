package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A network service request with an empty body. The client builds it and the JSON travels in the
 * parcel; the service sends that JSON to the MSP unchanged.
 */
abstract class NetworkServiceRequest implements Parcelable {
    private final String appInstanceId;
    private final String jsonString;

    NetworkServiceRequest(String type, String appInstanceId) {
        this.appInstanceId = appInstanceId;
        jsonString = JsonUtils.CreateFinalJsonObj(appInstanceId, JsonUtils.CreateHeader(type), new JSONObject()).toString();
    }

    NetworkServiceRequest(Parcel in) {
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
}
