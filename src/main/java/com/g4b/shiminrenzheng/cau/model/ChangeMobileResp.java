/*
 * Parses the reply to a change-of-mobile request. When resultCode is "1" it returns a
 * ChangeMobileResp with resultCode and msg; otherwise it returns an ErrorResp. fromJson returns a
 * new object each time and logs the raw reply at debug level before parsing it.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileResp implements BaseResp {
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
            return baseResp;
        }
        try {
            // Both keys are required: a missing one throws JSONException. A value that is not a
            // JSON string throws ClassCastException, which this method does not catch.
            String resultCode = (String) root.get("resultCode");
            String msg = (String) root.get("msg");


            // Only this branch sets error_msg to "0"; the two format-error paths leave it unset.
            if (!resultCode.equals("1")) {

                baseResp = new ErrorResp();
                ((ErrorResp) baseResp).setResultCode(resultCode);
                ((ErrorResp) baseResp).setMsg(msg);

                ((ErrorResp) baseResp).setError_msg("0");

                return baseResp;
            } else {
                // On success the returned object repeats the server's resultCode "1" and its msg.
                ChangeMobileResp changeMobileResp = new ChangeMobileResp();
                changeMobileResp.setResultCode(resultCode);
                changeMobileResp.setMsg(msg);

                baseResp = changeMobileResp;
                return baseResp;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            baseResp = new ErrorResp();
            ((ErrorResp) baseResp).setResultCode("返回数据格式有误");
            ((ErrorResp) baseResp).setMsg("返回的Json数据内容缺失:" + e.getMessage());
            return baseResp;
        }
    }
}
