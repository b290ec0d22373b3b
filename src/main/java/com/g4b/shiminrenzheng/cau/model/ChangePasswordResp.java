/*
 * Parses the reply to a change-of-password request. Resultcode "1" yields a new ChangePasswordResp
 * with the code and msg. Any other code yields an ErrorResp with the server's values, and
 * malformed or incomplete JSON an ErrorResp with a fixed code. Each of the three error paths sets
 * error_msg to "0". The raw reply is logged at debug level first.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordResp implements BaseResp {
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
    public BaseResp fromJson(String jsonStr) {
        Log.d("ChangePasswordResp", jsonStr);
        BaseResp baseResp = null;
        JSONObject root = null;
        try {
            root = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            baseResp = new ErrorResp();
            ((ErrorResp) baseResp).setResultCode("返回数据格式有误");
            ((ErrorResp) baseResp).setMsg("返回的Json格式解析失败，无法转为对象");
            ((ErrorResp) baseResp).setError_msg("0");
            return baseResp;
        }
        try {
            // The casts need string values: {"resultCode":1} throws ClassCastException out of this
            // method, while {"resultCode":"1"} succeeds.
            String resultCode = (String) root.get("resultCode");
            String msg = (String) root.get("msg");


            if (!resultCode.equals("1")) {

                baseResp = new ErrorResp();
                ((ErrorResp) baseResp).setResultCode(resultCode);
                ((ErrorResp) baseResp).setMsg(msg);
                ((ErrorResp) baseResp).setError_msg("0");

                return baseResp;
            } else {
                ChangePasswordResp changePasswordResp = new ChangePasswordResp();
                changePasswordResp.setResultCode(resultCode);
                changePasswordResp.setMsg(msg);

                baseResp = changePasswordResp;
                return baseResp;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Reached when either key is absent; the exception text is appended to the message.
            baseResp = new ErrorResp();
            ((ErrorResp) baseResp).setResultCode("返回数据格式有误");
            ((ErrorResp) baseResp).setMsg("返回的Json数据内容缺失:" + e.getMessage());
            ((ErrorResp) baseResp).setError_msg("0");
            return baseResp;
        }
    }
}
