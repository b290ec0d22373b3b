/*
 * Carries a failed outcome as a result code, a message and a spare error_msg field, and is the
 * type each parser in these models returns when a reply is not a success. Its own fromJson reads
 * resultCode and msg from a JSON reply without checking their values, so it wraps any reply as an
 * error whatever code it holds. A missing key or text that is not JSON both give the same
 * parse-failure text.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResp implements BaseResp {


    private String resultCode;//结果代码
    private String msg;//描述信息
    private String error_msg; //备用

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

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    @Override
    public ErrorResp fromJson(String content) {
        Log.d("ErrorResp", content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            try {
                // getString turns non-string values into text, so a numeric resultCode such as 1
                // becomes "1" instead of throwing.
                String errorcode = jsonObject.getString("resultCode");
                String msg = jsonObject.getString("msg");
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode(errorcode);
                errorResp.setMsg(msg);
                // error_msg is set to "0" on every path of this method.
                errorResp.setError_msg("0");
                return errorResp;
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode("返回数据格式有误");
                errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
                errorResp.setError_msg("0");
                return errorResp;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return errorResp;
        }
    }

}
