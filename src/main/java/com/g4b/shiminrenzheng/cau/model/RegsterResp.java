/*
 * Parses a registration reply into a RegsterResp when resultCode is "1", and into an ErrorResp
 * otherwise, including when the JSON is malformed or incomplete. A new object is returned and the
 * receiver is not changed.
 */
package com.g4b.shiminrenzheng.cau.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RegsterResp implements BaseResp {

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
    public BaseResp fromJson(String json) {

        BaseResp baseResp;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            baseResp = errorResp;
            //解析失败
            errorResp.setResultCode("返回数据格式有误");
            // Unlike the missing-field branch below, this message does not include the parser's
            // detail text.
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return baseResp;
        }

        try {
            String result = (String) jsonObject.get("resultCode");
            String msgstr = (String) jsonObject.get("msg");

            // The response object is built before the code is checked and is dropped on the
            // failure path, where its values are copied into an ErrorResp instead.
            RegsterResp regsterResp = new RegsterResp();
            regsterResp.setResultCode(result);
            regsterResp.setMsg(msgstr);

            // Example: a reply of {"resultCode":"2","msg":"x"} yields an ErrorResp with code "2",
            // msg "x" and error_msg "0".
            if (!regsterResp.getResultCode().equals("1")) {
                //result 为1 为统一规定的成功返回的结果
                ErrorResp errorResp = new ErrorResp();
                baseResp = errorResp;
                errorResp.setResultCode(result);
                errorResp.setMsg(msgstr);
                errorResp.setError_msg("0");


            } else {

                //成功赋值
                baseResp = regsterResp;

            }


        } catch (JSONException e) {
            e.printStackTrace();
            //成功必须包含字段错误
            ErrorResp errorResp = new ErrorResp();
            baseResp = errorResp;
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json数据内容缺失:" + e.getMessage());
            errorResp.setError_msg("0");

        }


        return baseResp;

    }
}
