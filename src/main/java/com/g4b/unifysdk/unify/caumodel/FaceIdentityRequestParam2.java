/*
 * Holds the inputs for a face identity check and turns them into a JSON request body. Callers set
 * ten fields: name, identity number, base64 portrait, document type and term, English name,
 * source, delta, and terminal id and key. toJsonQuery writes each field under a key of the same
 * name. toHeads returns an empty map, so this request carries no Authorization header, unlike
 * FaceIdentityRequestParam3; the terminal id and key travel in the body instead.
 */
package com.g4b.unifysdk.unify.caumodel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceIdentityRequestParam2  extends BaseRequestParam{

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

    public String getPortraitBase64() {
        return portraitBase64;
    }

    public void setPortraitBase64(String portraitBase64) {
        this.portraitBase64 = portraitBase64;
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

    public String getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getIdentityType() {
        return identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    /**
     * identityNum : 证件号码
     * portraitBase64 : 图片的base64值
     * fullName : 姓名
     * term:有效期
     * identityType:证件类型
     * enName:英文姓名
     * delta：结果区分
     * source:来源区分
     * terminalId:设备ID
     * terminalKey:秘钥
     */

    public String fullName;
    /**
     * The fields are public as well as exposed through accessors, so they can be set directly;
     * each stays null until it is assigned.
     */
    public String identityNum;
    /**
     * The whole image is carried as base64 text, so the size of the JSON body grows with the size
     * of the image.
     */
    public String portraitBase64;
    public String terminalId;
    public String terminalKey;
    public String source;
    public String delta;
    public String enName;
    public String term;
    public String identityType;

    /**
     * 所有参数都从方法表示封装为JSONObject
     */
    @Override
    public JSONObject toJsonQuery() {
        // Null fields are left out, because org.json put removes a key when given a null value; a
        // request without an enName simply has no enName key.
        JSONObject jsonObject = null;
        try {
            // The object is assigned before the first put, so if a put fails, the partly filled
            // object is returned rather than null.
            jsonObject = new JSONObject();
            jsonObject.put("identityNum", getIdentityNum());
            jsonObject.put("portraitBase64", getPortraitBase64());
            jsonObject.put("fullName", getFullName());
            jsonObject.put("terminalId", getTerminalId());
            jsonObject.put("terminalKey", getTerminalKey());
            jsonObject.put("source", getSource());
            jsonObject.put("delta", getDelta());
            jsonObject.put("enName", getEnName());
            jsonObject.put("term", getTerm());
            jsonObject.put("identityType", getIdentityType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 设置请求头参数
     *
     */
    @Override
    public HashMap<String, String> toHeads() {
        // A fresh empty map is made on each call, so a caller that adds entries does not affect
        // later requests.
        HashMap<String,String> hashMap=new HashMap<>();
        return hashMap;

    }
}
