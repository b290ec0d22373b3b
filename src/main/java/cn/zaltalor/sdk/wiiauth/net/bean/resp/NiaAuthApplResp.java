/*
 * Gson bean for the niaAuth reply: the authorization pair echoed back later, and the mode under
 * authData.authMode. That key differs from idAuth's authData.mode, so the two beans are not
 * interchangeable.
 */
package cn.zaltalor.sdk.wiiauth.net.bean.resp;

import cn.zaltalor.sdk.wiiauth.net.bean.AuthorizInfoBean;

/**
 * niaAuth 的响应
 */
public class NiaAuthApplResp {

    private AuthorizInfoBean authorizInfo;
    private AuthDataBean authData;
    private String retMessage;

    public AuthorizInfoBean getAuthorizInfo() {
        return authorizInfo;
    }

    public AuthDataBean getAuthData() {
        return authData;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public static class AuthDataBean {
        private int authMode;

        public int getAuthMode() {
            return authMode;
        }

        public void setAuthMode(int authMode) {
            this.authMode = authMode;
        }
    }
}
