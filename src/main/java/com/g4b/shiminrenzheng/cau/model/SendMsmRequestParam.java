/*
 * Builds the JSON body for a request keyed by a mobile number, with no extra headers.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsmRequestParam extends BaseRequestParam {


    public String mobileNo;

    public String getMobileNo() {
        return mobileNo;
    }

    /**
     * The parameter is named mobile, but it sets mobileNo, which is sent under the key mobileNo.
     */
    public void setMobileNo(String mobile) {
        this.mobileNo = mobile;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNo", getMobileNo());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("SendMsmRequestParam", "toJsonQuery: 异常出现");
            // Returns null rather than a partial object when the put fails.
            return null;
        }

        return jsonObject;
    }

    @Override
    public HashMap<String, String> toHeads() {

        return new HashMap<>();
    }

}
