/*
 * Gson bean for the idAuth reply. It holds the authorization pair that later requests must echo,
 * the mode that picks the capture flow, and the identity to submit with the portrait. Fields
 * missing from the JSON stay null, or 0 for mode, so readers such as Auth66Activity rely on the
 * server including authorizInfo.
 */
package cn.zaltalor.sdk.wiiauth.net.bean.resp;

import cn.zaltalor.sdk.wiiauth.net.bean.AuthorizInfoBean;

/**
 * idAuth 的响应
 */
public class IDAuthApplResp {

    private AuthorizInfoBean authorizInfo;
    private AuthDataBean authData;
    private cn.zaltalor.sdk.wiiauth.net.bean.IdInfoBean idInfo;
    private String retMessage;

    public AuthorizInfoBean getAuthorizInfo() {
        return authorizInfo;
    }

    public AuthDataBean getAuthData() {
        return authData;
    }

    public void setAuthData(AuthDataBean authData) {
        this.authData = authData;
    }

    public cn.zaltalor.sdk.wiiauth.net.bean.IdInfoBean getIdInfo() {
        return idInfo;
    }

    public void setIdInfo(cn.zaltalor.sdk.wiiauth.net.bean.IdInfoBean idInfo) {
        this.idInfo = idInfo;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public static class AuthDataBean {
        /**
         * Stays 0 when the key is absent.
         */
        private int mode;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    /**
     * 旧入口 EntryActivity 使用的名字, 与 net.bean.IdInfoBean 是同一个身份信息
     */
    public static class IdInfoBean extends cn.zaltalor.sdk.wiiauth.net.bean.IdInfoBean {
    }
}
