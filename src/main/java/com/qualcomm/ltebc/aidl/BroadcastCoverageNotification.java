/*
 * Parcelable wrapper for a broadcastCoverage message whose parcel carries only the JSON text. The
 * parcel constructor rebuilds the object by running the no-argument constructor first, so the type
 * name is set before the text is handed to setJsonString.
 */
package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualcomm.ltebc.json.base.parser.MsdcJsonParserBase;

import org.json.JSONObject;

/**
 * broadcastCoverage notification from the MSP, passed on to the network service client. Only appInstanceId is
 * read here; the parcel carries the whole JSON message.
 */
public class BroadcastCoverageNotification extends MsdcJsonParserBase implements Parcelable {
    public BroadcastCoverageNotification() {
        super("broadcastCoverage");
    }

    BroadcastCoverageNotification(Parcel in) {
        this();
        setJsonString(in.readString());
    }

    /**
     * No body fields are kept, so there is nothing to extract from the body.
     */
    @Override
    protected void parseSpecificData(JSONObject bodyObject) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the single JSON string that the parcel constructor reads back, in the same
        // one-string order.
        dest.writeString(jsonString);
    }

    public static final Parcelable.Creator<BroadcastCoverageNotification> CREATOR = new Parcelable.Creator<BroadcastCoverageNotification>() {
        public BroadcastCoverageNotification createFromParcel(Parcel in) {
            return new BroadcastCoverageNotification(in);
        }

        public BroadcastCoverageNotification[] newArray(int size) {
            return new BroadcastCoverageNotification[size];
        }
    };
}
