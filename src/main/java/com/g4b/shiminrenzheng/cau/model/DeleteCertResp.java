/*
 * Parses the server's reply to a certificate-cancel request into a typed result. fromJson ignores
 * the receiver's fields and returns a new object: a DeleteCertResp when resultCode is "1",
 * otherwise an ErrorResp, so callers must check the returned type before casting. Parse failures
 * also give an ErrorResp whose resultCode holds text saying the data format is wrong.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCertResp implements BaseResp {


    String msg;//描述信息
    String resultCode;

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
    public BaseResp fromJson(String content) {
        Log.d("DeleteCertResp", content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            // The outer try catches text that is not a JSON object at all; this inner one catches
            // a missing resultCode or msg and appends the library's message after the text saying
            // content is missing.
            try {
                String resultCode = (String) jsonObject.get("resultCode");
                String msg = (String) jsonObject.get("msg");
                // Any code but "1", for example "0", becomes an ErrorResp carrying the server's
                // code and msg, with error_msg left unset, unlike the catch paths, which set it to
                // "0".
                if (!resultCode.equals("1")) {
                    ErrorResp errorResp = new ErrorResp();
                    errorResp.setResultCode(resultCode);
                    errorResp.setMsg(msg);
                    return errorResp;
                } else {
                    DeleteCertResp deleteCertResp = new DeleteCertResp();
                    deleteCertResp.setResultCode(resultCode);
                    deleteCertResp.setMsg(msg);
                    return deleteCertResp;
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
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return errorResp;
        }
    }
}
