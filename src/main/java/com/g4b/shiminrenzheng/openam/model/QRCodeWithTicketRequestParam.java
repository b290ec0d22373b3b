/*
 * Builds the query for the QR-code-with-ticket call from auth_id and is_verified, and sends no
 * extra headers.
 */
package com.g4b.shiminrenzheng.openam.model;

import android.text.TextUtils;

import java.util.HashMap;

public class QRCodeWithTicketRequestParam extends BaseRequestParam {

    String auth_id;
    String is_verified;

    public String getAuth_id() {
        return auth_id;
    }

    public void setAuth_id(String auth_id) {
        this.auth_id = auth_id;
    }

    public String getIs_verified() {
        return is_verified;
    }

    public void setIs_verified(String is_verified) {
        this.is_verified = is_verified;
    }

    @Override
    public String toUrlQuery() {
        // Neither value is URL-encoded, and empty ones are skipped. For example, only is_verified
        // "1" gives "is_verified=1" after the trailing & is trimmed, and nothing set gives "".
        StringBuilder urlQuery = new StringBuilder();
        if(!TextUtils.isEmpty(getAuth_id())) {
            urlQuery.append("auth_id=");
            urlQuery.append(getAuth_id());
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getIs_verified())) {
            urlQuery.append("is_verified=");
            urlQuery.append(getIs_verified());
            urlQuery.append("&");
        }

        // 删除最后一个&
        if(urlQuery.length() > 0) {
            urlQuery.delete(urlQuery.lastIndexOf("&"), urlQuery.length());
        }
        return urlQuery.toString();
    }

    @Override
    public HashMap<String, String> toHeads() {
        // A fresh empty map on each call, so no headers are added to this request.
        HashMap<String, String> heads = new HashMap<String, String>();
        return heads;
    }
}
