/*
 * Turns the token endpoint's JSON reply into a token object, or into an ErrorResp that says
 * whether the text was not JSON or lacked a key. The subclasses reuse this parsing and only change
 * the instance that newResp builds, so callers can tell the replies apart by type.
 */
package com.g4b.shiminrenzheng.openam.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed reply of /access_token: access_token, refresh_token and expires_in (seconds, kept as a
 * string).
 */
public class AccessTokenResp implements BaseResp {
    String accessToken;
    String refreshToken;
    String expires;

    public AccessTokenResp() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    /**
     * On non-JSON text or a missing key this returns an ErrorResp instead of this type.
     */
    @Override
    public BaseResp fromJson(String json) {
        JSONObject jsonObject;
        try {
            // JSONObject needs an object at the top level, so an array or plain text lands in this
            // catch.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp baseResponse = new ErrorResp();
            baseResponse.setError("返回数据格式有误");
            baseResponse.setDescription("返回的Json格式解析失败，无法转为对象:" + e.getMessage());
            return baseResponse;
        }

        try {
            // fromJson builds a new object and leaves the one it is called on untouched.
            AccessTokenResp baseResponse = newResp();
            baseResponse.setAccessToken(jsonObject.getString("access_token"));
            baseResponse.setRefreshToken(jsonObject.getString("refresh_token"));
            // getString turns a JSON number into text, so an expires_in of 7200 is kept as "7200";
            // if any of the three keys is missing, the whole reply goes to the error branch.
            baseResponse.setExpires(jsonObject.getString("expires_in"));
            return baseResponse;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp error = new ErrorResp();
            error.setError("返回数据格式有误");
            error.setDescription("返回的Json数据内容缺失:" + e.getMessage());
            return error;
        }
    }

    /** The type this reply is parsed into: the refresh and ID-card logins answer the same keys. */
    AccessTokenResp newResp() {
        return new AccessTokenResp();
    }
}
