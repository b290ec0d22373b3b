/*
 * Carries a PIN change request: the device id, the old and new PIN digests, and the serial numbers
 * of the encryption and signing certificates. These are sent as a five-key JSON body with no
 * headers. The digests are sent exactly as set; no hashing happens here, so callers must compute
 * them first.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePinRequestParam extends BaseRequestParam {
    private static final String TAG = "ChangePinRequestParam";

    String mobileHwId;
    String oldPinMd5;
    String newPinMd5;
    String encCertSn;
    String signCertSn;

    public String getMobileHwId() {
        return mobileHwId;
    }

    public void setMobileHwId(String mobileHwId) {
        this.mobileHwId = mobileHwId;
    }

    public String getOldPinMd5() {
        return oldPinMd5;
    }

    public void setOldPinMd5(String oldPinMd5) {
        this.oldPinMd5 = oldPinMd5;
    }

    public String getNewPinMd5() {
        return newPinMd5;
    }

    public void setNewPinMd5(String newPinMd5) {
        this.newPinMd5 = newPinMd5;
    }

    public String getEncCertSn() {
        return encCertSn;
    }

    public void setEncCertSn(String encCertSn) {
        this.encCertSn = encCertSn;
    }

    public String getSignCertSn() {
        return signCertSn;
    }

    public void setSignCertSn(String signCertSn) {
        this.signCertSn = signCertSn;
    }

    /**
     * Builds a new object on each call; org.json drops null fields from the body. A JSONException
     * is logged, and the partial object is still returned.
     */
    @Override
    public JSONObject toJsonQuery() {
        JSONObject root = new JSONObject();
        try {
            root.put("mobileHwId", getMobileHwId());
            root.put("oldPinMd5", getOldPinMd5());
            root.put("newPinMd5", getNewPinMd5());
            root.put("encCertSn", getEncCertSn());
            root.put("signCertSn", getSignCertSn());

        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }

        return root;
    }

    /**
     * Returns an empty map, so no Authorization header is attached to this request.
     */
    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String, String> heads = new HashMap<String, String>();
        return heads;
    }
}
