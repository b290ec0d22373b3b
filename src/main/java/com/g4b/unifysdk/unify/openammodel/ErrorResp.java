/*
 * Holds an error reported by the service and builds one from a response body through fromJson.
 * Parsing copies the JSON error and error_description into both the error/description pair and the
 * errorCode/errorMsg pair. GetErrorMessage later maps known codes to fixed Chinese texts,
 * overwriting errorMsg as a side effect, so the stored message depends on whether it has been
 * called.
 */
package com.g4b.unifysdk.unify.openammodel;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResp implements BaseResp {
    String error;//	String	A Y	错误代码
    String description;//	String	A Y	错误描述
    String errorCode;//错误代码
    String errorMsg;//错误信息


    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Mutates errorMsg: each listed code replaces the stored message with a fixed text, while
     * E10013 and any unlisted code keep the stored errorMsg unchanged. A parsed E1002 therefore
     * loses the service's own description, and a code of null falls through every branch.
     */
    public String GetErrorMessage() {
        errorCode = getErrorCode();
        if ("E1001".equals(getErrorCode())) {
            errorMsg = "用户不存在";
        } else if ("E1002".equals(getErrorCode())) {
            errorMsg = "账户或密码错误";
        } else if ("E1003".equals(getErrorCode())) {
            errorMsg = "参数错误";
        } else if ("E1004".equals(getErrorCode())) {
            errorMsg = "短信验证码错误";
        } else if ("E1005".equals(getErrorCode())) {
            errorMsg = "验签不通过";
        } else if ("E1006".equals(getErrorCode())) {
            errorMsg = "验证超时间范围";
        } else if ("E1007".equals(getErrorCode())) {
            errorMsg = "系统异常";
        } else if ("E1008".equals(getErrorCode())) {
            errorMsg = "手机号码已经绑定其他身份信息";
        } else if ("E1009".equals(getErrorCode())) {
            errorMsg = "未找到信任源的对应公钥证书";
        } else if ("E10010".equals(getErrorCode())) {
            errorMsg = "缓存中找不到二维码ticket对应信息";
        } else if ("E10011".equals(getErrorCode())) {
            errorMsg = "根据证书序列号找不到对应证书";
        } else if ("E10012".equals(getErrorCode())) {
            errorMsg = "哈希不匹配";
        }else if ("E10013".equals(getErrorCode())) {
            errorMsg=getErrorMsg();
        }
        return errorMsg;
    }

    @Override
    public ErrorResp fromJson(String json) {
        Log.d("ErrorResp", json);
        JSONObject jsonObject = null;
        ErrorResp errorResp = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json格式解析失败，无法转为对象";
            return errorResp;
        }

        try {
            String error = jsonObject.getString("error");
            String error_description = jsonObject.getString("error_description");
            //try get error
            errorResp = new ErrorResp();
            errorResp.error = error;
            errorResp.description = error_description;
            errorResp.errorCode = error;
            errorResp.errorMsg = error_description;
            return errorResp;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorResp;
    }
}
