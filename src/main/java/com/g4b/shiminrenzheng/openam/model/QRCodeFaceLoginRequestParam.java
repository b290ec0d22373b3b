/*
 * Builds the query string for the QR-code face login call from auth_id, is_verified and
 * unify_user_uuid, with no extra headers.
 */
package com.g4b.shiminrenzheng.openam.model;

import android.text.TextUtils;

import java.util.HashMap;

public class QRCodeFaceLoginRequestParam extends BaseRequestParam {

    String auth_id;
    String is_verified;
    String unify_user_uuid;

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

    public String getUnify_user_uuid() {
        return unify_user_uuid;
    }

    public void setUnify_user_uuid(String unify_user_uuid) {
        this.unify_user_uuid = unify_user_uuid;
    }

    @Override
    public String toUrlQuery() {
        // Pairs go out in field order, none of them URL-encoded, and null or empty fields are
        // skipped. For example, auth_id "x" and unify_user_uuid "u" give
        // "auth_id=x&unify_user_uuid=u" once the trailing & is removed.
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
        if(!TextUtils.isEmpty(getUnify_user_uuid())) {
            urlQuery.append("unify_user_uuid=");
            urlQuery.append(getUnify_user_uuid());
            urlQuery.append("&");
        }

        // 删除最后一个&
        if(urlQuery.length() > 0) {
            // Runs only when something was appended, since lastIndexOf on an empty builder returns
            // -1 and delete would throw.
            urlQuery.delete(urlQuery.lastIndexOf("&"), urlQuery.length());
        }
        return urlQuery.toString();
    }

    @Override
    public HashMap<String, String> toHeads() {
        return new HashMap<>();
    }
}
