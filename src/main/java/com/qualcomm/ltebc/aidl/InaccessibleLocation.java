/*
 * Decodes an inaccessible-location message, a JSON string whose body holds "warningMsg" and
 * "mountPoint", and passes that string unchanged through a Parcel. setJsonString and
 * readFromParcel both store the string and run parseJson. setJsonString first takes the id through
 * JsonUtils, while readFromParcel relies only on the message's own "appInstanceId".
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class InaccessibleLocation implements Parcelable {

    public String msg;
    public String mountPoint;
    /**
     * Nothing here assigns it, so getServiceHandle returns 0.
     */
    private int serviceHandle = 0;
    private String appInstanceId;
    private String jsonString;

    public InaccessibleLocation() {
    }

    InaccessibleLocation(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sends the stored jsonString; readFromParcel keeps the string it reads, so an instance
        // read from a parcel can be parcelled again unchanged.
        dest.writeString(jsonString);
    }

    void readFromParcel(Parcel in) {
        jsonString = in.readString();
        parseJson(jsonString);
    }

    public void setJsonString(String msgJsonStr) {
        jsonString = msgJsonStr;
        appInstanceId = JsonUtils.GetAppInstanceId(jsonString);
        parseJson(jsonString);
    }

    private void parseJson(String jsonStr) {

        // A null string, as from setJsonString(null) or a parcel holding null, leaves all parsed
        // fields unchanged.
        if (jsonStr == null)
            return;
        try {
            JSONObject msgObj = new JSONObject(jsonStr);
            JSONObject messageObject = msgObj.getJSONObject("message");
            // Optional: without it the id from setJsonString stays, and the body is still read.
            appInstanceId = messageObject.optString("appInstanceId", appInstanceId);
            JSONObject bodyObj = messageObject.getJSONObject("body");
            // If mountPoint is missing, msg is already updated and mountPoint keeps its earlier
            // value.
            msg = bodyObj.getString("warningMsg");
            mountPoint = bodyObj.getString("mountPoint");

        } catch (JSONException e) {
            // If json format is not proper
            e.printStackTrace();
        }
    }

    public int getServiceHandle() {
        return serviceHandle;
    }

    public String getMessage() {
        return msg;
    }

    /**
     * Changes only the field, not jsonString, so a later writeToParcel still sends the mount point
     * from the stored message.
     */
    public void setMountPoint(String mntPt) {
        mountPoint = mntPt;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public String getAppInstanceId() {
        return appInstanceId;

    }
    public static final Parcelable.Creator<InaccessibleLocation> CREATOR = new Parcelable.Creator<InaccessibleLocation>() {
        public InaccessibleLocation createFromParcel(Parcel in) {
            return new InaccessibleLocation(in);
        }

        public InaccessibleLocation[] newArray(int size) {
            return new InaccessibleLocation[size];
        }
    };
}
