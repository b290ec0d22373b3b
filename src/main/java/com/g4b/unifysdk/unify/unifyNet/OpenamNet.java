/*
 * Sends OAuth requests to openam through one shared OkHttpClient. postRequest and getRequest
 * differ only in how they build the request, and both hand off to execute. execute adds the
 * headers, runs the call synchronously and picks the outcome. A non-2xx status, or a JSON body
 * with an "error" key, goes to errorOf. A transport exception becomes an ErrorResp marked 网络异常,
 * and anything else is parsed by a new instance of respClass.
 */
package com.g4b.unifysdk.unify.unifyNet;

import android.text.TextUtils;
import android.util.Log;

import com.g4b.unifysdk.unify.openammodel.BaseRequestParam;
import com.g4b.unifysdk.unify.openammodel.BaseResp;
import com.g4b.unifysdk.unify.openammodel.ErrorResp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * openam（OAuth）接口的网络请求：参数为 toUrlQuery() 的 "k=v&k=v"，GET 拼在地址后，
 * POST 同时拼在地址后并作为表单内容发送。返回 respClass 解析的结果；HTTP 错误或 {error, error_description}
 * 的返回按 ErrorResp 解析，请求失败也返回 ErrorResp，不会返回 null。
 */
public class OpenamNet {
    private static final String TAG = "OpenamNet";

    /**
     * Static and public so that every request, CauNet's included, reuses one client and its
     * connection pool.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient();

    public BaseResp postRequest(String url, BaseRequestParam param, Class<? extends BaseResp> respClass) {
        String query = param.toUrlQuery();
        // A null query is sent as an empty form body, while withQuery leaves the URL unchanged.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), query == null ? "" : query);
        Request.Builder builder = new Request.Builder().url(withQuery(url, query)).post(body);
        return execute(builder, param.toHeads(), respClass);
    }

    public BaseResp getRequest(String url, BaseRequestParam param, Class<? extends BaseResp> respClass) {
        Request.Builder builder = new Request.Builder().url(withQuery(url, param.toUrlQuery())).get();
        return execute(builder, param.toHeads(), respClass);
    }

    private String withQuery(String url, String query) {
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private BaseResp execute(Request.Builder builder, HashMap<String, String> heads, Class<? extends BaseResp> respClass) {
        String body;
        try {
            if (heads != null) {
                for (Map.Entry<String, String> entry : heads.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Response response = okHttpClient.newCall(builder.build()).execute();
            body = response.body().string();
            Log.d(TAG, "response " + response.code());
            if (!response.isSuccessful() || hasError(body)) {
                return errorOf(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return error("网络异常", "网络请求失败:" + e.getMessage());
        }
        try {
            BaseResp baseResp = respClass.newInstance().fromJson(body);
            return baseResp == null ? errorOf(body) : baseResp;
        } catch (Exception e) {
            e.printStackTrace();
            return errorOf(body);
        }
    }

    /**
     * A body that is not JSON counts as error-free here, so it still reaches respClass, and that
     * class's own parser decides what it is.
     */
    private boolean hasError(String body) {
        try {
            return new JSONObject(body).has("error");
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 按 {error, error_description} 解析失败的返回内容
     */
    private ErrorResp errorOf(String body) {
        ErrorResp errorResp = null;
        try {
            errorResp = new ErrorResp().fromJson(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This covers both a null returned by ErrorResp.fromJson and an exception thrown by it, so
        // errorOf never returns null.
        if (errorResp == null) {
            return error("返回数据格式有误", "返回的Json数据内容缺失");
        }
        return errorResp;
    }

    /**
     * The same code and message go into both the error/description pair and the errorCode/errorMsg
     * pair, so callers reading either pair see the same failure.
     */
    private ErrorResp error(String code, String msg) {
        ErrorResp errorResp = new ErrorResp();
        errorResp.setError(code);
        errorResp.setDescription(msg);
        errorResp.setErrorCode(code);
        errorResp.setErrorMsg(msg);
        return errorResp;
    }
}
