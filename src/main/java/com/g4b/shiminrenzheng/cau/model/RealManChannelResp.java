package com.g4b.shiminrenzheng.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RealManChannelResp implements BaseResp {

    public String resultCode;
    public String msg;

    public String source;// 验证生成的渠道编号


    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 从Json中获得数据，Json解析类，每个类自己实现
     *
     * @param json
     */
    @Override
    public BaseResp fromJson(String json) {

        BaseResp baseResp;
        Log.d("RealManChannelResp",json);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            baseResp = errorResp;
            //解析失败
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return baseResp;
        }

        try {


            // resultCode may be a JSON number or a numeric string, and parsing normalises it, e.g.
            // 1 or "01" both become "1". If it is missing or not numeric, parseInt throws
            // NumberFormatException, which ends in the "内容缺失" branch below.
            String result = ""+Integer.parseInt(jsonObject.optString("resultCode"));
            String msgstr = (String) jsonObject.get("msg");
            // source, a JSON number or numeric text, is required only on success, so a failure
            // reply without it keeps the server's msg.
            String source = result.equals("1") ? String.valueOf(jsonObject.getLong("source")) : null;//返回渠道

            if (!result.equals("1")) {
                //result 为1 为统一规定的成功返回的结果
                ErrorResp errorResp = new ErrorResp();
                baseResp = errorResp;
                errorResp.setResultCode(result);
                errorResp.setMsg(msgstr);
                errorResp.setError_msg("0");

            } else {
                RealManChannelResp channelResp = new RealManChannelResp();
                channelResp.setResultCode(result);
                channelResp.setMsg(msgstr);
                channelResp.setSource(source);


                //成功赋值
                baseResp = channelResp;
            }


        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            //成功必须包含字段错误
            ErrorResp errorResp = new ErrorResp();
            baseResp = errorResp;
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json数据内容缺失:" + e.getMessage());
            errorResp.setError_msg("0");

        }


        return baseResp;

    }
}
