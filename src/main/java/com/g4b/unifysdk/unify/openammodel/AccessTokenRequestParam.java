/*
 * Carries the parameters of an access-token request as plain settable string fields and turns them
 * into an ampersand-joined URL query through toUrlQuery, while toHeads contributes no headers.
 * Callers fill the fields through the setters first and then ask for the query. Nothing is
 * validated, so an unset or empty field simply drops out of the output rather than causing an
 * error. The inline notes on each field hold its wire name and expected content.
 */
package com.g4b.unifysdk.unify.openammodel;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class AccessTokenRequestParam extends BaseRequestParam {
    String realm;//	String (1..|..64)	A Y	域	Realm-/unify
    String grantType;//grant_type	A Y	授权类型	固定为 password  password
    String clientId;//client_id	A Y	OAuth 客户标识	CAU 系统分配
    String clientSecret;//client_secret	A Y	OAuth 密码	CAU 系统分配
    String username;//A Y	用户名	用户的手机号码	 手机号码或者身份证号

    /**
     * Held exactly as entered; toUrlQuery only percent-encodes it, so it travels inside the query
     * string itself.
     */
    String password;//A Y	明文密码	用户输入的密码
    String scope;//A Y	OAuth scope	固定为 All  ALL
    String authCompExpr;//auth_comp_expr	A Y	认证链定义表达式	Level1
    String mobileCode;//mobileCode	String Y	短信验证码
    String timestamp;//timestamp	String Y	时间戳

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
     * The parameter name mirrors the wire key grant_type; any string is accepted and none is
     * enforced here.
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

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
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
        // Pairs are written in fixed field order, and a null or empty field is skipped entirely.
        // The client, username and password values are URL-encoded; the others are appended
        // as given.
        StringBuilder stringBuilder = new StringBuilder();
        // Realm, like grant_type, scope, auth_comp_expr, mobileCode and timestamp, goes in
        // unencoded, so callers must pass values free of & and = or the query splits into extra
        // pairs.
        if (!TextUtils.isEmpty(getRealm())) {
            stringBuilder.append("realm=");
            stringBuilder.append(getRealm());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getGrantType())) {
            stringBuilder.append("grant_type=");
            stringBuilder.append(getGrantType());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getClientId())) {
            stringBuilder.append("client_id=");
            // Uri.encode escapes reserved characters, so a client id containing & or + becomes %26
            // or %2B and stays a single value.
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
            stringBuilder.append(getScope());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getAuthCompExpr())) {
            stringBuilder.append("auth_comp_expr=");
            stringBuilder.append(getAuthCompExpr());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getMobileCode())) {
            stringBuilder.append("mobileCode=");
            stringBuilder.append(getMobileCode());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getTimestamp())) {
            stringBuilder.append("timestamp=");
            stringBuilder.append(getTimestamp());
            stringBuilder.append("&");
        }

        // Every appended pair ends in &, so deleting from the last & to the end strips exactly the
        // trailing separator; with realm "unify" and grant_type "password" only, the builder holds
        // realm=unify&grant_type=password& (32 chars), the last & sits at index 31, and the result
        // is realm=unify&grant_type=password. The length check stops lastIndexOf returning -1 on
        // an empty builder.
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
