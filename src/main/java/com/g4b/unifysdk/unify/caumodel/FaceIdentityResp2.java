/*
 * Parses the face identity reply through two levels of success checks. fromJson first requires
 * resultCode "1"; any other code becomes an ErrorResp with the server's code and message. On "1"
 * it reads the nested gaAuthResult object and requires its ret_code to be 0. It then returns this
 * type with the result code, message, ret_code and error_msg filled. A non-zero ret_code becomes
 * an ErrorResp carrying that code and the error_msg text. Text that is not JSON, missing keys, or
 * a non-numeric ret_code all give an ErrorResp with a fixed format-error code.
 */
package com.g4b.unifysdk.unify.caumodel;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceIdentityResp2 implements BaseResp{
    private static final String TAG = "FaceIdentityResp";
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

    /**
     * resultCode : 1
     * msg : success
     * log_id : 348428
     * ret_code : 0
     * error_msg : success
     */

    private String resultCode;
    private String msg;
    /**
     * fromJson leaves log_id at 0 and cert_str null; only the setters change them.
     */
    private int log_id;
    private String ret_code;
    private String error_msg;
    private String cert_str;


    @Override
    public BaseResp fromJson(String json) {
        Log.i(TAG, "fromJson: "+json);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return errorResp;
        }
        try {
            // Both keys are required; a missing key reaches the catch below. getString also turns
            // a numeric value into text, so 1 becomes "1".
            String resultcode = jsonObject.getString("resultCode");
            String msgstr = jsonObject.getString("msg");
            // The result object is built before the code check so that its fields can be filled
            // step by step; every failure path discards it.
            FaceIdentityResp2 faceIdentityResp = new FaceIdentityResp2();
            faceIdentityResp.setResultCode(resultcode);
            faceIdentityResp.setMsg(msgstr);
            // For example, resultCode "0" with msg "no match" returns an ErrorResp holding "0",
            // "no match" and error_msg "0" without reading gaAuthResult, so a failed reply need
            // not contain that object.
            if (!faceIdentityResp.getResultCode().equals("1")) {
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode(resultcode);
                errorResp.setMsg(msgstr);
                errorResp.setError_msg("0");
                return errorResp;
            } else {
                // getJSONObject throws JSONException when gaAuthResult is absent or is not an
                // object, which reaches the catch below.
                JSONObject gaAuthResult = jsonObject.getJSONObject("gaAuthResult");
                // The round trip through int normalises the code, so numeric 0 or the string "00"
                // both become "0". A missing or non-numeric ret_code throws NumberFormatException,
                // which ends in the format error below.
                String retcode = String.valueOf(Integer.parseInt(gaAuthResult.optString("ret_code")));
                // error_msg must be present and hold a string; if it is absent, JSONException
                // leads to the format-error path.
                String errormsg = (String) gaAuthResult.get("error_msg");

                faceIdentityResp.setRet_code(retcode);
                faceIdentityResp.setError_msg(errormsg);
                // Worked case: gaAuthResult {ret_code: 0, error_msg: "success"} returns this
                // FaceIdentityResp2 with ret_code "0". A ret_code of 5 returns an ErrorResp with
                // result code "5" and the error_msg text as its message.
                if (!retcode.equals("0")) {
                    ErrorResp errorResp2 = new ErrorResp();
                    errorResp2.setResultCode(retcode);
                    errorResp2.setMsg(errormsg);
                    errorResp2.setError_msg("0");
                    return errorResp2;
                } else {
                    return faceIdentityResp;
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return errorResp;
        }
    }
}
