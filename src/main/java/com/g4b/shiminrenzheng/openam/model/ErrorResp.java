/*
 * Error model for this package's calls: error and description come from the server's JSON, while
 * errorCode and errorMsg are set separately and translated by GetErrorMessage. fromJson builds a
 * new object instead of filling the receiver. Besides failures, it also carries the "0" success
 * marker sent by RefreshTokenIfNeedHandle.
 */
package com.g4b.shiminrenzheng.openam.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResp implements BaseResp{
    /**
     * These are the fields fromJson fills; RefreshTokenIfNeedHandle also sets error to "0" to
     * signal success.
     */
    String error;
    String description;
    /**
     * errorCode and errorMsg are never read from JSON here; callers must set errorCode before
     * calling GetErrorMessage.
     */
    String errorCode;
    String errorMsg;

    public ErrorResp() {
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


    /**
     * Looks up errorCode, stores the matching text in errorMsg and returns it. An unknown or null
     * code leaves errorMsg as it was, so the previous value, possibly null, is returned.
     */
    public String GetErrorMessage() {
        if ("E1001".equals(getErrorCode())) {
            setErrorMsg("用户不存在");
        } else if ("E1002".equals(getErrorCode())) {
            setErrorMsg("账户或密码错误");
        } else if ("E1003".equals(getErrorCode())) {
            setErrorMsg("参数错误");

        } else if ("E1004".equals(getErrorCode())) {
            setErrorMsg("短信验证码错误");

        } else if ("E1005".equals(getErrorCode())) {
            setErrorMsg("验签不通过");

        } else if ("E1006".equals(getErrorCode())) {
            setErrorMsg("验证超时间范围");

        } else if ("E1007".equals(getErrorCode())) {
            setErrorMsg("系统异常");

        } else if ("E1008".equals(getErrorCode())) {
            setErrorMsg("手机号码已经绑定其他身份信息");

        } else if ("E1009".equals(getErrorCode())) {
            setErrorMsg("未找到信任源的对应公钥证书");

        } else if ("E10010".equals(getErrorCode())) {
            setErrorMsg("缓存中找不到二维码ticket对应信息");

        } else if ("E10011".equals(getErrorCode())) {
            setErrorMsg("根据证书序列号找不到对应证书");

        } else if ("E10012".equals(getErrorCode())) {
            setErrorMsg("哈希不匹配");

        }

        return getErrorMsg();
    }

    @Override
    public ErrorResp fromJson(String json) {
        Log.d("ErrorResp",json);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp baseResponse = new ErrorResp();
            baseResponse.setError("返回数据格式有误");
            baseResponse.setDescription("返回的Json格式解析失败，无法转为对象");
            return baseResponse;
        }
        try {
            // Both error and error_description are required; if either is missing, the method
            // returns null rather than an ErrorResp.
            String error = jsonObject.getString("error");
            String description = jsonObject.getString("error_description");

            ErrorResp baseResponse = new ErrorResp();
            baseResponse.setError(error);
            baseResponse.setDescription(description);
            return baseResponse;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
