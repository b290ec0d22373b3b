/*
 * Parses the verification reply in two stages, first the outer resultCode and then the
 * gaAuthResult block, and returns this type only when both report success. Every failure becomes
 * an ErrorResp whose resultCode and msg come from the stage that failed.
 */
package com.g4b.unifysdk.unify.caumodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证结果：resultCode 为 "1" 且 gaAuthResult.ret_code 为 "0" 时成功，否则返回 ErrorResp
 */
public class OcrAuthIdentityResp implements BaseResp {

    private String msg;//描述信息

    public String getMsg() {
        return msg;
    }

    @Override
    public BaseResp fromJson(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            try {
                // resultCode and msg are read as JSON strings, so this parser expects "1", not the
                // number 1.
                String resultcode = (String) jsonObject.get("resultCode");
                String msgstr = (String) jsonObject.get("msg");
                if (!resultcode.equals("1")) {
                    ErrorResp errorResp = new ErrorResp();
                    errorResp.setResultCode(resultcode);
                    errorResp.setMsg(msgstr);
                    errorResp.setError_msg("0");
                    return errorResp;
                }
                // gaAuthResult is read only after the outer check passes, so a reply that fails
                // the outer check does not need the block.
                JSONObject gaAuthJson = jsonObject.getJSONObject("gaAuthResult");
                String retcode = gaAuthJson.getString("ret_code");
                // error_msg is required even when ret_code is "0", because getString throws on a
                // missing key.
                String errormsg = gaAuthJson.getString("error_msg");
                if (!retcode.equals("0")) {
                    ErrorResp errorResp = new ErrorResp();
                    errorResp.setResultCode(retcode);
                    errorResp.setMsg(errormsg);
                    errorResp.setError_msg("0");
                    return errorResp;
                }
                OcrAuthIdentityResp ocrAuthIdentityResp = new OcrAuthIdentityResp();
                // On success, msg holds the outer msg, not the block's error_msg.
                ocrAuthIdentityResp.msg = msgstr;
                return ocrAuthIdentityResp;
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode("返回数据格式有误");
                errorResp.setMsg("返回的Json数据内容缺失：" + e.getMessage());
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
