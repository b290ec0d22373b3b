/*
 * Wraps one key as the JSON body of a key-value lookup and supplies no extra headers.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetKvParam extends BaseRequestParam {

    String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    @Override
    public JSONObject toJsonQuery() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", getKey());
        } catch (JSONException e) {
            // Unlike the other request bodies in these models, a JSONException here makes
            // toJsonQuery return null, so callers must handle a null body.
            e.printStackTrace();
            Log.i("GetKvParam", "toJsonQuery: 异常出现");
            return null;
        }
        return jsonObject;
    }

    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String,String> hashMap = new HashMap<String, String>();
        return hashMap;
    }
}
