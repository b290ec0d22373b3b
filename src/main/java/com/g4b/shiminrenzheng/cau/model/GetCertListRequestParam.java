/*
 * Wraps a single idcnum value as the JSON body of a certificate-list request and supplies no extra
 * headers.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCertListRequestParam extends BaseRequestParam {
    private final static String TAG = "GetCertListRequestParam";

    public static String getTAG()
    {
        return TAG;
    }


    String idcnum;

    public String getIdcnum() {
        return idcnum;
    }

    public void setIdcnum(String idcnum) {
        this.idcnum = idcnum;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject jsonObject = new JSONObject();
        // On a JSONException the error is printed and logged, and the object is still returned,
        // possibly without idcnum.
        try {
            jsonObject.put("idcnum", getIdcnum());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }
        return jsonObject;
    }

    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String,String> hashMap = new HashMap<String, String>();

        return hashMap;
    }
}
