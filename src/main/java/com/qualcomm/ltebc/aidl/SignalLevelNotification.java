package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import org.json.JSONObject;

/**
 * signalLevelNotification from the MSP, used by the streaming service and passed on to network
 * service clients. Body: {serviceHandle, signalLevel}. serviceHandle is optional and reads as -1
 * when missing, so it matches no service; a missing signalLevel reads as 0. The parcel carries
 * the JSON message.
 */
public class SignalLevelNotification extends MsdcJsonParserBase implements Parcelable {
    private int serviceHandle = DO_NOT_POPULATE_SERVICE_HANDLE;
    private int signalLevel = 0;

    public SignalLevelNotification() {
        super("signalLevelNotification");
    }

    SignalLevelNotification(Parcel in) {
        this();
        setJsonString(in.readString());
    }

    public int getServiceHandle() {
        return serviceHandle;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
        serviceHandle = bodyObject.optInt("serviceHandle", DO_NOT_POPULATE_SERVICE_HANDLE);
        signalLevel = grabIntInBody("signalLevel");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    public static final Parcelable.Creator<SignalLevelNotification> CREATOR = new Parcelable.Creator<SignalLevelNotification>() {
        public SignalLevelNotification createFromParcel(Parcel in) {
            return new SignalLevelNotification(in);
        }

        public SignalLevelNotification[] newArray(int size) {
            return new SignalLevelNotification[size];
        }
    };
}
