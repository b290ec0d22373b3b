/*
 * Collects the inputs of a certificate application and turns them into a JSON request body that
 * goes out with no extra headers. Callers fill the fields through the setters, then call
 * toJsonQuery for the body and toHeads for the headers; the two calls are independent and may come
 * in any order. Each field maps to a JSON key of the same name, except IdcNum and Name, which go
 * out as idcNum and realName.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCertRequestParam extends BaseRequestParam {
    private static final String TAG = "ApplyCertRequestParam";

    String unifyUserUuid;
    String mobileHardwId;
    String pin;
    String certRequestData;
    String certPubKey;
    String videoHash;
    String encryptCertAlgo;
    String signCertAlgo;
    /**
     * Kept as a String, not a boolean, so whatever text the caller sets is sent unchanged under
     * isKeyPairGenByCa.
     */
    String isKeyPairGenByCa;
    String encodePubKey;
    /**
     * The JSON keys for these two capitalized fields are set in toJsonQuery as idcNum and
     * realName, so renaming a field leaves the request unchanged but editing those put keys does
     * not.
     */
    String IdcNum;
    String Name;

    public String getUnifyUserUuid() {
        return unifyUserUuid;
    }

    public void setUnifyUserUuid(String unifyUserUuid) {
        this.unifyUserUuid = unifyUserUuid;
    }

    public String getMobileHardwId() {
        return mobileHardwId;
    }

    public void setMobileHardwId(String mobileHardwId) {
        this.mobileHardwId = mobileHardwId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getCertRequestData() {
        return certRequestData;
    }

    public void setCertRequestData(String certRequestData) {
        this.certRequestData = certRequestData;
    }

    public String getIsKeyPairGenByCa() {
        return isKeyPairGenByCa;
    }

    public void setIsKeyPairGenByCa(String isKeyPairGenByCa) {
        this.isKeyPairGenByCa = isKeyPairGenByCa;
    }

    public String getCertPubKey() {
        return certPubKey;
    }

    public void setCertPubKey(String certPubKey) {
        this.certPubKey = certPubKey;
    }

    public String getVideoHash() {
        return videoHash;
    }

    public void setVideoHash(String videoHash) {
        this.videoHash = videoHash;
    }

    public String getEncryptCertAlgo() {
        return encryptCertAlgo;
    }

    public void setEncryptCertAlgo(String encryptCertAlgo) {
        this.encryptCertAlgo = encryptCertAlgo;
    }

    public String getSignCertAlgo() {
        return signCertAlgo;
    }

    public void setSignCertAlgo(String signCertAlgo) {
        this.signCertAlgo = signCertAlgo;
    }

    public String getEncodePubKey() {
        return encodePubKey;
    }

    public void setEncodePubKey(String encodePubKey) {
        this.encodePubKey = encodePubKey;
    }

    public String getIdcNum() {
        return IdcNum;
    }

    public void setIdcNum(String idcNum) {
        IdcNum = idcNum;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    /**
     * Builds a new JSONObject on each call from the current getter values. Android's org.json
     * removes a key when put is given null, so an unset field is left out of the body rather than
     * sent as null; for example, with only pin set the result holds just the pin key.
     */
    @Override
    public JSONObject toJsonQuery() {
        JSONObject root = new JSONObject();
        try {
            root.put("unifyUserUuid", getUnifyUserUuid());
            root.put("mobileHardwId", getMobileHardwId());
            root.put("pin", getPin());
            root.put("certRequestData", getCertRequestData());
            root.put("certPubKey", getCertPubKey());
            root.put("videoHash", getVideoHash());
            root.put("encryptCertAlgo", getEncryptCertAlgo());
            root.put("signCertAlgo", getSignCertAlgo());
            root.put("isKeyPairGenByCa", getIsKeyPairGenByCa());
            root.put("encodePubKey", getEncodePubKey());
            root.put("idcNum", getIdcNum());
            root.put("realName", getName());


        } catch (JSONException e) {
            // A JSONException is logged and swallowed, and the object built so far is still
            // returned instead of null.
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }

        return root;
    }

    /**
     * Returns a new empty map, so this request carries no Authorization header, unlike the suspend
     * and change-mobile requests.
     */
    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String, String> heads = new HashMap<String, String>();
        return heads;
    }
}
