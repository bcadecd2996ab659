/*
 * Builds an e911Indication message once, at construction, and keeps only its JSON text, which is
 * the whole content of the parcel. The parcel constructor restores that text without parsing it
 * again, so no other state needs to travel.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * e911Indication message built by the root service for its client callback. Body: {e911State},
 * 1 while in an emergency call and 0 otherwise. The parcel carries the JSON.
 */
public class E911Notification implements Parcelable {
    private static final String TYPE = "e911Indication";

    private String jsonString;

    public E911Notification(int e911State, String appInstanceId) {
        JSONObject jsonBodyObj = new JSONObject();
        // The key is a constant, so put does not throw here in practice; the catch only satisfies
        // the checked exception.
        try {
            jsonBodyObj.put("e911State", e911State);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        // Example: state 1 for app "a" gives
        // {"message":{"header":{"type":"e911Indication"},"appInstanceId":"a","body":{"e911State":1}}}.
        jsonString = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj).toString();
    }

    E911Notification(Parcel in) {
        jsonString = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    public static final Parcelable.Creator<E911Notification> CREATOR = new Parcelable.Creator<E911Notification>() {
        public E911Notification createFromParcel(Parcel in) {
            return new E911Notification(in);
        }

        public E911Notification[] newArray(int size) {
            return new E911Notification[size];
        }
    };
}
