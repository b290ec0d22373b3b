/*
 * Plain Gson bean for the caller's request: the cert token and its signature, the numeric mode
 * that selects the flow, and optional identity fields. AuthHelper.getRequestContent parses it, and
 * isRequestValid requires a non-empty certToken and a mode above zero. The field names double as
 * the JSON keys, so renaming a field changes which input is accepted.
 */
package cn.zaltalor.sdk.wiiauth.entities;

/**
 * 认证请求, 以 Gson JSON 放在 "authRequestContent" 中传给 AuthEntryActivity
 */
public class AuthRequestContent {

    private String certToken;
    private String certTokenSignature;
    /**
     * Stays 0 when the key is missing, which isRequestValid rejects.
     */
    private int mode;
    private String fullName;
    private String idNum;
    private String idStartDate;
    private String idEndDate;

    public String getCertToken() {
        return certToken;
    }

    public void setCertToken(String certToken) {
        this.certToken = certToken;
    }

    public String getCertTokenSignature() {
        return certTokenSignature;
    }

    public void setCertTokenSignature(String certTokenSignature) {
        this.certTokenSignature = certTokenSignature;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getIdStartDate() {
        return idStartDate;
    }

    public void setIdStartDate(String idStartDate) {
        this.idStartDate = idStartDate;
    }

    public String getIdEndDate() {
        return idEndDate;
    }

    public void setIdEndDate(String idEndDate) {
        this.idEndDate = idEndDate;
    }
}
