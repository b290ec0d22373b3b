/*
 * Turns the channel reply into a channel number held as text, or into an ErrorResp carrying either
 * the server's resultCode and msg or a format message; the raw reply is logged first.
 */
package com.g4b.unifysdk.unify.caumodel;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人证渠道结果：resultCode 为 1 时成功，source 为渠道编号（JSON 整数）
 */
public class RealManChannelResp implements BaseResp {

    String source;// 验证生成的渠道编号

    public String getSource() {
        return source;
    }

    @Override
    public BaseResp fromJson(String json) {
        Log.d("RealManChannelResp", json);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return errorResp;
        }
        try {
            // optString followed by parseInt accepts resultCode as a number or as numeric text, so
            // 1, "1" and "01" all become "1".
            String result = "" + Integer.parseInt(jsonObject.optString("resultCode"));
            String msgstr = (String) jsonObject.get("msg");
            // source is read before resultCode is checked, so a reply without source ends in the
            // missing-content error rather than the server's own msg, even when resultCode is not
            // 1.
            String source1 = "" + (((Integer) jsonObject.get("source")).intValue());//返回渠道
            if (!result.equals("1")) {
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode(result);
                errorResp.setMsg(msgstr);
                errorResp.setError_msg("0");
                return errorResp;
            }
            RealManChannelResp realManChannelResp = new RealManChannelResp();
            realManChannelResp.source = source1;
            return realManChannelResp;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json数据内容缺失:" + e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
        }
    }
}
