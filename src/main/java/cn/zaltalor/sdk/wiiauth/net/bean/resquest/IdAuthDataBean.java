/*
 * Gson body for idAuthData, built with setters only because it is serialized and never read. The
 * nested authData holds the mode and the Base64 portrait. authorizInfo and idInfo are the objects
 * taken from the idAuth reply.
 */
package cn.zaltalor.sdk.wiiauth.net.bean.resquest;

import cn.zaltalor.sdk.wiiauth.net.bean.AuthorizInfoBean;
import cn.zaltalor.sdk.wiiauth.net.bean.IdInfoBean;

/**
 * idAuthData 的请求 (模式 66/18/22: 人像 + 身份信息)
 */
public class IdAuthDataBean {

    private String clientType;
    private String apiVersion;
    private AuthorizInfoBean authorizInfo;
    private AuthDataEntity authData;
    private IdInfoBean idInfo;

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

    public void setIdInfo(IdInfoBean idInfo) {
        this.idInfo = idInfo;
    }

    public static class AuthDataEntity {
        private int mode;
        /**
         * Base64 text rather than raw bytes, since it goes out as a JSON string.
         */
        private String portrait;

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }
    }
}
