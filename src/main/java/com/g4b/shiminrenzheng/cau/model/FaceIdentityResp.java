/*
 * Parses the reply to a face identity check in two stages: the outer resultCode must be "1", then
 * the nested gaAuthResult object's ret_code must be 0. Only when both pass does fromJson return a
 * FaceIdentityResp holding resultCode, msg, ret_code and error_msg; every other path returns an
 * ErrorResp with error_msg "0". fromJson builds new objects and ignores the receiver, so callers
 * test the returned type.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceIdentityResp implements BaseResp {
    private static final String TAG = "FaceIdentityResp";

    private String resultCode;//结果代码
    private String msg;//描述信息
    private int log_id;


    private String error_msg;
    private String cert_str;

    private String ret_code;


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

    public int getLog_id() {
        return log_id;
    }

    public void setLog_id(int log_id) {
        this.log_id = log_id;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getCert_str() {
        return cert_str;
    }

    public void setCert_str(String cert_str) {
        this.cert_str = cert_str;
    }

    public String getRet_code() {
        return ret_code;
    }

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }

    @Override
    public BaseResp fromJson(String content) {
        Log.i(TAG, "fromJson: "+content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            try {
                String resultCode = jsonObject.getString("resultCode");
                String msg = jsonObject.getString("msg");
                FaceIdentityResp faceIdentityResp = new FaceIdentityResp();
                faceIdentityResp.setResultCode(resultCode);
                faceIdentityResp.setMsg(msg);
                // A first-stage failure keeps the server's resultCode and msg and never reads
                // gaAuthResult, so an error reply needs no nested object.
                if (!faceIdentityResp.getResultCode().equals("1")) {
                    ErrorResp errorResp = new ErrorResp();
                    errorResp.setResultCode(resultCode);
                    errorResp.setMsg(msg);
                    errorResp.setError_msg("0");
                    return errorResp;

                } else {
                    // ret_code is expected as a number here
                    JSONObject gaAuthJson = jsonObject.getJSONObject("gaAuthResult");
                    int retCodeInt = (int) gaAuthJson.get("ret_code");
                    // ret_code is turned into text to be compared and stored like the other codes:
                    // 0 becomes "0" and the object is returned, while 5 becomes "5" and goes into
                    // an ErrorResp.
                    String retcode = String.valueOf(retCodeInt);
                    String errormsg = (String) gaAuthJson.get("error_msg");
                    faceIdentityResp.setRet_code(retcode);
                    faceIdentityResp.setError_msg(errormsg);
                    if (!retcode.equals("0")) {
                        // On a second-stage failure the ErrorResp carries ret_code as its
                        // resultCode and the nested error_msg as its msg, not the outer code and
                        // msg.
                        ErrorResp errorResp = new ErrorResp();
                        errorResp.setResultCode(retcode);
                        errorResp.setMsg(errormsg);
                        errorResp.setError_msg("0");
                        return errorResp;
                    } else {
                        return faceIdentityResp;
                    }
                }
            } catch (JSONException e) {
                // A missing key, such as an absent gaAuthResult or error_msg, lands here with the
                // same parse-failure text used when the reply is not JSON, so the two cases look
                // alike in the result.
                e.printStackTrace();
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode("返回数据格式有误");
                errorResp.setMsg("返回Json格式解析失败，无法转为对象");
                errorResp.setError_msg("0");
                return errorResp;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return errorResp;
        }
    }
}
