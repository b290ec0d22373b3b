/*
 * Parses the reply to an OCR-based identity check in two stages: resultCode must be "1", then the
 * nested gaAuthResult's ret_code must be "0". Only when both pass does fromJson return an
 * OcrAuthIdentityResp with resultCode, msg, ret_code and error_msg filled; every other path
 * returns an ErrorResp with error_msg "0". New objects are built on each call, so callers must
 * test the returned type.
 */
package com.g4b.shiminrenzheng.cau.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrAuthIdentityResp implements BaseResp {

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
    public BaseResp fromJson(String content)
    {
        try {
            JSONObject jsonObject = new JSONObject(content);
            try {
                String resultcode = (String) jsonObject.get("resultCode");
                String msgstr = (String) jsonObject.get("msg");
                OcrAuthIdentityResp ocrAuthIdentityResp=new OcrAuthIdentityResp();
                ocrAuthIdentityResp.setResultCode(resultcode);
                ocrAuthIdentityResp.setMsg(msgstr);
                // A first-stage failure returns the server's code and msg without reading
                // gaAuthResult.
                if (!ocrAuthIdentityResp.getResultCode().equals("1")) {
                    ErrorResp errorResp = new ErrorResp();
                    errorResp.setResultCode(resultcode);
                    errorResp.setMsg(msgstr);
                    errorResp.setError_msg("0");
                    return errorResp;

                } else {
                    JSONObject gaAuthJson = jsonObject.getJSONObject("gaAuthResult");
                    // getString turns a numeric ret_code into text, so 0 and "0" both pass the
                    // check below.
                    String retcode = gaAuthJson.getString("ret_code");
                    String errormsg = gaAuthJson.getString("error_msg");
                    ocrAuthIdentityResp.setRet_code(retcode);
                    ocrAuthIdentityResp.setError_msg(errormsg);
                    // Any other ret_code, such as 5 or "5", gives an ErrorResp whose code and msg
                    // come from ret_code and the nested error_msg.
                    if (!retcode.equals("0")) {
                        ErrorResp errorResp = new ErrorResp();
                        errorResp.setResultCode(retcode);
                        errorResp.setMsg(errormsg);
                        errorResp.setError_msg("0");
                        return errorResp;
                    } else {
                        return ocrAuthIdentityResp;
                    }
                }
            } catch (JSONException e) {
                // A missing gaAuthResult or nested key ends here, with the library's message after
                // the missing-content text; text that is not JSON at all gets the plain
                // parse-failure text below.
                e.printStackTrace();
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode("返回数据格式有误");
                errorResp.setMsg("返回的Json数据内容缺失："+e.getMessage());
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
