/*
 * Holds a result code, a message and a file signature, all as strings set and read without checks.
 */
package com.g4b.shiminrenzheng.bean;

public class SignCertPkibean {

    private String msg;
    private String resultCode;
    /**
     * Stays null until set, so readers should test for null before use.
     */
    private String signFileSignature;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSignFileSignature() {
        return signFileSignature;
    }

    public void setSignFileSignature(String signFileSignature) {
        this.signFileSignature = signFileSignature;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
