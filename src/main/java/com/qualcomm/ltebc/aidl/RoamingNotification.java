package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import org.json.JSONObject;

/**
 * roamingNotification notification from the MSP, passed on to the network service client. Only appInstanceId is
 * read here; the parcel carries the whole JSON message.
 */
public class RoamingNotification extends MsdcJsonParserBase implements Parcelable {
    public RoamingNotification() {
        super("roamingNotification");
    }

    RoamingNotification(Parcel in) {
        this();
        setJsonString(in.readString());
    }

    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    public static final Parcelable.Creator<RoamingNotification> CREATOR = new Parcelable.Creator<RoamingNotification>() {
        public RoamingNotification createFromParcel(Parcel in) {
            return new RoamingNotification(in);
        }

        public RoamingNotification[] newArray(int size) {
            return new RoamingNotification[size];
        }
    };
}
