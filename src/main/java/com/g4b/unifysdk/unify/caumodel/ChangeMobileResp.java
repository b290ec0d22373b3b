/*
 * Parses the change-mobile reply and sorts it into success or failure. fromJson reads resultCode
 * and msg. Only resultCode "1" yields a new ChangeMobileResp. Any other code yields an ErrorResp
 * that carries the server's code and message. Malformed or incomplete JSON yields an ErrorResp
 * with a fixed format-error code. Callers must check the runtime type of the result, since it is
 * declared as BaseResp.
 */
package com.g4b.unifysdk.unify.caumodel;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @fileName :ChangeMobileResp.java
 * @description :更换手机号返回的结果解析和封装类
 */
public class ChangeMobileResp implements BaseResp{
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
            e.printStackTrace();
            // This format-error ErrorResp leaves error_msg null, unlike the server-code path
            // below, which sets it to "0".
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
            return errorResp;
        }
        try {
            // Both keys must be present and must hold string values for these casts; a missing key
            // throws JSONException and reaches the catch below.
            String result = (String) jsonObject.get("resultCode");
            String msgstr = (String) jsonObject.get("msg");

            // The check is an exact text match. For example, resultCode "0" with msg "error"
            // returns an ErrorResp holding "0", "error" and error_msg "0".
            if (!result.equals("1")) {
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode(result);
                errorResp.setMsg(msgstr);
                errorResp.setError_msg("0");
                return errorResp;
            } else {
                // A new instance is returned; the object that fromJson was called on stays
                // unchanged.
                ChangeMobileResp changeMobileResp = new ChangeMobileResp();
                changeMobileResp.setResultCode(result);
                changeMobileResp.setMsg(msgstr);
                return changeMobileResp;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json数据内容缺失:" + e.getMessage());
            return errorResp;
        }
    }
}
