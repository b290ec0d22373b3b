/*
 * Reads the Alipay sign-in map once, in the constructor, and keeps three strings; a null map or an
 * empty result leaves the missing fields null.
 */
package com.g4b.shiminrenzheng.util;

import android.text.TextUtils;

import java.util.Map;

/**
 * The Alipay sign-in answer (AuthTask.authV2): resultStatus, and from "result"
 * ("k=v&k=v") result_code and auth_code.
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // Only the first '=' splits a pair, so "auth_code=a=b" gives the value "a=b"; pairs with
        // no '=' or with an empty key are skipped, and keys other than these two are ignored.
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            if (index <= 0) {
                continue;
            }
            String key = pair.substring(0, index);
            String value = pair.substring(index + 1);
            if (removeBrackets) {
                value = removeBrackets(value);
            }
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    /** 去掉值两端的引号 */
    private static String removeBrackets(String value) {
        // A value wrapped in double quotes loses them, while a lone quote character fails the
        // length check and is returned unchanged.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
