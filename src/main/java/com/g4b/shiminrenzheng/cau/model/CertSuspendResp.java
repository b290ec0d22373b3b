/*
 * Parses the reply to a certificate suspend request. On success it returns a CertSuspendResp
 * holding resultCode and msg; otherwise it returns an ErrorResp. fromJson returns a new object and
 * leaves the receiver untouched. All three error paths here, including unparsable text, set
 * error_msg to "0".
 */
package com.g4b.shiminrenzheng.cau.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CertSuspendResp implements BaseResp {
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
        BaseResp baseResp = null;
        JSONObject root = null;
        String resultcode = "";
        String msg = "";
        try {
            root = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            baseResp = new ErrorResp();
            ((ErrorResp) baseResp).setResultCode("返回数据格式有误");
            ((ErrorResp) baseResp).setMsg("返回的Json格式解析失败，无法转为对象" + e.getMessage());
            ((ErrorResp) baseResp).setError_msg("0");
            return baseResp;
        }
        try {
            // getString, unlike a cast of get, turns a non-string value into its text, so a
            // numeric 1 becomes "1" and counts as success. A missing key still throws
            // JSONException and ends up in the catch below.
            resultcode = root.getString("resultCode");
            msg = root.getString("msg");


            // Any resultCode except "1" is returned as an ErrorResp that keeps the server's code
            // and msg. For example, {"resultCode":"2","msg":"m"} gives code "2".
            if (!resultcode.equals("1")) {


                baseResp = new ErrorResp();
                ((ErrorResp) baseResp).setResultCode(resultcode);
                ((ErrorResp) baseResp).setMsg(msg);

                ((ErrorResp) baseResp).setError_msg("0");

                return baseResp;
            } else {

                CertSuspendResp certSuspendResp = new CertSuspendResp();
                certSuspendResp.setMsg(msg);
                certSuspendResp.setResultCode(resultcode);
                baseResp = certSuspendResp;
                return baseResp;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            baseResp = new ErrorResp();
            ((ErrorResp) baseResp).setResultCode("返回数据格式有误");
            ((ErrorResp) baseResp).setMsg("返回的Json数据内容缺失:" + e.getMessage());
            ((ErrorResp) baseResp).setError_msg("0");
            return baseResp;
        }

    }
}
