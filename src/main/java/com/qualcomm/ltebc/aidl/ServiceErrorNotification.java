package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * serviceError notification. Body: {serviceHandle, errorId, errorMsg}. It comes from the MSP, or
 * is built locally through the setters for errors found in the service. serviceHandle is absent
 * for errors that concern the whole app; it then reads as -1, which matches no service, and
 * createJSONString leaves it out. The parcel carries the JSON message.
 */
public class ServiceErrorNotification extends MsdcJsonParserBase implements Parcelable {
    private static final String TYPE_NAME = "serviceError";

    private int serviceHandle = DO_NOT_POPULATE_SERVICE_HANDLE;
    private int errorId = 0;
    private String errorMsg;

    public ServiceErrorNotification() {
        super(TYPE_NAME);
    }

    ServiceErrorNotification(Parcel in) {
        this();
        setJsonString(in.readString());
    }

    /**
     * Builds a serviceError message from the current fields. It does not change jsonString.
     */
    public String createJSONString() {
        JSONObject jsonBodyObj = new JSONObject();
        try {
            if (serviceHandle != DO_NOT_POPULATE_SERVICE_HANDLE) {
                jsonBodyObj.put("serviceHandle", serviceHandle);
            }
            jsonBodyObj.put("errorId", errorId);
            jsonBodyObj.put("errorMsg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE_NAME);
        return JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj).toString();
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        serviceHandle = bodyObject.optInt("serviceHandle", DO_NOT_POPULATE_SERVICE_HANDLE);
        errorId = grabIntInBody("errorId");
        errorMsg = grabStringInBody("errorMsg");
    }

    public int getServiceHandle() {
        return serviceHandle;
    }

    public int getErrorId() {
        return errorId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    public static final Parcelable.Creator<ServiceErrorNotification> CREATOR = new Parcelable.Creator<ServiceErrorNotification>() {
        public ServiceErrorNotification createFromParcel(Parcel in) {
            return new ServiceErrorNotification(in);
        }

        public ServiceErrorNotification[] newArray(int size) {
            return new ServiceErrorNotification[size];
        }
    };
}
