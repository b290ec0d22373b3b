/*
 * Holds the inputs for a face identity check tied to a user uuid and builds its JSON body and
 * headers. toJsonQuery writes identityNum, portraitBase64, fullName, uniUserUuid, source and
 * delta, each under a key of the same name. toHeads adds a Bearer Authorization header built from
 * the token read from OpenamStorage.
 */
package com.g4b.unifysdk.unify.caumodel;

import com.g4b.shiminrenzheng.openam.OpenamStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceIdentityRequestParam3 extends BaseRequestParam {


    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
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

    /**
     * identityNum : 证件号码
     * portraitBase64 : 图片的base64值
     * fullName : 姓名
     * uniUserUuid : 用户uuid
     */

    public String fullName;
    public String identityNum;
    public String portraitBase64;
    public String uniUserUuid;
    public String accessToken ;
    public String source;
    public String delta;

    /**
     * 所有参数都从方法表示封装为JSONObject
     */
    @Override
    public JSONObject toJsonQuery() {
        // Null fields are dropped, because org.json put removes a key when given a null value; if
        // a put fails, the partly filled object is still returned.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("identityNum", getIdentityNum());
            jsonObject.put("portraitBase64", getPortraitBase64());
            jsonObject.put("fullName", getFullName());
            jsonObject.put("uniUserUuid", getUniUserUuid());
            jsonObject.put("source", getSource());
            jsonObject.put("delta", getDelta());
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
        // The token is read from OpenamStorage on each call.
        String accesstoken = OpenamStorage.readAccssToken();
        // A new map is made per call, holding only the Authorization entry, whose value is "Bearer
        // " followed by the stored token.
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("Authorization","Bearer "+accesstoken);
        return hashMap;
    }
}
