/*
 * Holds the form fields for the ID-card-information login call and serialises them into a URL
 * query string with toUrlQuery; toHeads adds no headers. Callers fill the fields through the
 * setters and then ask for the query. The query reflects whatever is set at that moment, so later
 * setter calls change the next result.
 */
package com.g4b.shiminrenzheng.openam.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class IdCardInformationLoginRequestParam extends BaseRequestParam {
    // 域名
    String realm;
    // 授权类型
    String grant_type;
    // 应用id
    String client_id;
    // 应用密钥
    String client_secret;
    /**
     * toUrlQuery URL-encodes username and password, so they may hold characters such as & or
     * spaces.
     */
    String username;
    String password;
    /**
     * scope and auth_comp_expr are appended without encoding, so a value containing & or = would
     * add or split pairs in the query.
     */
    String scope;
    String auth_comp_expr;
    // 真实姓名
    String realName;
    /**
     * credibleOrgAcc and mobile are URL-encoded in the query; timestamp and source are appended as
     * given.
     */
    String credibleOrgAcc;
    String mobile;
    /**
     * timestamp is a String sent exactly as set. Nothing here generates or formats it, so an unset
     * timestamp is simply left out of the query.
     */
    String timestamp;
    String source;

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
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

    public String getAuth_comp_expr() {
        return auth_comp_expr;
    }

    public void setAuth_comp_expr(String auth_comp_expr) {
        this.auth_comp_expr = auth_comp_expr;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getCredibleOrgAcc() {
        return credibleOrgAcc;
    }

    public void setCredibleOrgAcc(String credibleOrgAcc) {
        this.credibleOrgAcc = credibleOrgAcc;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Emits name=value pairs in this fixed order and skips any field that TextUtils.isEmpty
     * reports as null or "". The client, username, password, realName, credibleOrgAcc and
     * mobile values are URL-encoded; the others are appended exactly as set. For example, realm
     * "a" and scope "b" with everything else unset give "realm=a&scope=b".
     */
    @Override
    public String toUrlQuery() {
        // Each included pair is written with a trailing &, so the builder ends in & whenever
        // anything was appended. The cleanup after the last field relies on this.
        StringBuilder urlQuery = new StringBuilder();
        if(!TextUtils.isEmpty(getRealm())) {
            urlQuery.append("realm=");
            urlQuery.append(getRealm());
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getGrant_type())) {
            urlQuery.append("grant_type=");
            urlQuery.append(getGrant_type());
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getClient_id())) {
            urlQuery.append("client_id=");
            // Uri.encode percent-escapes reserved characters; for example, a client_id of "a b&c"
            // is written as "a%20b%26c".
            urlQuery.append(Uri.encode(getClient_id()));
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getClient_secret())) {
            urlQuery.append("client_secret=");
            urlQuery.append(Uri.encode(getClient_secret()));
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getUsername())) {
            urlQuery.append("username=");
            urlQuery.append(Uri.encode(getUsername()));
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getPassword())) {
            urlQuery.append("password=");
            urlQuery.append(Uri.encode(getPassword()));
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getScope())) {
            urlQuery.append("scope=");
            urlQuery.append(getScope());
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getAuth_comp_expr())) {
            urlQuery.append("auth_comp_expr=");
            urlQuery.append(getAuth_comp_expr());
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getRealName())) {
            urlQuery.append("realName=");
            urlQuery.append(Uri.encode(getRealName()));
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getCredibleOrgAcc())) {
            urlQuery.append("credibleOrgAcc=");
            urlQuery.append(Uri.encode(getCredibleOrgAcc()));
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getMobile())) {
            urlQuery.append("mobile=");
            urlQuery.append(Uri.encode(getMobile()));
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getTimestamp())) {
            urlQuery.append("timestamp=");
            urlQuery.append(getTimestamp());
            urlQuery.append("&");
        }
        if(!TextUtils.isEmpty(getSource())) {
            urlQuery.append("source=");
            urlQuery.append(getSource());
            urlQuery.append("&");
        }

        // 删除最后一个&
        if(urlQuery.length() > 0) {
            // lastIndexOf finds the trailing separator, and deleting from there to the end trims
            // that one character: "realm=a&scope=b&" becomes "realm=a&scope=b". The length check
            // matters because an empty builder gives -1, and delete would throw.
            urlQuery.delete(urlQuery.lastIndexOf("&"), urlQuery.length());
        }
        return urlQuery.toString();
    }

    /**
     * Returns a new empty map on every call, so this request sends no extra headers and the caller
     * owns the map it gets.
     */
    @Override
    public HashMap<String, String> toHeads() {
        return new HashMap<>();
    }
}
