/*
 * Builds a "getStreamingServices" request made of only an app instance id and passes it through a
 * Parcel as one JSON string. writeToParcel sends the output of toJsonString. readFromParcel
 * reverses that by storing the string and reading the id back out through JsonUtils.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GetStreamingServices implements Parcelable {
    private static final String TYPE = "getStreamingServices";

    private String jsonString;
    private String appInstanceId;


    /**
     * jsonString stays null here; only an instance created from a parcel has it.
     */
    public GetStreamingServices(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    GetStreamingServices(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A fresh string on each call, so setting nothing but the id is enough before parcelling.
        dest.writeString(toJsonString());
    }

    void readFromParcel(Parcel in) {
        jsonString = in.readString();
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    public String toJsonString()  {
        JSONObject jsonBodyObj = new JSONObject();
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        return JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj).toString();
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getAppInstanceId() {
        return appInstanceId;

    }

    public static final Parcelable.Creator<GetStreamingServices> CREATOR = new Parcelable.Creator<GetStreamingServices>() {
        public GetStreamingServices createFromParcel(Parcel in) {
            return new GetStreamingServices(in);
        }

        public GetStreamingServices[] newArray(int size) {
            return new GetStreamingServices[size];
        }
    };
}
