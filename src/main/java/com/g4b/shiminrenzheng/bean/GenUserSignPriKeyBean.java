/*
 * Holds a result code, a message, signing certificate data and a private key as plain strings,
 * with no validation in any setter.
 */
package com.g4b.shiminrenzheng.bean;

public class GenUserSignPriKeyBean {
    private String msg;
    private String resultCode;
    private String signCertData;
    /**
     * Private key text as given; this object does no encoding or protection of it.
     */
    private String priKey;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSignCertData() {
        return signCertData;
    }

    public void setSignCertData(String signCertData) {
        this.signCertData = signCertData;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getPriKey() {
        return priKey;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
    }
}
