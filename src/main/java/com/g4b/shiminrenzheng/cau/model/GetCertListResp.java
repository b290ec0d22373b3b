/*
 * Parses the reply to a certificate-list query into three parallel arrays, where index i of
 * certUsageType, certSn and mobileHardwId describes the same certificate, plus a count. fromJson
 * returns a new GetCertListResp only when resultCode is "1"; any other code, or any missing key,
 * yields an ErrorResp. The receiver's own fields are never read, so callers must test the returned
 * type.
 */
package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCertListResp implements BaseResp {


    String msg;//描述信息
    String resultCode;
    String[] certUsageType;
    String[] certSn;
    String[] mobileHardwId;
    /**
     * When filled by fromJson, num equals the length of each array; getCertNumber and
     * setCertNumber are its accessors.
     */
    int num;


    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String[] getCertSn() {
        return certSn;
    }

    public void setCertSn(String[] certSn) {
        this.certSn = certSn;
    }

    public String[] getMobileHardwId() {
        return mobileHardwId;
    }

    public void setMobileHardwId(String[] mobileHardwId) {
        this.mobileHardwId = mobileHardwId;
    }

    public String[] getCertUsageType() {
        return certUsageType;
    }

    public void setCertUsageType(String[] certUsageType) {
        this.certUsageType = certUsageType;
    }

    public int getCertNumber() {
        return num;
    }

    public void setCertNumber(int num) {
        this.num = num;
    }

    @Override
    public BaseResp fromJson(String content) {
        Log.d("GetCertLostResp", content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            try {
                // With optString, a missing resultCode does not throw, unlike msg (and certList on
                // success). It simply fails the "1" check below.
                String result = jsonObject.optString("resultCode");
                String msg = (String) jsonObject.get("msg");
                // certList is read only on success; an error reply without it keeps the server's
                // code and msg.
                JSONArray certListObject = result.equals("1") ? jsonObject.getJSONArray("certList") : new JSONArray();

                // All three arrays are sized from the same list, so they stay the same length; an
                // error reply gives an empty list, and the loop below does nothing.
                String[] certUsageType = new String[certListObject.length()];
                String[] certSn = new String[certListObject.length()];
                String[] mobileHardwId = new String[certListObject.length()];
                for (int i = 0; i < certListObject.length(); i++) {
                    // Each entry must hold all three keys. One entry without certSn makes
                    // getString throw, and the whole reply becomes an ErrorResp rather than a
                    // partial list. For example, two complete entries give arrays of length 2 and
                    // a count of 2.
                    JSONObject certJson = certListObject.getJSONObject(i);
                    certUsageType[i] = certJson.getString("certUsageType");
                    certSn[i] = certJson.getString("certSn");
                    mobileHardwId[i] = certJson.getString("mobileHardwId");
                }
                if (!result.equals("1")) {
                    // This ErrorResp keeps the server's code and msg and leaves error_msg unset,
                    // unlike the catch paths below, which set it to "0".
                    ErrorResp errorResp = new ErrorResp();
                    errorResp.setResultCode(result);
                    errorResp.setMsg(msg);
                    return errorResp;
                } else {
                    GetCertListResp getCertListResp = new GetCertListResp();
                    getCertListResp.setCertUsageType(certUsageType);
                    getCertListResp.setCertSn(certSn);
                    getCertListResp.setMobileHardwId(mobileHardwId);
                    getCertListResp.setResultCode(result);
                    getCertListResp.setMsg(msg);
                    getCertListResp.setCertNumber(certListObject.length());
                    return getCertListResp;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode("返回数据格式有误");
                // The library's message follows the text saying content is missing.
                errorResp.setMsg("返回的Json数据内容缺失:"+e.getMessage());
                errorResp.setError_msg("0");
                return errorResp;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return errorResp;
        }
    }
}
