/*
 * Collects the refresh-token request fields and turns them into a URL query with toUrlQuery,
 * adding no headers. Two setter styles write the same fields: setGrantType and setGrant_type both
 * set grant_type, setClientId and setClient_id both set client_id, and likewise for the client
 * secret. Whichever style is used, the last call wins.
 */
package com.g4b.shiminrenzheng.openam.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class RefreshTokenRequestParam extends BaseRequestParam{

    /**
     * Pairs are emitted in this order and skipped when null or empty. grant_type is checked
     * through both getGrantType and getGrant_type, which read the same field. The client and
     * refresh-token values are URL-encoded; the others are appended as given.
     */
    @Override
    public String toUrlQuery() {
        // Worked example: grant type "g" and refresh token "t", with the rest unset, give
        // "grant_type=g&grant_type=g&refresh_token=t", because the same field is appended at both
        // grant_type checks.
        StringBuilder urlQuery = new StringBuilder();
        if(!TextUtils.isEmpty(getRealm())) {
            urlQuery.append("realm=");
            urlQuery.append(getRealm());
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getGrantType())) {
            urlQuery.append("grant_type=");
            urlQuery.append(getGrantType());
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getClient_id())) {
            urlQuery.append("client_id=");
            urlQuery.append(Uri.encode(getClient_id()));
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getClient_secret())) {
            urlQuery.append("client_secret=");
            urlQuery.append(Uri.encode(getClient_secret()));
            urlQuery.append("&");
        }
        // redirect_uri is appended unencoded, so any & or = it contains becomes part of the query
        // structure.
        if(!TextUtils.isEmpty(getRedirect_uri())) {
            urlQuery.append("redirect_uri=");
            urlQuery.append(getRedirect_uri());
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getGrant_type())) {
            urlQuery.append("grant_type=");
            urlQuery.append(getGrant_type());
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getRefresh_token())) {
            urlQuery.append("refresh_token=");
            urlQuery.append(Uri.encode(getRefresh_token()));
            urlQuery.append("&");
        }

        // 删除最后一个&
        if(urlQuery.length() > 0) {
            // Removes the trailing & left by the last pair. The length guard avoids delete(-1, 0),
            // which throws on an empty builder.
            urlQuery.delete(urlQuery.lastIndexOf("&"), urlQuery.length());
        }
        return urlQuery.toString();
    }

    @Override
    public HashMap<String, String> toHeads() {
        // No headers for this request; a new empty map is returned on each call.
        return new HashMap<>();
    }

    // 域名
    String realm;
    // 授权类型
    String grant_type;
    // 应用id
    String client_id;
    // 应用密钥
    String client_secret;
    String redirect_uri;
    /**
     * Besides the client id and secret, refresh_token is the only value that toUrlQuery
     * URL-encodes.
     */
    String refresh_token;

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getGrantType() {
        return grant_type;
    }

    public void setGrantType(String grantType) {
        this.grant_type = grantType;
    }

    public String getClientId() {
        return client_id;
    }

    public void setClientId(String clientId) {
        this.client_id = clientId;
    }

    public String getClientSecret() {
        return client_secret;
    }

    public void setClientSecret(String clientSecret) {
        this.client_secret = clientSecret;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public String getRedirect_uri() {
        return redirect_uri;
    }

    public void setRedirect_uri(String redirect_uri) {
        this.redirect_uri = redirect_uri;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
