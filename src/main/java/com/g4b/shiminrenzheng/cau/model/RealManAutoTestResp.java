/*
 * Turns a JSON reply into a RealManAutoTestResp on success or an ErrorResp on any failure.
 * fromJson does not fill the object it is called on. It returns a new instance, so callers must
 * use the return value.
 */
package com.g4b.shiminrenzheng.cau.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RealManAutoTestResp implements BaseResp {

    public String resultCode;
    public String msg;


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


    /**
     * 从Json中获得数据，Json解析类，每个类自己实现
     * @param json
     */
    @Override
    public BaseResp fromJson(String json) {

        BaseResp baseResp;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            // Malformed JSON returns at once with a fixed format-error code, and the parser's
            // message is appended to msg.
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            baseResp = errorResp;
            //解析失败
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象" + e.getMessage());
            errorResp.setError_msg("0");
            return baseResp;
        }

        try {

            // Both keys must be present. A missing one throws JSONException and lands in the
            // second catch, which reports missing content.
            String resultcode = (String) jsonObject.get("resultCode");
            String msg = (String) jsonObject.get("msg");

            // Any other code, such as "0", becomes an ErrorResp that carries the server's
            // resultCode and msg unchanged.
            if (!resultcode.equals("1")) {
                //result 为1 为统一规定的成功返回的结果
                ErrorResp errorResp = new ErrorResp();
                baseResp = errorResp;
                errorResp.setResultCode(resultcode);
                errorResp.setMsg(msg);
                errorResp.setError_msg("0");

            } else {

                 RealManAutoTestResp realManAutoTestResp = new RealManAutoTestResp();
                realManAutoTestResp.setMsg(msg);
                realManAutoTestResp.setResultCode(resultcode);

                //成功赋值
                baseResp = realManAutoTestResp;

            }


        } catch (JSONException e) {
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
