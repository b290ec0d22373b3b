/*
 * Request model for access-token login that renders auth_id and access_token as a query string and
 * adds no headers.
 */
package com.g4b.shiminrenzheng.openam.model;

import android.text.TextUtils;

import java.util.HashMap;

public class AccessTokenLoginRequestParam extends BaseRequestParam {
    String auth_id;
    String access_token;

    public AccessTokenLoginRequestParam() {
    }

    public String getAuth_id() {
        return auth_id;
    }

    public void setAuth_id(String auth_id) {
        this.auth_id = auth_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public String toUrlQuery() {
        // Values are appended unencoded, and null or empty fields are skipped; auth_id "a1" with
        // no token gives "auth_id=a1&", which is trimmed to "auth_id=a1".
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(getAuth_id())) {
            stringBuilder.append("auth_id=");
            stringBuilder.append(getAuth_id());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getAccess_token())) {
            stringBuilder.append("access_token=");
            stringBuilder.append(getAccess_token());
            stringBuilder.append("&");
        }
        // Every field appends a trailing '&', so deleting from the last one removes only that
        // separator; with no fields set the result is empty.
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(stringBuilder.lastIndexOf("&"), stringBuilder.length());
        }
        return stringBuilder.toString();
    }

    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String, String> params = new HashMap<>();
        return params;
    }
}
