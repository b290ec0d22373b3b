/*
 * Holds the inputs for a change-mobile request and turns them into a JSON body and request
 * headers. Callers fill the fields through the setters. toJsonQuery then copies all six fields
 * into a JSONObject, each under a key with the same name as the field. toHeads builds a Bearer
 * Authorization header from the access token read from OpenamStorage.
 */
package com.g4b.unifysdk.unify.caumodel;

import android.util.Log;

import com.g4b.shiminrenzheng.openam.OpenamStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @fileName :ChangeMobileRequestParam.java
 * @description :更换手机号请求参数的封装类
 */
@SuppressWarnings("ALL")
public class ChangeMobileRequestParam extends BaseRequestParam {
    /**
     * Tag for the log line written when building the JSON body fails; getTAG exposes it.
     */
    private static final String TAG = "RegisterRequestParam";

    /**
     * The fields are package-private, so code in caumodel can read them directly as well as
     * through the accessors; each stays null until it is set.
     */
    String mobile;
    String password;
    String timestamp;
    String newMobile;
    String mobileVerCode;
    String newMobileVerCode;

    public String getNewMobileVerCode() {
        return newMobileVerCode;
    }

    public void setNewMobileVerCode(String newMobileVerCode) {
        this.newMobileVerCode = newMobileVerCode;
    }

    public static String getTAG() {
        return TAG;
    }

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

    @Override
    public JSONObject toJsonQuery() {
        // Null fields are dropped rather than written, because org.json removes a key when put is
        // given a null value; an unset newMobileVerCode is simply absent from the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", getMobile());
            jsonObject.put("password", getPassword());
            jsonObject.put("timestamp", getTimestamp());
            jsonObject.put("newMobile", getNewMobile());
            jsonObject.put("mobileVerCode", getMobileVerCode());
            jsonObject.put("newMobileVerCode", getNewMobileVerCode());

        } catch (JSONException e) {
            // After logging, the object built so far is returned, not null, so the caller still
            // gets the keys that were put before the failure.
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }
        return jsonObject;
    }

    @Override
    public HashMap<String, String> toHeads() {
        // The token is read on every toHeads call. The map holds only the Authorization entry,
        // whose value is "Bearer " followed by that token.
        String accesstoken = OpenamStorage.readAccssToken();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Authorization","Bearer "+accesstoken);
        return hashMap;
    }
}
