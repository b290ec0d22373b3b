/*
 * Sends each request as one blocking HTTP POST. The body is the JSON from toJsonQuery, and every
 * toHeads entry becomes a header. Reflection then builds an empty respClass instance, whose
 * fromJson reads the reply. Transport failures and unparseable replies both become an ErrorResp
 * through error(), so callers tell them apart only by its result code.
 */
package com.g4b.shiminrenzheng.cau;

import android.util.Log;

import com.g4b.shiminrenzheng.cau.model.BaseRequestParam;
import com.g4b.shiminrenzheng.cau.model.BaseResp;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Transport of CauAPI: posts the request's JSON (toJsonQuery) with its headers (toHeads) and parses
 * the reply with the given response class. Runs on the calling thread and never returns null: a
 * failed request or a reply that cannot be parsed comes back as an ErrorResp.
 */
public class CauNet {

    private static final String TAG = "CauNet";
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * One static client shared by every CauNet instance, so connections are pooled across
     * requests.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    public CauNet() {
    }

    public BaseResp postRequest(String url, BaseRequestParam param, Class<? extends BaseResp> respClass) {
        JSONObject jsonQuery = param.toJsonQuery();
        // A null query still sends a valid empty JSON object.
        String content = jsonQuery == null ? "{}" : jsonQuery.toString();
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, content));
        HashMap<String, String> heads = param.toHeads();
        if (heads != null) {
            for (Map.Entry<String, String> head : heads.entrySet()) {
                // String.valueOf turns a null header value into the text null, because OkHttp's
                // addHeader rejects null values.
                builder.addHeader(head.getKey(), String.valueOf(head.getValue()));
            }
        }
        String body;
        try {
            // execute() blocks, so this must not run on the main thread, where Android refuses
            // network calls.
            Response response = okHttpClient.newCall(builder.build()).execute();
            body = response.body() == null ? "" : response.body().string();
        } catch (Exception e) {
            Log.i(TAG, "postRequest: 请求失败 " + url + " " + e);
            return error("网络请求失败", String.valueOf(e.getMessage()));
        }
        try {
            // respClass needs a public no-argument constructor; a failing newInstance or a
            // throwing fromJson ends up in the catch below.
            BaseResp baseResp = respClass.newInstance().fromJson(body);
            // A null from fromJson is treated like a parse failure.
            if (baseResp != null) {
                return baseResp;
            }
        } catch (Exception e) {
            Log.i(TAG, "postRequest: 解析失败 " + e);
        }
        return error("返回数据格式有误", "返回的Json格式解析失败，无法转为对象");
    }

    /**
     * Puts a short reason in resultCode and the detail in msg; every locally built error carries
     * the same error_msg value.
     */
    private static ErrorResp error(String resultCode, String msg) {
        ErrorResp errorResp = new ErrorResp();
        errorResp.setResultCode(resultCode);
        errorResp.setMsg(msg);
        errorResp.setError_msg("0");
        return errorResp;
    }
}
