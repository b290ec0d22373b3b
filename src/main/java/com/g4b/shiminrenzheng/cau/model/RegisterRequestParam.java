/*
 * Carries registration input (mobile number, password, mobile code and a unified account name) and
 * turns it into a JSON body with no extra headers.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequestParam extends BaseRequestParam {

    public String mobile;
    public String password;
    public String mobilecode;
    public String uniUserAcc;

    private static final String TAG = "RegisterRequestParam";

    public String getUniUserAcc() {
        return uniUserAcc;
    }

    public void setUniUserAcc(String uniUserAcc) {
        this.uniUserAcc = uniUserAcc;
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

    public String getMobilecode() {
        return mobilecode;
    }

    public void setMobilecode(String mobilecode) {
        this.mobilecode = mobilecode;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", getMobile());
            jsonObject.put("password", getPassword());
            // The JSON key names differ from the field names here: mobilecode goes out as
            // mobileCode and uniUserAcc as unifyUserAcc. Renaming a field therefore does not
            // change the wire format, but renaming a key does.
            jsonObject.put("mobileCode", getMobilecode());
            jsonObject.put("unifyUserAcc", getUniUserAcc());

        } catch (JSONException e) {
            // The partial object is returned even after an exception, with any null-valued fields
            // already left out by put.
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }

        return jsonObject;
    }

    @Override
    public HashMap<String, String> toHeads() {

        HashMap<String, String> hashMap = new HashMap<>();


        return hashMap;
    }


}
