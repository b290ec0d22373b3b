/*
 * Result of a data submission: retMessage, and resStr, whose first character '0' means the check
 * passed.
 */
package cn.zaltalor.sdk.wiiauth.net.bean.resp;

/**
 * niaAuthData 与 idAuthData 的响应
 */
public class NiaAuthDataResp {

    private String retMessage;
    private String resStr;

    public String getRetMessage() {
        return retMessage;
    }

    public String getResStr() {
        return resStr;
    }
}
