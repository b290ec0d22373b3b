/*
 * Gson body for niaAuthData, like IdAuthDataBean but without identity info or mode: it sends the
 * authorization pair and a Base64 portrait.
 */
package cn.zaltalor.sdk.wiiauth.net.bean.resquest;

import cn.zaltalor.sdk.wiiauth.net.bean.AuthorizInfoBean;

/**
 * niaAuthData 的请求
 */
public class NiaIdAuthDataBean {

    private String clientType;
    private String apiVersion;
    private AuthorizInfoBean authorizInfo;
    private AuthDataEntity authData;

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAuthorizInfo(AuthorizInfoBean authorizInfo) {
        this.authorizInfo = authorizInfo;
    }

    public void setAuthData(AuthDataEntity authData) {
        this.authData = authData;
    }

    public static class AuthDataEntity {
        /**
         * Base64 text rather than raw bytes, since it is serialized as a JSON string.
         */
        private String portrait;

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }
    }
}
