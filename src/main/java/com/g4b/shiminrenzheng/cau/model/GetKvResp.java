/*
 * Parses a key-value lookup reply into resultCode, msg, key and value, returning a new GetKvResp
 * when resultCode is "1" and an ErrorResp otherwise. fromJson does not fill the receiver's public
 * fields, so values must be read from the returned object.
 */
package com.g4b.shiminrenzheng.cau.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GetKvResp implements BaseResp {


    public String msg;//描述信息
    public String resultCode;
    public String key;
    public String value;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public BaseResp fromJson(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            try {
                // All four keys are read before resultCode is checked, so an error reply without
                // key or value lands in the catch below as missing content instead of keeping the
                // server's code and msg.
                String resultcode = (String) jsonObject.get("resultCode");
                String msg = (String) jsonObject.get("msg");
                String key=(String)jsonObject.get("key");
                String value=(String)jsonObject.get("value");
                if (!resultcode.equals("1")) {
                    ErrorResp errorResp = new ErrorResp();
                    errorResp.setResultCode(resultcode);
                    errorResp.setMsg(msg);
                    errorResp.setError_msg("0");
                    return errorResp;
                } else {
                    GetKvResp getKvResp=new GetKvResp();
                    getKvResp.setMsg(msg);
                    getKvResp.setResultCode(resultcode);
                    getKvResp.setKey(key);
                    getKvResp.setValue(value);
                    return getKvResp;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode("返回数据格式有误");
                errorResp.setMsg("返回的Json数据内容缺失:"+e.getMessage());
                errorResp.setError_msg("0");
                return errorResp;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            // Here the library's parse message follows the failure text directly.
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象"+e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
        }
    }

}
