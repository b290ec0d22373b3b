/*
 * Holds the fields of a certificate-cancel request and, as a BaseRequestParam override, turns them
 * into a flat JSON body in toJsonQuery. Callers set the fields, then read the body from
 * toJsonQuery and the headers from toHeads, which are always empty here.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCertRequestParam extends BaseRequestParam {
    public final static String TAG = "DeleteCertRequestParam";

    public static String getTAG()
    {
        return TAG;
    }

    String mobileHardwId;
    String cancelReason;
    String encCertSn;
    String signCertSn;

    public String getMobileHardwId() {
        return mobileHardwId;
    }

    public void setMobileHardwId(String mobileHardwId) {
        this.mobileHardwId = mobileHardwId;
    }


    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }


    /**
     * getCertSn and setCertSn read and write encCertSn, so a value passed to setCertSn is sent
     * under the key encCertSn; signCertSn has its own accessor pair.
     */
    public String getCertSn() {
        return encCertSn;
    }

    public void setCertSn(String certSn) {
        this.encCertSn = certSn;
    }

    public String getSignCertSn() {
        return signCertSn;
    }

    public void setSignCertSn(String signCertSn) {
        this.signCertSn = signCertSn;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileHardwId", getMobileHardwId());
            jsonObject.put("cancelReason", getCancelReason());
            jsonObject.put("encCertSn", getCertSn());
            jsonObject.put("signCertSn", getSignCertSn());
        } catch (JSONException e) {
            // A JSONException is only printed and logged, with a message saying an exception
            // occurred, and the object filled so far is still returned.
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }
        return jsonObject;
    }

    @Override
    public HashMap<String, String> toHeads() {
        // A new, empty map is built on each call, so this request adds no headers.
        HashMap<String,String> hashMap = new HashMap<String, String>();

        return hashMap;
    }
}
