/*
 * Parses the login-key reply into a new GetLoginKeyInfoResp holding ramdomKey and timeStamp. It
 * returns an ErrorResp when the text is not a JSON object or either key is missing.
 */
package com.g4b.shiminrenzheng.openam.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取登录信息返回的数据结构
 */

public class GetLoginKeyInfoResp implements BaseResp {

    String ramdomKey;
    String timeStamp;

    public String getRamdomKey() {
        return ramdomKey;
    }

    public void setRamdomKey(String ramdomKey) {
        this.ramdomKey = ramdomKey;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public BaseResp fromJson(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json格式解析失败，无法转为对象:" + e.getMessage();
            return errorResp;
        }

        // The catch above already returns, so jsonObject is non-null here. Both keys are required,
        // and unlike GetInfoResp, values are stored as read, with no empty or "null" filtering.
        try {
            String ramdomKey = jsonObject.getString("ramdomKey");
            String timeStamp = jsonObject.getString("timeStamp");

            GetLoginKeyInfoResp resp = new GetLoginKeyInfoResp();
            resp.setRamdomKey(ramdomKey);
            resp.setTimeStamp(timeStamp);
            return resp;
        }
        catch (JSONException e) {
            e.printStackTrace();

            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json数据内容缺失:" + e.getMessage();
            return errorResp;
        }
    }
}
