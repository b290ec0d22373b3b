/*
 * Thin facade: each method forwards to its AuthHelper counterpart and returns the same result, and
 * reportResult sends an empty message on the identity-auth channel.
 */
package cn.zaltalor.sdk.wiiauth.util;

import android.os.Bundle;

import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;

/**
 * 旧入口 EntryActivity 使用的名字, 做的事与 AuthHelper 相同 (结果走身份认证通道)
 */
public class AuthResultReporter {

    public static void reportResult(String certToken, String requestId, int code) {
        AuthHelper.sendAuthResult(certToken, code);
    }

    public static AuthRequestContent fromBundle(Bundle bundle) {
        return AuthHelper.getRequestContent(bundle);
    }

    public static boolean isValid(AuthRequestContent content) {
        return AuthHelper.isRequestValid(content);
    }

    public static boolean isNfcSupported() {
        return AuthHelper.isNfcAvailable();
    }

    public static boolean isBleSupported() {
        return AuthHelper.isBluetoothLeSupported();
    }
}
