/*
 * Request model for fetching info with an access token; the token is sent as a query parameter and
 * no headers are added.
 */
package com.g4b.shiminrenzheng.openam.model;

import android.text.TextUtils;

import java.util.HashMap;

public class GetInfoRequestParam extends BaseRequestParam {
    String access_token;

    public GetInfoRequestParam() {
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public String toUrlQuery() {
        StringBuilder stringBuilder = new StringBuilder();
        // The token is appended unencoded; a null or empty token yields an empty query, because
        // the length check skips the trailing-'&' delete.
        if (!TextUtils.isEmpty(getAccess_token())) {
            stringBuilder.append("access_token=");
            stringBuilder.append(getAccess_token());
            stringBuilder.append("&");
        }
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
