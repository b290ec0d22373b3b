/*
 * Turns a registration reply into a result. An unparsable body, or a missing resultCode or msg,
 * yields an ErrorResp with error_msg "0". A resultCode other than "1" yields an ErrorResp carrying
 * the server's code and message, and "1" yields an empty RegsterResp.
 */
package com.g4b.unifysdk.unify.caumodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册结果：resultCode 为 "1" 时成功，否则返回 ErrorResp
 */
public class RegsterResp implements BaseResp {

    @Override
    public BaseResp fromJson(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return errorResp;
        }
        try {
            String result = (String) jsonObject.get("resultCode");
            // msg is read before the code is checked, so even a successful reply without it, such
            // as {"resultCode":"1"}, ends up in the content-missing branch. A reply of
            // {"resultCode":"0","msg":"x"} returns an ErrorResp with resultCode "0" and msg "x".
            String msgstr = (String) jsonObject.get("msg");
            if (!result.equals("1")) {
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode(result);
                errorResp.setMsg(msgstr);
                errorResp.setError_msg("0");
                return errorResp;
            }
            return new RegsterResp();
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json数据内容缺失:" + e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
        }
    }
}
