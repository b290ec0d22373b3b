/*
 * Carries a failure result made of a result code, a message and an error_msg field, and can also
 * build itself from an error reply. fromJson parses the text and reads resultCode and msg into a
 * new ErrorResp. It falls back to a fixed format-error code and message when the text is not JSON
 * or either key is missing. Every instance it returns has error_msg set to "0".
 */
package com.g4b.unifysdk.unify.caumodel;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResp implements BaseResp {


    /**
     * msg : 验证码不正确
     * error_msg : 验证码不正确
     */


    private String msg;
    /**
     * ChangeMobileResp's format-error paths leave this null; the other parsers in this package set
     * it to "0".
     */
    private String error_msg;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    private String resultCode;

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
    public ErrorResp fromJson(String json) {
        Log.d("ErrorResp",json);
        JSONObject jsonObject;
        try {
             jsonObject = new JSONObject(json);

        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp failResp = new ErrorResp();
            failResp.resultCode = "返回数据格式有误";
            failResp.msg = "返回的Json格式解析失败，无法转为对象";
            failResp.error_msg="0";
            return failResp;
        }
        try {
            String errorcode = jsonObject.getString("resultCode");
            String description = jsonObject.getString("msg");
            ErrorResp errorResp = new ErrorResp();
            errorResp.resultCode = errorcode;
            errorResp.msg = description;
            errorResp.error_msg="0";
            return errorResp;
        } catch (JSONException e) {  //不存在错误信息的json对象
            e.printStackTrace();
            // A missing key gives the same fixed code and message as unparsable text, so a caller
            // cannot tell the two cases apart.
            ErrorResp failResp = new ErrorResp();
            failResp.resultCode = "返回数据格式有误";
            failResp.msg = "返回的Json格式解析失败，无法转为对象";
            failResp.error_msg="0";
            return failResp;
        }
    }


}
