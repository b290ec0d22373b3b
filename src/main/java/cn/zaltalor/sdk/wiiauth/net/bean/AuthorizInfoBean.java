/*
 * Authorization pair from the idAuth and niaAuth replies that data submissions send back
 * unchanged: the cert token and its signature.
 */
package cn.zaltalor.sdk.wiiauth.net.bean;

public class AuthorizInfoBean {

    private String certToken;
    private String certTokenSignature;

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
}
