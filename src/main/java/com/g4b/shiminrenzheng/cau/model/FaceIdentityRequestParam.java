/*
 * Gathers the tokens, identity number, name, user UUID and Base64 portrait for a face-based
 * identity check and serializes them in toJsonQuery as one flat JSON object whose keys match the
 * field names. The fields are public as well as reachable through setters, so they may be set
 * either way; toJsonQuery reads them through the getters. toHeads adds no headers.
 */
package com.g4b.shiminrenzheng.cau.model;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceIdentityRequestParam extends BaseRequestParam {
    public String gaAccessToken;
    public String accessToken;
    public String certMode;
    public String identityNum;
    public String portraitBase64;
    public String fullName; //姓名
    public String uniUserUuid;  //OpenAM   uuID

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getGaAccessToken() {
        return gaAccessToken;
    }

    public void setGaAccessToken(String gaAccessToken) {
        this.gaAccessToken = gaAccessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCertMode() {
        return certMode;
    }

    public void setCertMode(String certMode) {
        this.certMode = certMode;
    }

    public String getIdentityNum() {
        return identityNum;
    }

    public void setIdentityNum(String identityNum) {
        this.identityNum = identityNum;
    }

    public String getPortraitBase64() {
        return portraitBase64;
    }

    public void setPortraitBase64(String portraitBase64) {
        this.portraitBase64 = portraitBase64;
    }

    public String getUniUserUuid() {
        return uniUserUuid;
    }

    public void setUniUserUuid(String uniUserUuid) {
        this.uniUserUuid = uniUserUuid;
    }

    @Override
    public JSONObject toJsonQuery() {
        // The object starts as null and is built inside the try; a JSONException is only printed,
        // and whatever was put before it is returned.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Android's JSONObject.put removes the key when the value is null, so any field never
            // set is left out of the body rather than sent as null.
            jsonObject.put("gaAccessToken", getGaAccessToken());
            jsonObject.put("accessToken", getAccessToken());
            jsonObject.put("certMode", getCertMode());
            jsonObject.put("identityNum", getIdentityNum());
            jsonObject.put("portraitBase64", getPortraitBase64());
            jsonObject.put("fullName", getFullName());
            jsonObject.put("uniUserUuid", getUniUserUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String,String> hashMap = new HashMap<String, String>();
        return hashMap;
    }
}
