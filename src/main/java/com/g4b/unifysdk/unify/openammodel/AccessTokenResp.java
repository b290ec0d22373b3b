/*
 * Parses the OAuth token reply into an access token and a refresh token. It returns an ErrorResp
 * with error and description filled when the body is not JSON or either field is absent.
 */
package com.g4b.unifysdk.unify.openammodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * access_token 接口的返回：access_token、refresh_token。格式错误或缺少字段时返回 ErrorResp。
 */
public class AccessTokenResp implements BaseResp {
    String accessToken;
    String refreshToken;

    /**
     * The public no-argument constructor lets the network layer create an instance through
     * Class.newInstance before it calls fromJson on it.
     */
    public AccessTokenResp() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public BaseResp fromJson(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("返回数据格式有误");
            errorResp.setDescription("返回的Json格式解析失败，无法转为对象:" + e.getMessage());
            return errorResp;
        }

        try {
            // The tokens go into a new instance, so the object fromJson is called on keeps its own
            // fields unchanged and serves only as a parser.
            AccessTokenResp accessTokenResp = new AccessTokenResp();
            accessTokenResp.accessToken = jsonObject.getString("access_token");
            accessTokenResp.refreshToken = jsonObject.getString("refresh_token");
            return accessTokenResp;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp error = new ErrorResp();
            error.setError("返回数据格式有误");
            error.setDescription("返回的Json数据内容缺失:" + e.getMessage());
            return error;
        }
    }
}
