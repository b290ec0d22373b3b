/*
 * Exposes an ID card number and a real name, both fixed at construction, to the scripts of a web
 * page.
 */
package com.g4b.unifysdk.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 注册到网页的 JS 对象（名称 ids3rdSDKCore，见 G4BUnifyCore.registerCertEnv），
 * 向页面提供用户的身份证号与姓名
 */
public class UnifyJSBridage {

    private String idCardNo;
    private String userRealName;

    public UnifyJSBridage(Context context, WebView webView, String idCardNo, String userRealName) {
        this.idCardNo = idCardNo;
        this.userRealName = userRealName;
    }

    @JavascriptInterface
    public String getIdCardNo() {
        return idCardNo;
    }

    @JavascriptInterface
    public String getUserRealName() {
        return userRealName;
    }
}
