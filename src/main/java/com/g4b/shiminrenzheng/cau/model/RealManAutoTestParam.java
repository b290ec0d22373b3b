/*
 * Builds request parameters that carry a single ID-card number, plus an Authorization header made
 * from the stored access token.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import com.g4b.shiminrenzheng.openam.OpenamStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealManAutoTestParam extends BaseRequestParam {

    String idcardNu;

    public String getIdcardNu() {
        return idcardNu;
    }

    public void setIdcardNu(String idcardNu) {
        this.idcardNu = idcardNu;
    }


    @Override
    public JSONObject toJsonQuery() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idcardNu", getIdcardNu());

        } catch (JSONException e) {
            // Unlike some sibling request classes, a failed put returns null instead of a partial
            // object, so callers must handle a null body.
            e.printStackTrace();
            Log.i("RealManAutoTestParam", "toJsonQuery: 异常出现");
            return null;
        }

        return jsonObject;
    }

    @Override
    public HashMap<String, String> toHeads() {

        // The token is read on every call, so the header follows whatever token is currently
        // stored.
        String accesstoken = OpenamStorage.readAccssToken();

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Authorization", "Bearer " + accesstoken);


        return hashMap;
    }


}
