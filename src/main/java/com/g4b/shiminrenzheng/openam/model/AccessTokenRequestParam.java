/*
 * Request model for obtaining an access token: ten optional string fields that toUrlQuery renders
 * as a query string, with no extra headers. Only non-empty fields are sent, so callers decide what
 * goes out by setting a field or leaving it empty.
 */
package com.g4b.shiminrenzheng.openam.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class AccessTokenRequestParam extends BaseRequestParam {
    /**
     * Fields use camel case, but toUrlQuery sends grantType, clientId, clientSecret and
     * authCompExpr under snake_case keys, while mobileCode keeps its camel-case key.
     */
    String realm;
    String grantType;
    String clientId;
    String clientSecret;
    /**
     * username and password travel in the query string, URL-encoded but otherwise unchanged.
     */
    String username;
    String password;
    String scope;
    String authCompExpr;
    String mobileCode;
    /**
     * Sent exactly as the caller formats it; nothing here fills it in.
     */
    String timestamp;


    public AccessTokenRequestParam() {

    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getGrantType() {
        return grantType;
    }

    /**
     * Setter parameters carry the snake_case query names, but they only fill the camel-case
     * fields.
     */
    public void setGrantType(String grant_type) {
        this.grantType = grant_type;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String client_id) {
        this.clientId = client_id;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String client_secret) {
        this.clientSecret = client_secret;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getAuthCompExpr() {
        return authCompExpr;
    }

    public void setAuthCompExpr(String authCompExpr) {
        this.authCompExpr = authCompExpr;
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toUrlQuery() {
        // Parameters go out in a fixed order and null or empty ones are skipped. The client,
        // username and password values are URL-encoded; the others are appended as given.
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(getRealm())) {
            stringBuilder.append("realm=");
            stringBuilder.append(getRealm());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getGrantType())) {
            // grant_type is appended raw, unlike the client values that follow it.
            stringBuilder.append("grant_type=");
            stringBuilder.append(getGrantType());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getClientId())) {
            stringBuilder.append("client_id=");
            // Uri.encode escapes reserved characters, so "a b&c" goes out as "a%20b%26c" and
            // cannot split the query.
            stringBuilder.append(Uri.encode(getClientId()));
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getClientSecret())) {
            stringBuilder.append("client_secret=");
            stringBuilder.append(Uri.encode(getClientSecret()));
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getUsername())) {
            stringBuilder.append("username=");
            stringBuilder.append(Uri.encode(getUsername()));
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getPassword())) {
            stringBuilder.append("password=");
            stringBuilder.append(Uri.encode(getPassword()));
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getScope())) {
            stringBuilder.append("scope=");
            // Scope and the fields after it are not encoded, so their values must already be
            // query-safe.
            stringBuilder.append(getScope());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getAuthCompExpr())) {
            stringBuilder.append("auth_comp_expr=");
            stringBuilder.append(getAuthCompExpr());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getMobileCode())) {
            // The key is mobileCode, not snake_case, unlike the neighbouring parameters.
            stringBuilder.append("mobileCode=");
            stringBuilder.append(getMobileCode());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getTimestamp())) {
            stringBuilder.append("timestamp=");
            stringBuilder.append(getTimestamp());
            stringBuilder.append("&");
        }

        // Each appended pair ends in '&'; with realm "r" and grantType "password" set,
        // "realm=r&grant_type=password&" loses its final '&'. If nothing was set the builder is
        // empty, lastIndexOf would be -1, and the length guard skips the delete.
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(stringBuilder.lastIndexOf("&"), stringBuilder.length());
        }
        return stringBuilder.toString();
    }

    @Override
    public HashMap<String, String> toHeads() {
        // Returns a new empty map on each call; this request adds no headers.
        HashMap<String, String> params = new HashMap<>();
        return params;
    }
}
