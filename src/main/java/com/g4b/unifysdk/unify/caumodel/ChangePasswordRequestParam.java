/*
 * Collects the change-password fields and sends them as a JSON body with no extra headers, so
 * unlike the token params it adds no Authorization header.
 */
package com.g4b.unifysdk.unify.caumodel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码请求参数：newPassword 为 RSA 加密后的密码时 encryption 为 "1"
 */
public class ChangePasswordRequestParam extends BaseRequestParam {

    String mobile;
    String newPassword;
    String mobileVerCode;
    String encryption;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setMobileVerCode(String mobileVerCode) {
        this.mobileVerCode = mobileVerCode;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value drops the key, so a field whose setter was never
            // called is left out of the body instead of being sent as null.
            jsonObject.put("mobile", mobile);
            jsonObject.put("newPassword", newPassword);
            jsonObject.put("mobileVerCode", mobileVerCode);
            jsonObject.put("encryption", encryption);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public HashMap<String, String> toHeads() {
        return new HashMap<>();
    }
}
