/*
 * Turns the access-token login reply into status and errMsg. fromJson returns a new
 * AccessTokenLoginResp or, on bad input, an ErrorResp, so callers need to check the runtime type;
 * the receiver itself is left unchanged.
 */
package com.g4b.shiminrenzheng.openam.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenLoginResp implements BaseResp {
    String status;
    String errMsg;

    public AccessTokenLoginResp() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public BaseResp fromJson(String json) {
        JSONObject jsonObject;
        // Unparseable text yields an ErrorResp whose description includes the parser message.
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp baseResponse = new ErrorResp();
            baseResponse.setError("返回数据格式有误");
            baseResponse.setDescription("返回的Json格式解析失败，无法转为对象:" + e.getMessage());
            return baseResponse;
        }

        try {
            // getString throws when a key is absent, so both status and errMsg are required; a
            // missing key gives the content-missing ErrorResp.
            String status = jsonObject.getString("status");
            String errMsg = jsonObject.getString("errMsg");
            AccessTokenLoginResp baseResponse = new AccessTokenLoginResp();
            baseResponse.setStatus(status);
            baseResponse.setErrMsg(errMsg);
            return baseResponse;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp error = new ErrorResp();
            error.setError("返回数据格式有误");
            error.setDescription("返回的Json数据内容缺失:" + e.getMessage());
            return error;
        }
    }
}
