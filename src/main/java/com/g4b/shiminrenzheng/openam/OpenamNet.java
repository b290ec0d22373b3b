/*
 * GET and POST share one blocking execute path; their builders differ only in where they put the
 * query from toUrlQuery. execute adds the headers and runs the call. It then chooses between
 * ErrorResp and respClass by the HTTP status and by an error key in the JSON. Network, parse and
 * server failures all come back as an ErrorResp.
 */
package com.g4b.shiminrenzheng.openam;

import android.util.Log;

import com.g4b.shiminrenzheng.openam.model.BaseRequestParam;
import com.g4b.shiminrenzheng.openam.model.BaseResp;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Transport of OpenamAPI. The parameters come from toUrlQuery() ("k=v&k=v"): a GET puts them on
 * the URL, a POST puts them on the URL and in a form body. A reply is parsed with the given
 * response class; an HTTP error or an OAuth error body ({error, error_description}) is parsed as
 * ErrorResp. Runs on the calling thread and never returns null.
 */
public class OpenamNet {

    private static final String TAG = "OpenamNet";
    /**
     * One static client shared by every OpenamNet instance.
     */
    private static final OkHttpClient okHttpClient = new OkHttpClient();

    public OpenamNet() {
    }

    public BaseResp getRequest(String url, BaseRequestParam param, Class<? extends BaseResp> respClass) {
        // The query is appended as given, so it is treated as already URL-encoded.
        Request.Builder builder = new Request.Builder().url(withQuery(url, param.toUrlQuery())).get();
        return execute(builder, param, respClass);
    }

    public BaseResp postRequest(String url, BaseRequestParam param, Class<? extends BaseResp> respClass) {
        String query = param.toUrlQuery();
        FormBody.Builder form = new FormBody.Builder();
        if (query != null && query.length() > 0) {
            // Splits the k=v pairs, so a=1&b=2 gives fields a=1 and b=2. A pair with no '=' or
            // with '=' first is skipped, because index must be above 0.
            for (String pair : query.split("&")) {
                int index = pair.indexOf('=');
                if (index > 0) {
                    // addEncoded keeps the text as already encoded; a value that itself contains
                    // '=' keeps everything after the first '='.
                    form.addEncoded(pair.substring(0, index), pair.substring(index + 1));
                }
            }
        }
        // The same query also goes on the URL, so each parameter is sent both ways.
        Request.Builder builder = new Request.Builder().url(withQuery(url, query)).post(form.build());
        return execute(builder, param, respClass);
    }

    private static String withQuery(String url, String query) {
        if (query == null || query.length() == 0) {
            return url;
        }
        // A URL x?a=1 with the query b=2 becomes x?a=1&b=2, and a plain URL x becomes x?b=2.
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private BaseResp execute(Request.Builder builder, BaseRequestParam param, Class<? extends BaseResp> respClass) {
        HashMap<String, String> heads = param.toHeads();
        if (heads != null) {
            for (Map.Entry<String, String> head : heads.entrySet()) {
                builder.addHeader(head.getKey(), String.valueOf(head.getValue()));
            }
        }
        boolean successful;
        String body;
        try {
            Response response = okHttpClient.newCall(builder.build()).execute();
            // The status is read before the body, because string() consumes the body and closes
            // it.
            successful = response.isSuccessful();
            body = response.body() == null ? "" : response.body().string();
        } catch (Exception e) {
            Log.i(TAG, "request: 请求失败 " + e);
            return error("网络请求失败", String.valueOf(e.getMessage()));
        }
        try {
            // A 2xx reply whose JSON has an error key also counts as an error. A 2xx body that is
            // not a JSON object throws here and ends in the parse-failure result. A non-2xx reply
            // skips the JSON check.
            if (!successful || new JSONObject(body).has("error")) {
                ErrorResp errorResp = new ErrorResp().fromJson(body);
                // When ErrorResp.fromJson returns null, the raw body becomes the description.
                return errorResp != null ? errorResp : error("请求失败", body);
            }
            // respClass needs a public no-argument constructor.
            BaseResp baseResp = respClass.newInstance().fromJson(body);
            if (baseResp != null) {
                return baseResp;
            }
        } catch (Exception e) {
            Log.i(TAG, "request: 解析失败 " + e);
        }
        return error("返回数据格式有误", "返回的Json格式解析失败，无法转为对象");
    }

    /**
     * Builds an error with the same fields an OAuth error body fills, error and description, so
     * callers read both kinds the same way.
     */
    private static ErrorResp error(String error, String description) {
        ErrorResp errorResp = new ErrorResp();
        errorResp.setError(error);
        errorResp.setDescription(description);
        return errorResp;
    }
}
