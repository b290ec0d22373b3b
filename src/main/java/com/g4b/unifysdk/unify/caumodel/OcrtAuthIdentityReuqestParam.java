/*
 * Builds the verification body with terminal credentials: the terminal id and key go in the JSON
 * body along with the person's name, ID number and channel, and no headers are added.
 */
package com.g4b.unifysdk.unify.caumodel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证（终端号方式）请求参数
 */
public class OcrtAuthIdentityReuqestParam extends BaseRequestParam {

    String terminalId;
    String terminalKey;
    String source;
    String fullName;
    String identityNum;

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setTerminalKey(String terminalKey) {
        this.terminalKey = terminalKey;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdentityNum(String identityNum) {
        this.identityNum = identityNum;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject mJson = new JSONObject();
        try {
            // Unset fields are left out, because JSONObject.put removes a key when given null; the
            // token variant sends uniUserUuid in place of the two terminal fields.
            mJson.put("terminalId", terminalId);
            mJson.put("terminalKey", terminalKey);
            mJson.put("fullName", fullName);
            mJson.put("identityNum", identityNum);
            mJson.put("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJson;
    }

    @Override
    public HashMap<String, String> toHeads() {
        return new HashMap<>();
    }
}
