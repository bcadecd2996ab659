/*
 * Builds a "getMsdcInfo" request whose only content is an app instance id, and sends it across a
 * Parcel as one JSON string. writeToParcel rebuilds the string from appInstanceId on every call.
 * readFromParcel keeps the string it reads and takes the id from it through JsonUtils.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GetMsdcInfo implements Parcelable {
    private static final String TYPE = "getMsdcInfo";

    private String jsonString;
    private String appInstanceId;


    public GetMsdcInfo(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    GetMsdcInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Rebuilt from appInstanceId, not copied from jsonString, so the body sent is the empty
        // one made in toJsonString.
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

    public static final Parcelable.Creator<GetMsdcInfo> CREATOR = new Parcelable.Creator<GetMsdcInfo>() {
        public GetMsdcInfo createFromParcel(Parcel in) {
            return new GetMsdcInfo(in);
        }

        public GetMsdcInfo[] newArray(int size) {
            return new GetMsdcInfo[size];
        }
    };
}
