/*
 * Asks for a verification channel with terminal credentials: terminalId, terminalKey and
 * sourceGroup go in the JSON body, and no headers are added.
 */
package com.g4b.unifysdk.unify.caumodel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取人证渠道（终端号方式）请求参数
 */
public class RealManChannelRequestParam extends BaseRequestParam {

    String sourceGroup;//渠道组别编号
    String terminalId;
    String terminalKey;

    public void setSourceGroup(String sourceGroup) {
        this.sourceGroup = sourceGroup;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setTerminalKey(String terminalKey) {
        this.terminalKey = terminalKey;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A field whose setter was never called is left out of the body, because put with a
            // null value removes the key.
            jsonObject.put("terminalId", terminalId);
            jsonObject.put("terminalKey", terminalKey);
            jsonObject.put("sourceGroup", sourceGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public HashMap<String, String> toHeads() {
        return new HashMap<>();
    }
}
