/*
 * Posts a CAU request synchronously, with the parameter's JSON as the body and its header map
 * added to the request. A fresh instance of respClass then parses the reply. Non-2xx replies and
 * bodies that respClass cannot parse are read as the CAU ErrorResp, and transport failures become
 * an ErrorResp marked 网络异常. It reuses OpenamNet's static OkHttpClient and blocks the calling
 * thread until the reply arrives.
 */
package com.g4b.unifysdk.unify.unifyNet;

import android.util.Log;

import com.g4b.unifysdk.unify.caumodel.BaseRequestParam;
import com.g4b.unifysdk.unify.caumodel.BaseResp;
import com.g4b.unifysdk.unify.caumodel.ErrorResp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * cau 接口的网络请求：toJsonQuery() 作为 JSON 内容 POST，toHeads() 作为请求头。
 * 返回 respClass 解析的结果，失败时返回 ErrorResp，不会返回 null。
 */
public class CauNet {
    private static final String TAG = "CauNet";

    public BaseResp postRequest(String url, BaseRequestParam param, Class<? extends BaseResp> respClass) {
        String body;
        try {
            JSONObject json = param.toJsonQuery();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json == null ? "{}" : json.toString());
            Request.Builder builder = new Request.Builder().url(url).post(requestBody);
            HashMap<String, String> heads = param.toHeads();
            if (heads != null) {
                for (Map.Entry<String, String> entry : heads.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Response response = OpenamNet.okHttpClient.newCall(builder.build()).execute();
            // The body is read once, before the status check, because an OkHttp response body can
            // be consumed only once and the error path needs it as well.
            body = response.body().string();
            Log.d(TAG, "response " + response.code());
            if (!response.isSuccessful()) {
                return new ErrorResp().fromJson(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("网络异常");
            errorResp.setMsg("网络请求失败:" + e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
        }
        try {
            // respClass needs a public no-argument constructor. If fromJson returns null or
            // anything here throws, the body is read as an ErrorResp instead.
            BaseResp baseResp = respClass.newInstance().fromJson(body);
            return baseResp == null ? new ErrorResp().fromJson(body) : baseResp;
        } catch (Exception e) {
            e.printStackTrace();
            return new ErrorResp().fromJson(body);
        }
    }
}
