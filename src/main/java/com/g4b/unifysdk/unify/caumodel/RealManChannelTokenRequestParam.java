/*
 * Builds the parameters for a CAU request that fetches real-person verification channels. The
 * channel group goes into the JSON body, and the stored access token goes into a Bearer
 * Authorization header.
 */
package com.g4b.unifysdk.unify.caumodel;

import com.g4b.shiminrenzheng.openam.OpenamStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取人证渠道（token 方式）请求参数：请求头带 Bearer access token
 */
public class RealManChannelTokenRequestParam extends BaseRequestParam {

    String sourceGroup;//渠道组别编号

    public void setSourceGroup(String sourceGroup) {
        this.sourceGroup = sourceGroup;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null sourceGroup leaves the key out of the body, because JSONObject.put with a
            // null value removes the mapping instead of storing it.
            jsonObject.put("sourceGroup", sourceGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Authorization", "Bearer " + OpenamStorage.readAccssToken());
        return hashMap;
    }
}
