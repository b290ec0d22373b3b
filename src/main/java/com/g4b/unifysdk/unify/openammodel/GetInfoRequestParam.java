/*
 * Carries the bearer access token for a user-info request, rendered as access_token=token by
 * toUrlQuery, with an always-empty header map.
 */
package com.g4b.unifysdk.unify.openammodel;

import android.text.TextUtils;

import java.util.HashMap;

public class GetInfoRequestParam extends BaseRequestParam {
    String access_token;//access_token	A Y	BEARER Access Token

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public String toUrlQuery() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(getAccess_token())) {
            stringBuilder.append("access_token=");
            stringBuilder.append(getAccess_token());
            stringBuilder.append("&");
        }
        // With token "abc" the builder holds access_token=abc& and the trim leaves
        // access_token=abc; a null or empty token leaves the query empty. The token goes in
        // unencoded.
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(stringBuilder.lastIndexOf("&"), stringBuilder.length());
        }
        return stringBuilder.toString();
    }

    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String, String> hashMap = new HashMap<>();
        return hashMap;
    }
}
