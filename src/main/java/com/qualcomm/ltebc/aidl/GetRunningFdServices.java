/*
 * Builds a "getRunningFdServices" request holding just an app instance id and carries it through a
 * Parcel as one JSON string. The sending side calls toJsonString inside writeToParcel. The
 * receiving side reads that string in readFromParcel and gets the id back through JsonUtils.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GetRunningFdServices implements Parcelable {
    private static final String TYPE = "getRunningFdServices";

    private String jsonString;
    private String appInstanceId;


    public GetRunningFdServices(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    GetRunningFdServices(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJsonString());
    }

    void readFromParcel(Parcel in) {
        jsonString = in.readString();
        // The id is taken from the string just read, while the string itself is kept only for
        // getJsonString, because writeToParcel builds a new one.
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
    }

    public String toJsonString()  {
        // The request has no parameters beyond the id, so the body stays empty.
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

    public static final Parcelable.Creator<GetRunningFdServices> CREATOR = new Parcelable.Creator<GetRunningFdServices>() {
        public GetRunningFdServices createFromParcel(Parcel in) {
            return new GetRunningFdServices(in);
        }

        public GetRunningFdServices[] newArray(int size) {
            return new GetRunningFdServices[size];
        }
    };
}
