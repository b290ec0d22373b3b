/*
 * Carries a change-of-mobile request: the current mobile, password and timestamp, plus the new
 * number and its verification code. These are sent as a five-key JSON body with a Bearer token
 * header. Setters fill the fields; toJsonQuery and toHeads each read them independently when
 * called.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import com.g4b.shiminrenzheng.openam.OpenamStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileRequestParam extends BaseRequestParam {

    private static final String TAG = "RegisterRequestParam";

    public static String getTAG() {
        return TAG;
    }

    String mobile;
    String password;
    /**
     * Sent exactly as set; this class does not generate or format the timestamp.
     */
    String timestamp;

    String newMobile;
    String mobileVerCode;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNewMobile() {
        return newMobile;
    }

    public void setNewMobile(String newMobile) {
        this.newMobile = newMobile;
    }

    public String getMobileVerCode() {
        return mobileVerCode;
    }

    public void setMobileVerCode(String mobileVerCode) {
        this.mobileVerCode = mobileVerCode;
    }

    /**
     * Builds a new object from the getters; org.json leaves a null field out of the body rather
     * than sending it as null. After a JSONException the partly built object is still returned,
     * not null.
     */
    @Override
    public JSONObject toJsonQuery() {
        JSONObject root = new JSONObject();
        try {
            root.put("mobile", getMobile());
            root.put("password", getPassword());
            root.put("timestamp", getTimestamp());

            root.put("newMobile", getNewMobile());
            root.put("mobileVerCode", getMobileVerCode());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }
        return root;
    }

    /**
     * Uses the same header scheme as the suspend request: the token is read on each call, and a
     * null token is sent as "Bearer null".
     */
    @Override
    public HashMap<String, String> toHeads() {
        String accesstoken = OpenamStorage.readAccssToken();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("Authorization", "Bearer " + accesstoken);
        return heads;

    }

}
