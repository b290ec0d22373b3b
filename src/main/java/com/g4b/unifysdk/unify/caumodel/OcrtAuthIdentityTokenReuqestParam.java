/*
 * Builds the logged-in verification request: the body names the person, the channel and the user's
 * uniUserUuid, and the header carries the access token read from OpenamStorage.
 */
package com.g4b.unifysdk.unify.caumodel;

import com.g4b.shiminrenzheng.openam.OpenamStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证（token 方式）请求参数：用户以 uniUserUuid 标识，请求头带 Bearer access token
 */
public class OcrtAuthIdentityTokenReuqestParam extends BaseRequestParam {

    String source;
    String fullName;
    String identityNum;
    String uniUserUuid;

    public void setSource(String source) {
        this.source = source;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdentityNum(String identityNum) {
        this.identityNum = identityNum;
    }

    public void setUniUserUuid(String uniUserUuid) {
        this.uniUserUuid = uniUserUuid;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject mJson = new JSONObject();
        try {
            mJson.put("fullName", fullName);
            mJson.put("identityNum", identityNum);
            mJson.put("source", source);
            mJson.put("uniUserUuid", uniUserUuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJson;
    }

    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The token is read when the headers are built, not when the fields are set, so a token
        // saved in between is the one sent; a null token gives the text "Bearer null".
        hashMap.put("Authorization", "Bearer " + OpenamStorage.readAccssToken());
        return hashMap;
    }
}
