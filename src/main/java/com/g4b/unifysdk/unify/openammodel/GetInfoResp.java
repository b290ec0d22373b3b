/*
 * Models the user profile returned by the user-info endpoint and builds it from JSON in fromJson.
 * Parsing reads the unify_auth_result object, takes identity fields from its real_name_info child,
 * account fields from its unify_user_info child, and agent details from exp_info when present.
 * Values that are empty or the literal text null become Java null through stringIsNullOrBlank.
 * fromJson never throws: it returns a GetInfoResp on success and an ErrorResp on any parse
 * failure, so the result must be checked for its type.
 */
package com.g4b.unifysdk.unify.openammodel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInfoResp implements BaseResp {

    String realManVerified;//String(1..|..)		Y	是否真人验证	是否真人验证：1、是，2、否
    String realNameVerified;//String(1..|..)		Y	是否实名认证	是否实名认证：1、是，2 、否
    String userRealName;//String(1..|..)		Y	用户实名姓名
    String mobile;//String(1..|..)		Y	手机号
    String identCertType;//证照类型
    String userType;//String(1..|..)		Y	用户类型	用户类型：P、个人用户E、企业用户
    String userStatus;//String(1..|..)		Y	账户状态	账户状态：C、正常，I、未登录
    String transactorName;//String(1..|..)		Y	经办人姓名
    String tranMobile;//String(1..|..)		Y	经办人手机号
    String unifyUserId;//    String		统一的用户标识
    /**
     * fromJson never sets this field, so it stays null on parsed responses.
     */
    String unifyUserAcc;//    String(1..|..)		统一平台账户,类似于手机号一样使用;与"mobile"字段不一样的是，此字段随着手机号的变动而变动
    String identCertNo;//实名信息 不为空时表示已实名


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

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getIdentCertType() {
        return identCertType;
    }

    public void setIdentCertType(String identCertType) {
        this.identCertType = identCertType;
    }

    public String getTransactorName() {
        return transactorName;
    }

    public void setTransactorName(String transactorName) {
        this.transactorName = transactorName;
    }

    public String getTranMobile() {
        return tranMobile;
    }

    public void setTranMobile(String tranMobile) {
        this.tranMobile = tranMobile;
    }

    @Override
    public BaseResp fromJson(String json) {

        JSONObject jsonObject = null;
        ErrorResp errorResp = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A body that fails to parse leaves jsonObject null and yields a fixed parse-failure
        // ErrorResp instead of an exception.
        if (jsonObject == null) {
            errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json格式解析失败，无法转为对象";
            return errorResp;
        }

        try {
            // A missing unify_auth_result, real_name_info or unify_user_info makes getJSONObject
            // throw, which lands in the catch below.
            JSONObject unify_auth_result = jsonObject.getJSONObject("unify_auth_result");
            JSONObject real_name_info = unify_auth_result.getJSONObject("real_name_info");
            JSONObject unify_user_info = unify_auth_result.getJSONObject("unify_user_info");
            // isNull is true both when exp_info is absent and when it is JSON null, so either case
            // skips the agent fields and leaves them null.
            boolean exp_info_empty = unify_auth_result.isNull("exp_info");

            // Each key is read twice, once for the blank test and once for the value. A missing
            // key throws JSONException, so every key read here must be present even if empty; for
            // example an ident_cert_type of "" or "null" becomes null, while "1" stays "1".
            String ident_cert_no = stringIsNullOrBlank(real_name_info.getString("ident_cert_no")) ? null : real_name_info.getString("ident_cert_no");
            String user_real_name = stringIsNullOrBlank(real_name_info.getString("user_real_name")) ? null : real_name_info.getString("user_real_name");
            String mobile = stringIsNullOrBlank(real_name_info.getString("mobile")) ? null : real_name_info.getString("mobile");
            String ident_cert_type = stringIsNullOrBlank(real_name_info.getString("ident_cert_type")) ? null : real_name_info.getString("ident_cert_type");

            String real_man_verified = stringIsNullOrBlank(unify_user_info.getString("real_man_verified")) ? null : unify_user_info.getString("real_man_verified");
            String real_name_verified = stringIsNullOrBlank(unify_user_info.getString("real_name_verified")) ? null : unify_user_info.getString("real_name_verified");
            String unify_uuid = stringIsNullOrBlank(unify_user_info.getString("unify_uuid")) ? null : unify_user_info.getString("unify_uuid");
            String user_type = stringIsNullOrBlank(unify_user_info.getString("user_type")) ? null : unify_user_info.getString("user_type");
            // Only user_status tolerates absence or JSON null, mapping it to an empty string
            // rather than null; a present "" or "null" string still becomes null through the blank
            // test.
            String user_status = unify_user_info.isNull("user_status") ? "" : (stringIsNullOrBlank(unify_user_info.getString("user_status")) ? null : unify_user_info.getString("user_status"));

            GetInfoResp getInfoResp = new GetInfoResp();
            getInfoResp.setUnifyUserId(unify_uuid);
            getInfoResp.setIdentCertNo(ident_cert_no);
            getInfoResp.setRealManVerified(real_man_verified);
            getInfoResp.setRealNameVerified(real_name_verified);
            getInfoResp.setUserRealName(user_real_name);
            getInfoResp.setMobile(mobile);
            getInfoResp.setUserType(user_type);
            getInfoResp.setUserStatus(user_status);
            getInfoResp.setIdentCertType(ident_cert_type);
            // Agent name and mobile are read only when exp_info holds an object, and inside it
            // both keys are then required.
            if (!exp_info_empty) {
                JSONObject exp_info = unify_auth_result.getJSONObject("exp_info");
                String transactor_name = stringIsNullOrBlank(exp_info.getString("transactor_name")) ? null : exp_info.getString("transactor_name");
                String tran_mobile = stringIsNullOrBlank(exp_info.getString("tran_mobile")) ? null : exp_info.getString("tran_mobile");
                getInfoResp.setTransactorName(transactor_name);
                getInfoResp.setTranMobile(tran_mobile);
            }
            return getInfoResp;

        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing key or wrong-typed value above ends here, so the partly built
            // GetInfoResp is discarded and the description carries the exception message.
            errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json数据内容缺失:" + e.getMessage();
        }
        return errorResp;
    }


    /**
     * True for null, "" and the exact text "null"; a whitespace-only value such as " " is not
     * treated as blank.
     */
    private boolean stringIsNullOrBlank(String value) {

        return value == null || value.length() == 0 || value.equals("null");
    }
}
