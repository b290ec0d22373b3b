/*
 * Client for the authentication server. Each public method names an endpoint and a response type
 * and hands off to post. post serializes the body with Gson, sends it asynchronously on one shared
 * OkHttpClient, and parses the reply twice: into the typed bean, and as a raw JsonObject to read
 * retCode and retMessage. Each call delivers one outcome on the activity's UI thread. onResult
 * fires when an HTTP 2xx body parses. onFailure covers a bad URL, a transport error, a non-2xx
 * status or an unparsable body. A non-zero server retCode is not a failure here; callers check it.
 */
package cn.zaltalor.sdk.wiiauth.net;

import android.app.Activity;

import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.LicenseResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.NiaAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.NiaAuthDataResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.IdAuthDataBean;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.NiaIdAuthDataBean;
import cn.zaltalor.sdk.wiiauth.net.callback.ApiCallback2;

import com.g4b.shiminrenzheng.cau.CauAPI;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 认证服务接口. 每个接口 POST 一个 JSON 到应用的服务器设置 (CAU 地址) + "/api/" + 路径, 响应 JSON 带 retCode / retMessage.
 * 回调在主线程执行.
 */
public class AuthApi {

    /**
     * Content type of every request body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client is shared by all calls, so connections and threads are pooled.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    /**
     * Callback shape of the older applyAuth entry, with the same meaning as ApiCallback2 but
     * onResponse in place of onResult.
     */
    public interface AuthCallback<T> {
        void onResponse(T data, String msg, int code);

        void onFailure(Call call, Exception e);
    }

    /**
     * 旧入口使用, 与 idAuth 是同一个接口
     */
    public static void applyAuth(Activity activity, AuthRequestContent content, final AuthCallback<IDAuthApplResp> callback) {
        // Adapts the older callback onto ApiCallback2, so both entries reach the idAuth endpoint
        // and deliver on the UI thread.
        idAuth(activity, content, new ApiCallback2<IDAuthApplResp>() {
            @Override
            public void onResult(IDAuthApplResp data, String message, int code) {
                callback.onResponse(data, message, code);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                callback.onFailure(call, e);
            }
        });
    }

    public static void idAuth(Activity activity, AuthRequestContent content, ApiCallback2<IDAuthApplResp> callback) {
        post(activity, "idAuth", content, IDAuthApplResp.class, callback);
    }

    public static void niaAuth(Activity activity, AuthRequestContent content, ApiCallback2<NiaAuthApplResp> callback) {
        post(activity, "niaAuth", content, NiaAuthApplResp.class, callback);
    }

    public static void license(Activity activity, ApiCallback2<LicenseResp> callback) {
        // The license call takes no parameters, so an empty JSON object {} is sent as the body.
        post(activity, "license", new JsonObject(), LicenseResp.class, callback);
    }

    public static void niaAuthData(Activity activity, NiaIdAuthDataBean bean, ApiCallback2<NiaAuthDataResp> callback) {
        post(activity, "niaAuthData", bean, NiaAuthDataResp.class, callback);
    }

    public static void idAuthData(Activity activity, IdAuthDataBean bean, ApiCallback2<NiaAuthDataResp> callback) {
        // Shares NiaAuthDataResp with niaAuthData as its response bean, since both replies carry
        // retMessage and resStr.
        post(activity, "idAuthData", bean, NiaAuthDataResp.class, callback);
    }

    private static <T> void post(final Activity activity, String path, Object body, final Class<T> clazz, final ApiCallback2<T> callback) {
        Request request;
        try {
            // The URL is the base from CauAPI, then '/api/', then the path. For example, base B
            // and path 'license' give B + '/api/license'.
            request = new Request.Builder()
                    .url(CauAPI.readBaseApi() + "/api/" + path)
                    .post(RequestBody.create(JSON, gson.toJson(body)))
                    .build();
        } catch (final IllegalArgumentException e) {
            // 地址未设置或无效, 按网络失败处理
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted rather than called directly, so even this synchronous failure reaches
                    // the callback on the UI thread after post has returned. The Call is null
                    // because none was created.
                    callback.onFailure(null, e);
                }
            });
            return;
        }
        // enqueue runs the request on OkHttp's background threads, so both callbacks below hop
        // back to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException so it takes the same onFailure
                        // path as parse errors. For example, a 500 reply gives "HTTP 500".
                        throw new IOException("HTTP " + response.code());
                    }
                    // A body can be read only once, so it is parsed into a JsonObject first and
                    // the typed bean is built from that tree.
                    JsonObject json = gson.fromJson(response.body().string(), JsonObject.class);
                    final T data = gson.fromJson(json, clazz);
                    JsonElement retCode = json.get("retCode");
                    JsonElement retMessage = json.get("retMessage");
                    // A missing or null retCode becomes -1, so it never reads as success (0). A
                    // non-numeric value makes getAsInt throw, which lands in the catch below.
                    final int code = retCode == null || retCode.isJsonNull() ? -1 : retCode.getAsInt();
                    // A missing message becomes an empty string rather than null.
                    final String message = retMessage == null || retMessage.isJsonNull() ? "" : retMessage.getAsString();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // data is delivered even when code is non-zero; which of its fields
                            // are filled depends on the server's reply.
                            callback.onResult(data, message, code);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception from the status check, body reading or parsing reaches
                    // onFailure; the callback sees only the Exception, not the response.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(call, e);
                        }
                    });
                } finally {
                    // Runs on every path, success or failure, releasing the response and its
                    // connection.
                    response.close();
                }
            }
        });
    }
}
