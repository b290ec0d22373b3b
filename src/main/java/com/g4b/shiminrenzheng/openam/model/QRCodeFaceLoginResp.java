/*
 * Parses the QR-code face login reply into a new QRCodeFaceLoginResp with status and errMsg. It
 * returns an ErrorResp when the text is not a JSON object or a key is missing.
 */
package com.g4b.shiminrenzheng.openam.model;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeFaceLoginResp implements BaseResp {

    String status;
    String errMsg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public BaseResp fromJson(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();

            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json格式解析失败，无法转为对象:" + e.getMessage();
            return errorResp;
        }

        try {
            // Both keys are required: a reply with status but no errMsg still produces an
            // ErrorResp. Values are kept as read, without empty or "null" filtering.
            String status = jsonObject.getString("status");
            String errMsg = jsonObject.getString("errMsg");

            QRCodeFaceLoginResp resp = new QRCodeFaceLoginResp();
            resp.setStatus(status);
            resp.setErrMsg(errMsg);
            return resp;
        } catch (JSONException e) {
            e.printStackTrace();

            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json数据内容缺失:" + e.getMessage();
            return errorResp;
        }
    }

}
