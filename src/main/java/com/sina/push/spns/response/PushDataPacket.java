/*
 * Parcelable form of one push message, so it can cross processes inside an Intent or Message. Its
 * fields are final and are set either directly or from a Parcel.
 */
package com.sina.push.spns.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SinaPushService 分发给应用的一条推送。handleByApp 为 true 时由应用自己的接收服务处理，
 * 否则 SDK 直接交给应用进程显示通知。
 */
public class PushDataPacket implements Parcelable {

    private final String msgId;
    private final String msgData;
    private final boolean handleByApp;

    public PushDataPacket(String msgId, String msgData, boolean handleByApp) {
        this.msgId = msgId;
        this.msgData = msgData;
        this.handleByApp = handleByApp;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, then data, then the
     * flag as an int. Changing one side without the other misreads every packet.
     */
    protected PushDataPacket(Parcel in) {
        msgId = in.readString();
        msgData = in.readString();
        // Any nonzero int reads as true, which matches the 1 or 0 written by writeToParcel.
        handleByApp = in.readInt() != 0;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgData() {
        return msgData;
    }

    public boolean isHandleByApp() {
        return handleByApp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(msgData);
        dest.writeInt(handleByApp ? 1 : 0);
    }

    /**
     * Required by Parcelable: Android uses it to rebuild single packets and arrays of them on the
     * receiving side.
     */
    public static final Creator<PushDataPacket> CREATOR = new Creator<PushDataPacket>() {
        @Override
        public PushDataPacket createFromParcel(Parcel in) {
            return new PushDataPacket(in);
        }

        @Override
        public PushDataPacket[] newArray(int size) {
            return new PushDataPacket[size];
        }
    };
}
