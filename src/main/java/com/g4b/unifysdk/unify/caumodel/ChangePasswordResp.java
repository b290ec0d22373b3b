/*
 * Parses the change-password reply into either a ChangePasswordResp or an ErrorResp. fromJson
 * first parses the text and then requires resultCode and msg. Only resultCode "1" gives a new
 * ChangePasswordResp. Any other code passes the server's code and message through an ErrorResp.
 * Unparsable or incomplete JSON gives an ErrorResp with a fixed format-error code. Every ErrorResp
 * built here has error_msg set to "0".
 */
package com.g4b.unifysdk.unify.caumodel;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @fileName :ChangePasswordResp.java
 * @description :更改密码返回的结果解析和封装类
 */
public class ChangePasswordResp implements BaseResp{
    /**
     * resultCode : 1
     * msg : success
     */
    public String resultCode;
    public String msg;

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

    @Override
    public BaseResp fromJson(String json) {
        Log.d("ChangePasswordResp", json);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            // Text that is not a JSON object lands here, for instance an HTML page, before any key
            // is read.
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return errorResp;
        }
        try {
            // Missing keys throw JSONException and go to the catch below. getString also turns a
            // numeric value into text, so 1 becomes "1".
            String result = jsonObject.getString("resultCode");
            String msgstr = jsonObject.getString("msg");

            // Any code other than exactly "1", such as "0" or "-1", becomes an ErrorResp carrying
            // the server's own code and message.
            if (!result.equals("1")) {
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode(result);
                errorResp.setMsg(msgstr);
                errorResp.setError_msg("0");
                return errorResp;
            } else {
                // Success returns a new instance; the fields of the receiver are never set.
                ChangePasswordResp changePasswordResp = new ChangePasswordResp();
                changePasswordResp.setResultCode(result);
                changePasswordResp.setMsg(msgstr);
                return changePasswordResp;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            // Appending the exception message tells which key was missing or could not be read as
            // a string.
            errorResp.setMsg("返回的Json数据内容缺失:" + e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
        }
    }
}
