/*
 * Parses the reply to a PIN change request into a ChangePinResp when resultCode is "1", or an
 * ErrorResp otherwise, returning a new object from fromJson each time. None of its error paths
 * sets error_msg. Its fields are package-private, so code outside this package reads them through
 * the getters.
 */
package com.g4b.shiminrenzheng.cau.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePinResp implements BaseResp {
    String resultCode;
    String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public BaseResp fromJson(String jsonStr) {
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
            // String.valueOf accepts any JSON type, so both {"resultCode":1} and
            // {"resultCode":"1"} give "1" and succeed. msg is still cast and must be a JSON
            // string.
            String resultCode = String.valueOf(root.get("resultCode"));
            String msg = (String) root.get("msg");


            // A JSON null resultCode becomes the text "null" through String.valueOf and is treated
            // as an error code.
            if (!resultCode.equals("1")) {


                baseResp = new ErrorResp();
                ((ErrorResp) baseResp).setResultCode(resultCode);
                ((ErrorResp) baseResp).setMsg(msg);

                return baseResp;
            } else {
                ChangePinResp changePinResp = new ChangePinResp();
                changePinResp.setResultCode(resultCode);
                changePinResp.setMsg(msg);

                baseResp = changePinResp;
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
