/*
 * Carries an app's service class filter across a Binder call as one JSON string. writeToParcel
 * serializes it through toJsonString, and the Parcel constructor parses that string back, so the
 * two sides agree only through the message layout. A parcel string that is null or malformed gives
 * an object whose class list is null.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setServiceClassFilter request. Body: {serviceClassList: [class]}; a null list is sent as an
 * empty array. Parcelable because ILTERootService.setMSDCSCList takes it: the parcel carries the
 * JSON, and the receiving side reads appInstanceId and the class list back out of it.
 */
public class SetServiceClassFilter implements Parcelable {
    private static final String TYPE = "setServiceClassFilter";

    private String appInstanceId;
    private List<String> serviceClassList;

    public SetServiceClassFilter(String appInstanceId, List<String> serviceClassList) {
        this.appInstanceId = appInstanceId;
        this.serviceClassList = serviceClassList;
    }

    SetServiceClassFilter(Parcel in) {
        String jsonStr = in.readString();
        // appInstanceId is read before the null check, so a null string still reaches
        // JsonUtils.GetAppInstanceId.
        appInstanceId = JsonUtils.GetAppInstanceId(jsonStr);
        if (jsonStr == null) {
            return;
        }
        try {
            // getJSONObject and getJSONArray throw when a key is missing, so a message without
            // message.body.serviceClassList ends in the catch.
            JSONObject bodyObj = new JSONObject(jsonStr).getJSONObject("message").getJSONObject("body");
            JSONArray classes = bodyObj.getJSONArray("serviceClassList");
            // The list exists only once the array was found; a failure inside the loop leaves it
            // partly filled, not null.
            serviceClassList = new ArrayList<String>();
            for (int i = 0; i < classes.length(); i++) {
                serviceClassList.add(classes.getString(i));
            }
        } catch (JSONException e) {
            // Leaves serviceClassList null, which setMSDCSCList rejects as bad params.
            e.printStackTrace();
        }
    }

    public String toJsonString() {
        JSONObject jsonBodyObj = new JSONObject();
        try {
            JSONArray classes = new JSONArray();
            // A null list gives an empty array, so the body always has serviceClassList and the
            // receiving constructor can parse it.
            if (serviceClassList != null) {
                for (String serviceClass : serviceClassList) {
                    classes.put(serviceClass);
                }
            }
            jsonBodyObj.put("serviceClassList", classes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        return JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj).toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJsonString());
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public List<String> getServiceClassList() {
        return serviceClassList;
    }

    /**
     * Rebuilds the request from the JSON string that writeToParcel wrote.
     */
    public static final Parcelable.Creator<SetServiceClassFilter> CREATOR = new Parcelable.Creator<SetServiceClassFilter>() {
        public SetServiceClassFilter createFromParcel(Parcel in) {
            return new SetServiceClassFilter(in);
        }

        public SetServiceClassFilter[] newArray(int size) {
            return new SetServiceClassFilter[size];
        }
    };
}
