/*
 * Carries a "getFileDownloadState" message as a JSON string that is both the parcel payload and
 * the source of the app instance id. The id constructor builds the JSON at once and stores it, and
 * writeToParcel sends that stored string. readFromParcel or setJsonString replace the string and
 * take the id from it through parseJson, so the last string set is what a later writeToParcel
 * sends.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFileDownloadState implements Parcelable {

    private String appInstanceId;
    private String jsonString;
    private static final String TYPE = "getFileDownloadState";

    public GetFileDownloadState(Parcel in) {
        readFromParcel(in);
    }

    public GetFileDownloadState(String appInstanceId) {
        this.appInstanceId = appInstanceId;
        // Stored now because writeToParcel sends jsonString as it is and does not rebuild it.
        jsonString = toJsonString();
    }

    public String toJsonString()  {
        // Construct Header object
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        // Construct Body object
        JSONObject jsonBodyObj = new JSONObject();
        // Final Json object
        JSONObject jsonObj = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);

        // Logs the full message on every call, including the one made by the id constructor.
        Log.i("AIDL", "GetFileDownloadState toJsonString " + jsonObj.toString());
        return jsonObj.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    void readFromParcel(Parcel in) {
        jsonString = in.readString();
        parseJson(jsonString);
    }

    /**
     * Replaces the outgoing message as well, so the id and the string that will be parcelled stay
     * matched.
     */
    public void setJsonString(String msgJsonStr) {
        jsonString = msgJsonStr;
        parseJson(jsonString);
    }

    private void parseJson(String jsonStr) {
        // A null string leaves appInstanceId as it was, which is null for an instance created from
        // a parcel.
        if (jsonStr == null)
            return;

        Log.i("AIDL", "getFileDownloadState parseJson " + jsonStr);
        // Taken before the try block, so the id is kept even when the check below throws.
        appInstanceId = JsonUtils.GetAppInstanceId(jsonStr);

        try {
            // Only validates that the message carries a body
            JSONObject msgObj = new JSONObject(jsonStr);
            JSONObject messageObject = msgObj.getJSONObject("message");
            messageObject.getJSONObject("body");

        } catch (JSONException e) {
            // If json format is not proper
            e.printStackTrace();
        }
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getAppInstanceId() {
        return appInstanceId;

    }
    public static final Parcelable.Creator<GetFileDownloadState> CREATOR = new Parcelable.Creator<GetFileDownloadState>() {
        public GetFileDownloadState createFromParcel(Parcel in) {
            return new GetFileDownloadState(in);
        }

        public GetFileDownloadState[] newArray(int size) {
            return new GetFileDownloadState[size];
        }
    };
}
