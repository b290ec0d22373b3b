/*
 * Builds a certificate suspend request. Its JSON body holds two keys, the device and user
 * identifiers. It also carries a Bearer Authorization header read from OpenamStorage when toHeads
 * is called.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import com.g4b.shiminrenzheng.openam.OpenamStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CertSuspendParam extends BaseRequestParam {

    String mobileHwId;
    String unifyUuid;

    public String getMobileHwId() {
        return mobileHwId;
    }

    public void setMobileHwId(String mobileHwId) {
        this.mobileHwId = mobileHwId;
    }

    public String getUnifyUuid() {
        return unifyUuid;
    }

    public void setUnifyUuid(String unifyUuid) {
        this.unifyUuid = unifyUuid;
    }

    /**
     * Unlike the other request builders in this package, this one returns null after a
     * JSONException, so callers must handle a null body.
     */
    @Override
    public JSONObject toJsonQuery() {
        JSONObject root = new JSONObject();
        try {
            root.put("mobileHwId", getMobileHwId());
            root.put("unifyUuid", getUnifyUuid());


        } catch (JSONException e) {
            e.printStackTrace();
            root = null;
            Log.i("CertSuspendParam", "toJsonQuery: 异常出现");
        }
        return root;
    }

    /**
     * The token is read on every call, so a token stored later is picked up. A null token becomes
     * the literal header value "Bearer null" through string concatenation.
     */
    @Override
    public HashMap<String, String> toHeads() {
        String accesstoken = OpenamStorage.readAccssToken();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("Authorization", "Bearer " + accesstoken);
        return heads;
    }
}
