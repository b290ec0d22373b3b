/*
 * Carries the four fields of a password reset. toJsonQuery copies them into a JSON object under
 * the same names, and toHeads gives an empty map.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body for resetting a forgotten password with an SMS code. No headers are sent.
 */
public class ChangePasswordRequestParam extends BaseRequestParam {

    private static final String TAG = "ChangePasswordRequestParam";

    /**
     * The fields are package-private, so other classes in this package may set them without the
     * setters.
     */
    String mobile;
    String newPassword;
    String confirmNewPassword;
    String mobileVerCode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getConfirmNewPassword() {
        return confirmNewPassword;
    }

    public void setConfirmNewPassword(String confirmNewPassword) {
        this.confirmNewPassword = confirmNewPassword;
    }

    public String getMobileVerCode() {
        return mobileVerCode;
    }

    public void setMobileVerCode(String mobileVerCode) {
        this.mobileVerCode = mobileVerCode;
    }

    @Override
    public JSONObject toJsonQuery() {
        // In org.json, put with a null value removes the key, so unset fields are left out of the
        // body rather than sent as null.
        JSONObject root = new JSONObject();
        try {
            root.put("mobile", getMobile());
            root.put("newPassword", getNewPassword());
            root.put("confirmNewPassword", getConfirmNewPassword());
            root.put("mobileVerCode", getMobileVerCode());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }
        return root;
    }

    @Override
    public HashMap<String, String> toHeads() {
        // A new empty map on each call, so CauNet adds no headers.
        return new HashMap<>();
    }

}
