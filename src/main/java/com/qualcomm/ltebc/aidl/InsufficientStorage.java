/*
 * Decodes an insufficient-storage message, a JSON string whose body gives serviceHandle, uri,
 * mountPoint, totalStorageNeeded and an optional reasonID, and carries the string unchanged
 * through a Parcel. setJsonString takes the id through JsonUtils and then parses. readFromParcel
 * parses only, so there the id comes from the message's "appInstanceId" or stays null. Body fields
 * are read in a fixed order, and a missing required key stops the parse, leaving later fields as
 * they were.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InsufficientStorage implements Parcelable {

    public String uri;
    public String mountPoint;
    public long totalStorageNeeded;
    public int reasonID;
    /**
     * Stays 0 until a parsed body supplies "serviceHandle".
     */
    private int serviceHandle = 0;
    private String appInstanceId;
    private String jsonString;

    public InsufficientStorage() {
    }

    InsufficientStorage(Parcel in) {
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

        if (jsonStr == null)
            return;
        try {
            JSONObject msgObj = new JSONObject(jsonStr);
            JSONObject messageObject = msgObj.getJSONObject("message");

            // Optional: without it the id from setJsonString stays, and the body is still read.
            appInstanceId = messageObject.optString("appInstanceId", appInstanceId);

            JSONObject bodyObj = messageObject.getJSONObject("body");
            // Read first among the body fields, so a missing serviceHandle stops the parse before
            // uri, mountPoint, totalStorageNeeded and reasonID are read.
            serviceHandle = bodyObj.getInt("serviceHandle");

            uri = bodyObj.getString("uri");
            mountPoint = bodyObj.getString("mountPoint");
            totalStorageNeeded = bodyObj.getLong("totalStorageNeeded");

            // Kept in its own try so a message without reasonID still fills the other fields.
            // reasonID then keeps its previous value, which is 0 on a new instance. Any Exception
            // is caught here, not only JSONException.
            try {
                reasonID = bodyObj.getInt("reasonID");
            } catch (Exception e) {
                Log.d("AIDL", " reasonID missing = " + e.toString());
            }

        } catch (JSONException e) {
            // If json format is not proper
            e.printStackTrace();
        }
    }

    public int getServiceHandle() {
        return serviceHandle;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Like the other setters it changes only the field and not jsonString, so writeToParcel still
     * sends the values of the last string set.
     */
    public void setUri(String _uri) {
        uri = _uri;
    }

    public int getReasonID() {
        return reasonID;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String _mntPt) {
        mountPoint = _mntPt;
    }

    /**
     * Boxes the long field. The matching setter unboxes its argument, so
     * setTotalStorageNeeded(null) throws NullPointerException.
     */
    public Long getTotalStorageNeeded() {
        return totalStorageNeeded;
    }

    public void setTotalStorageNeeded(Long _totalSpaceNeeded) {
        totalStorageNeeded = _totalSpaceNeeded;
    }

    public String getAppInstanceId() {
        return appInstanceId;

    }

    public static final Parcelable.Creator<InsufficientStorage> CREATOR = new Parcelable.Creator<InsufficientStorage>() {
        public InsufficientStorage createFromParcel(Parcel in) {
            return new InsufficientStorage(in);
        }

        public InsufficientStorage[] newArray(int size) {
            return new InsufficientStorage[size];
        }
    };
}
