/*
 * Holds process-wide SDK settings in static fields. Each gateway getter treats null and "" alike
 * and then falls back to the app's own server setting, which it reads again on every call.
 */
package com.g4b.unifysdk;

import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.openam.OpenamAPI;

/**
 * SDK 配置：CAU 网关、OAuth 网关与实人/实名认证渠道。
 * 网关未设置时跟随应用自己的服务器设置（CauAPI / OpenamAPI 的 readBaseApi）。
 * UnifyApiConfig 在首次加载时读取这里的网关，所以应在首次使用 UnifyApi 之前设置。
 */
public class G4BUnifyConfig {

    private static String cauBaseApi;
    private static String openamBaseApi;
    /** 为空时从服务器获取渠道（"1" 旷视活体，"2" 网证） */
    private static String realVerifyChanel = "";

    public static String getCauBaseApi() {
        if (cauBaseApi == null || "".equals(cauBaseApi)) {
            // For example, after setCauBaseApi("") the next call still returns
            // CauAPI.readBaseApi().
            return CauAPI.readBaseApi();
        }
        return cauBaseApi;
    }

    public static void setCauBaseApi(String baseApi) {
        cauBaseApi = baseApi;
    }

    public static String getOpenamBaseApi() {
        if (openamBaseApi == null || "".equals(openamBaseApi)) {
            return OpenamAPI.readBaseApi();
        }
        return openamBaseApi;
    }

    public static void setOpenamBaseApi(String baseApi) {
        openamBaseApi = baseApi;
    }

    public static String getGetRealVerifyChanel() {
        // When this is the initial "", realNameTokenVerifyUtil asks the server for the channel
        // instead.
        return realVerifyChanel;
    }
}
