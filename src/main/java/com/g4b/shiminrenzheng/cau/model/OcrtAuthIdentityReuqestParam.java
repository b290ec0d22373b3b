/*
 * Holds the inputs for an identity check made from ID-card photos: terminal credentials, the
 * holder's full name and ID number, front and back card images as Base64 text, and a source value.
 * Callers set the fields through the setters, or directly since most are public, and then call
 * toJsonQuery to get the request body. toHeads adds no headers. The token fields and uniUserUuid
 * are kept on the object but are not written to the body.
 */
package com.g4b.shiminrenzheng.cau.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrtAuthIdentityReuqestParam extends BaseRequestParam {

    /**
     * This field is package-private, unlike the others, so code outside this package reaches it
     * only through getSource and setSource.
     */
    String source;
    public String identFrontPicBase64;
    public String identBackPicBase64;
    public String identityNum;
    public String fullName;
    public String terminalId;
    public String terminalKey;
    public String gaAccessToken;
    public String accessToken;
    public String uniUserUuid;

    public String getUniUserUuid() {
        return uniUserUuid;
    }

    public void setUniUserUuid(String uniUserUuid) {
        this.uniUserUuid = uniUserUuid;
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

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIdentityNum() {
        return identityNum;
    }

    public void setIdentityNum(String identityNum) {
        this.identityNum = identityNum;
    }

    public String getIdentFrontPicBase64() {
        return identFrontPicBase64;
    }

    public void setIdentFrontPicBase64(String identFrontPicBase64) {
        this.identFrontPicBase64 = identFrontPicBase64;
    }

    public String getIdentBackPicBase64() {
        return identBackPicBase64;
    }

    public void setIdentBackPicBase64(String identBackPicBase64) {
        this.identBackPicBase64 = identBackPicBase64;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getTerminalKey() {
        return terminalKey;
    }

    public void setTerminalKey(String terminalKey) {
        this.terminalKey = terminalKey;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public JSONObject toJsonQuery() {
        // A put with a null value leaves that key out, as org.json does, so a field that was never
        // set is absent from the body rather than sent as null.
        JSONObject mJson = new JSONObject();
        try {
            mJson.put("terminalId",getTerminalId());
            mJson.put("terminalKey",getTerminalKey());
            mJson.put("fullName",getFullName());
            mJson.put("identityNum",getIdentityNum());
            mJson.put("identFrontPicBase64",getIdentFrontPicBase64());
            mJson.put("identBackPicBase64",getIdentBackPicBase64());
            mJson.put("source",getSource());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mJson;
    }

    @Override
    public HashMap<String, String> toHeads() {
        // An empty map, so this request sends no extra headers.
        HashMap<String, String> hashMap = new HashMap<>();

        return hashMap;
    }


}
