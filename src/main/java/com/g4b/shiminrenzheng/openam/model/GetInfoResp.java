/*
 * Turns the user-info JSON reply into a GetInfoResp. It reads ident_cert_no, user_real_name and
 * mobile from unify_auth_result.real_name_info, and real_man_verified, real_name_verified,
 * unify_uuid and uni_user_acc from unify_auth_result.unify_user_info. fromJson works as a factory:
 * it returns a new object and leaves the receiver untouched. When the text fails to parse as a
 * JSON object, or a key is missing, it returns an ErrorResp instead, so the returned type is what
 * separates success from failure. stringIsNullOrBlank stores empty values and the text "null" as
 * Java null.
 */
package com.g4b.shiminrenzheng.openam.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户信息返回的数据结构
 */

public class GetInfoResp implements BaseResp {
    /**
     * Fields are package-private, so other classes in this package can read or write them without
     * the setters.
     */
    String unifyUserId;
    String unifyUserAcc;
    String identCertNo;
    String realManVerified;
    String realNameVerified;
    String userRealName;
    String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUnifyUserId() {
        return unifyUserId;
    }

    public void setUnifyUserId(String unifyUserId) {
        this.unifyUserId = unifyUserId;
    }

    public String getUnifyUserAcc() {
        return unifyUserAcc;
    }

    public void setUnifyUserAcc(String unifyUserAcc) {
        this.unifyUserAcc = unifyUserAcc;
    }

    public String getIdentCertNo() {
        return identCertNo;
    }

    public void setIdentCertNo(String identCertNo) {
        this.identCertNo = identCertNo;
    }

    public String getRealManVerified() {
        return realManVerified;
    }

    public void setRealManVerified(String realManVerified) {
        this.realManVerified = realManVerified;
    }

    public String getRealNameVerified() {
        return realNameVerified;
    }

    public void setRealNameVerified(String realNameVerified) {
        this.realNameVerified = realNameVerified;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    @Override
    public BaseResp fromJson(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // jsonObject is still null only when the JSONObject constructor threw, because that catch
        // just prints the stack trace; the caller then gets this format error.
        if(null == jsonObject) {
            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json格式解析失败，无法转为对象";
            return errorResp;
        }

        try {

            // 解析json对象
            JSONObject unifyAuthResult = jsonObject.getJSONObject("unify_auth_result");
            // getJSONObject throws JSONException when a key is missing or its value is not an
            // object, so a reply lacking unify_auth_result or either sub-object falls to the catch
            // below.
            JSONObject realNameInfo = unifyAuthResult.getJSONObject("real_name_info");
            JSONObject unifyUserInfo = unifyAuthResult.getJSONObject("unify_user_info");

            // getString also throws on a missing key, so all seven keys below must be present for
            // success. Each value is read twice, once for the test and once for the result: "" or
            // "null" becomes null, while "123" is kept.
            String identCertNo = stringIsNullOrBlank(realNameInfo.getString("ident_cert_no"))? null: realNameInfo.getString("ident_cert_no");
            String userRealName = stringIsNullOrBlank(realNameInfo.getString("user_real_name"))? null: realNameInfo.getString("user_real_name");
            String mobile = stringIsNullOrBlank(realNameInfo.getString("mobile"))? null: realNameInfo.getString("mobile");

            String realManVerified = stringIsNullOrBlank(unifyUserInfo.getString("real_man_verified"))? null: unifyUserInfo.getString("real_man_verified");
            String realNameVerified = stringIsNullOrBlank(unifyUserInfo.getString("real_name_verified"))? null: unifyUserInfo.getString("real_name_verified");
            String unifyUserId = stringIsNullOrBlank(unifyUserInfo.getString("unify_uuid"))? null: unifyUserInfo.getString("unify_uuid");
            // The JSON keys and the field names differ: uni_user_acc is stored as unifyUserAcc,
            // and unify_uuid as unifyUserId.
            String uniUserAcc = stringIsNullOrBlank(unifyUserInfo.getString("uni_user_acc"))? null: unifyUserInfo.getString("uni_user_acc");

            GetInfoResp resp = new GetInfoResp();
            resp.setUnifyUserId(unifyUserId);
            resp.setIdentCertNo(identCertNo);
            resp.setRealManVerified(realManVerified);
            resp.setRealNameVerified(realNameVerified);
            resp.setUserRealName(userRealName);
            resp.setMobile(mobile);
            resp.setUnifyUserAcc(uniUserAcc);

            return resp;
        }
        catch (JSONException e) {
            e.printStackTrace();

            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json数据内容缺失:" + e.getMessage();
            return errorResp;
        }

    }

    /**
     * Treats null, the empty string and the literal text "null" as absent. Whitespace is not
     * trimmed, so " " counts as a value.
     */
    private boolean stringIsNullOrBlank(String val) {
        return (val == null || val.length() == 0 || val.equals("null"));
    }
}
