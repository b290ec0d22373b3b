/*
 * Parses the server's reply to a certificate application into either a populated ApplyCertResp or
 * an ErrorResp. fromJson does not change the instance it is called on; it builds and returns a new
 * object, so callers tell success from failure by the runtime type of the result. A reply counts
 * as success only when resultCode is exactly the string "1", and only then are the two
 * certificates, their serial numbers and priKey read.
 */
package com.g4b.shiminrenzheng.cau.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCertResp implements BaseResp {
    /**
     * Public fields that also have setters; fromJson fills them only on the new instance it
     * returns.
     */
    public String resultCode;
    public String msg;
    public String encryptedCertData;
    public String signCertData;
    public String priKey;
    public String encryptedCertSn;
    public String signCertSn;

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

    public String getEncryptedCertData() {
        return encryptedCertData;
    }

    public void setEncryptedCertData(String encryptedCertData) {
        this.encryptedCertData = encryptedCertData;
    }

    public String getSignCertData() {
        return signCertData;
    }

    public void setSignCertData(String signCertData) {
        this.signCertData = signCertData;
    }

    public String getPriKey() {
        return priKey;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
    }

    public String getEncryptedCertSn() {
        return encryptedCertSn;
    }

    public void setEncryptedCertSn(String encryptedCertSn) {
        this.encryptedCertSn = encryptedCertSn;
    }

    public String getSignCertSn() {
        return signCertSn;
    }

    public void setSignCertSn(String signCertSn) {
        this.signCertSn = signCertSn;
    }

    /**
     * There are three outcomes. Unparsable text gives an ErrorResp with a fixed code and message.
     * Any resultCode other than "1" gives an ErrorResp carrying the server's own resultCode and
     * msg. "1" gives a filled ApplyCertResp. For example {"resultCode":"0","msg":"m"} yields an
     * ErrorResp with code "0" and msg "m", and no certificate key is looked up.
     */
    @Override
    public BaseResp fromJson(String jsonStr) {

        BaseResp baseResp = null;
        JSONObject root = null;
        try {
            root = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            // This path sets resultCode and msg but not error_msg, unlike the non-"1" branch
            // below.
            baseResp = new ErrorResp();
            ((ErrorResp) baseResp).setResultCode("返回数据格式有误");
            ((ErrorResp) baseResp).setMsg("返回的Json格式解析失败，无法转为对象");
            return baseResp;
        }
        try {
            // get throws JSONException when a key is absent, so resultCode and msg are always
            // required and the five certificate keys only on success. The cast throws
            // ClassCastException, which is not caught here, if a value read is not a JSON string.
            String resultCode = (String) root.get("resultCode");
            String msg = (String) root.get("msg");


            // The code is compared as a string, so a reply whose resultCode is the text "01" or "
            // 1" is treated as an error.
            if (!resultCode.equals("1")) {


                baseResp = new ErrorResp();
                ((ErrorResp) baseResp).setResultCode(resultCode);
                ((ErrorResp) baseResp).setMsg(msg);
                ((ErrorResp) baseResp).setError_msg("0");


                return baseResp;
            } else {
                // If any of these five keys is missing, a JSONException sends a success reply to
                // the catch below as an ErrorResp, so a partly filled ApplyCertResp is not
                // returned.
                String encryptedCertData = (String) root.get("encryptedCertData");
                String signCertData = (String) root.get("signCertData");
                String priKey = (String) root.get("priKey");
                String encryptedCertSn = (String) root.get("encryptedCertSn");
                String signCertSn = (String) root.get("signCertSn");
                ApplyCertResp applyCertResp = new ApplyCertResp();
                applyCertResp.setResultCode(resultCode);
                applyCertResp.setMsg(msg);
                applyCertResp.setEncryptedCertData(encryptedCertData);
                applyCertResp.setSignCertData(signCertData);
                applyCertResp.setPriKey(priKey);
                applyCertResp.setEncryptedCertSn(encryptedCertSn);
                applyCertResp.setSignCertSn(signCertSn);

                baseResp = applyCertResp;
                return baseResp;

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The exception's own message is appended to the fixed prefix; error_msg is left unset
            // on this path.
            baseResp = new ErrorResp();
            ((ErrorResp) baseResp).setResultCode("返回数据格式有误");
            ((ErrorResp) baseResp).setMsg("返回的Json数据内容缺失:" + e.getMessage());
            return baseResp;
        }
    }
}
