/*
 * Typed result callback shared by all AuthApi endpoints, which keeps server answers apart from
 * transport failures.
 */
package cn.zaltalor.sdk.wiiauth.net.callback;

import okhttp3.Call;

/**
 * AuthApi 的回调, 在主线程调用. code 为服务器的 retCode (0 成功), 传输失败走 onFailure
 */
public interface ApiCallback2<T> {

    void onResult(T data, String message, int code);

    void onFailure(Call call, Exception e);
}
