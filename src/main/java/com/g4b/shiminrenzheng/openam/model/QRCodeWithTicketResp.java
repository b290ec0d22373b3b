/*
 * Parses the QR-code-with-ticket reply into a new QRCodeWithTicketResp carrying status and errMsg.
 * It returns an ErrorResp if the text isn't a JSON object or either key is missing.
 */
package com.g4b.shiminrenzheng.openam.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeWithTicketResp implements BaseResp {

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
        // Logs the raw reply at debug level under the tag "GetInfoResp", so filtering logs by that
        // tag shows this reply as well.
        Log.d("GetInfoResp", json);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // jsonObject stays null only when the constructor threw, since that catch just prints and
        // falls through.
        if (null == jsonObject) {
            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json格式解析失败，无法转为对象";
            return errorResp;
        }

        try {

            // 解析json对象
            String status = jsonObject.getString("status");
            // errMsg is required just like status; a missing key sends control to the catch, and
            // the exception message goes into the description.
            String errMsg = jsonObject.getString("errMsg");

            QRCodeWithTicketResp resp = new QRCodeWithTicketResp();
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
