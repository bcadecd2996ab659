package com.qualcomm.ltebc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Argument of ILTERootService.initialize: the client's app id, which keys its root callback. It
 * is not sent to the MSP, so the parcel carries the plain id rather than a JSON message.
 */
public class InitializeRoot implements Parcelable {
    private String appId;

    public InitializeRoot(String appId) {
        this.appId = appId;
    }

    InitializeRoot(Parcel in) {
        appId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
    }

    public String getAppId() {
        return appId;
    }

    public static final Parcelable.Creator<InitializeRoot> CREATOR = new Parcelable.Creator<InitializeRoot>() {
        public InitializeRoot createFromParcel(Parcel in) {
            return new InitializeRoot(in);
        }

        public InitializeRoot[] newArray(int size) {
            return new InitializeRoot[size];
        }
    };
}
