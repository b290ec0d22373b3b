/*
 * Accepts any reply whose body is a JSON object, even "{}", and turns anything else into an
 * ErrorResp, so the caller's type test separates success from a malformed answer.
 */
package com.g4b.shiminrenzheng.openam.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the certificate login; callers only test its type, so no field is kept.
 */
public class CertLoginResp implements BaseResp {

    public CertLoginResp() {
    }

    /**
     * On non-JSON text this returns an ErrorResp instead of this type.
     */
    @Override
    public BaseResp fromJson(String json) {
        try {
            // The object is parsed only to check the format and is then dropped.
            new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp baseResponse = new ErrorResp();
            baseResponse.setError("返回数据格式有误");
            baseResponse.setDescription("返回的Json格式解析失败，无法转为对象:" + e.getMessage());
            return baseResponse;
        }
        return new CertLoginResp();
    }
}
