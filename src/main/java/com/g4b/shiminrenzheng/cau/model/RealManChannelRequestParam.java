/*
 * Builds a JSON body of terminal credentials and a channel-group number, and sends no extra
 * headers.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealManChannelRequestParam extends BaseRequestParam {


    private static final String TAG = "RealManChannelRequestParam";

    String sourceGroup;//渠道组别编号

    String terminalId;
    String terminalKey;

    String uniUserUuid;

    public String getUniUserUuid() {
        return uniUserUuid;
    }

    public void setUniUserUuid(String uniUserUuid) {
        this.uniUserUuid = uniUserUuid;
    }

    public String getSourceGroup() {
        return sourceGroup;
    }

    public void setSourceGroup(String sourceGroup) {
        this.sourceGroup = sourceGroup;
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

    @Override
    public JSONObject toJsonQuery() {
        // Keys are put in the order terminalId, terminalKey, sourceGroup. A null field is left out
        // of the object rather than sent as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("terminalId",getTerminalId());
            jsonObject.put("terminalKey",getTerminalKey());
            jsonObject.put("sourceGroup",getSourceGroup());
        } catch (JSONException e) {
            // On failure the partial object is still returned, not null, so callers cannot tell
            // from the result alone that a put failed.
            e.printStackTrace();
            //异常出现
            Log.d(TAG, "toJsonQuery: 异常出现");
        }

        return jsonObject;
    }

    @Override
    public HashMap<String, String> toHeads() {

        // A new empty map is made on each call, so callers may add to it without affecting later
        // requests.
        HashMap<String, String> hashMap = new HashMap<>();
        return hashMap;
    }


}
