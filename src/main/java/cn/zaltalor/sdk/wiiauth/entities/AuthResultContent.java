/*
 * Immutable result sent back to the caller inside a broadcast Intent. certToken tells which
 * request it answers, retCode gives the outcome, and retMessage carries any text. It is Parcelable
 * so it can travel in Intent extras, and the parcel holds the fields in the order certToken,
 * retCode, retMessage.
 */
package cn.zaltalor.sdk.wiiauth.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 认证结果, 以本地广播发回调用方 (WaUtils.getWaReceiverAction / getKeyResult)
 */
public class AuthResultContent implements Parcelable {

    private String certToken;
    private int retCode;
    private String retMessage;

    public AuthResultContent(String certToken, int retCode, String retMessage) {
        this.certToken = certToken;
        this.retCode = retCode;
        this.retMessage = retMessage;
    }

    /**
     * Must read in exactly the order writeToParcel writes, or the fields shift into the wrong
     * members.
     */
    protected AuthResultContent(Parcel in) {
        certToken = in.readString();
        retCode = in.readInt();
        retMessage = in.readString();
    }

    public String getCertToken() {
        return certToken;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMessage() {
        return retMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(certToken);
        dest.writeInt(retCode);
        dest.writeString(retMessage);
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, hence 0.
        return 0;
    }

    public static final Creator<AuthResultContent> CREATOR = new Creator<AuthResultContent>() {
        @Override
        public AuthResultContent createFromParcel(Parcel in) {
            return new AuthResultContent(in);
        }

        @Override
        public AuthResultContent[] newArray(int size) {
            return new AuthResultContent[size];
        }
    };
}
