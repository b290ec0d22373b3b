/*
 * Request model for certificate login: nine optional fields that toUrlQuery renders as a query
 * string, with no extra headers. Field names match their query keys, and the layout follows
 * AccessTokenRequestParam without mobileCode.
 */
package com.g4b.shiminrenzheng.openam.model;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class CertLoginRequestParam extends BaseRequestParam {
    /**
     * Fields are in snake_case, so each getter and its query key share one name.
     */
    String realm;
    String grant_type;
    String client_id;
    String client_secret;
    String username;
    String password;
    String scope;
    String auth_comp_expr;
    /**
     * The timestamp is sent exactly as set; nothing here fills it in.
     */
    String timestamp;


    public CertLoginRequestParam() {

    }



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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toUrlQuery() {
        // Fixed parameter order; null or empty fields are skipped. The client, username and
        // password values are URL-encoded; the others are appended as given.
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(getRealm())) {
            // realm, if set, always leads the query.
            stringBuilder.append("realm=");
            stringBuilder.append(getRealm());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getGrant_type())) {
            // grant_type goes out unencoded, so it must be query-safe as given.
            stringBuilder.append("grant_type=");
            stringBuilder.append(getGrant_type());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getClient_id())) {
            stringBuilder.append("client_id=");
            // Encoding keeps reserved characters inside the value: client_id "id=1" becomes
            // "id%3D1".
            stringBuilder.append(Uri.encode(getClient_id()));
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getClient_secret())) {
            stringBuilder.append("client_secret=");
            stringBuilder.append(Uri.encode(getClient_secret()));
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getUsername())) {
            stringBuilder.append("username=");
            stringBuilder.append(Uri.encode(getUsername()));
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getPassword())) {
            stringBuilder.append("password=");
            // The password is encoded like the username, so "p&w" is sent as "p%26w".
            stringBuilder.append(Uri.encode(getPassword()));
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getScope())) {
            stringBuilder.append("scope=");
            // From scope onward, values are appended raw and must already be query-safe.
            stringBuilder.append(getScope());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getAuth_comp_expr())) {
            stringBuilder.append("auth_comp_expr=");
            stringBuilder.append(getAuth_comp_expr());
            stringBuilder.append("&");
        }
        if (!TextUtils.isEmpty(getTimestamp())) {
            // The timestamp pair comes last, so its '&' is the one trimmed whenever it is set.
            stringBuilder.append("timestamp=");
            stringBuilder.append(getTimestamp());
            stringBuilder.append("&");
        }

        // Only the final '&' is deleted, because each pair ends with one: username "u" alone gives
        // "username=u&", then "username=u". An empty builder skips the delete, since lastIndexOf
        // would return -1.
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(stringBuilder.lastIndexOf("&"), stringBuilder.length());
        }
        return stringBuilder.toString();
    }

    @Override
    public HashMap<String, String> toHeads() {
        // Returns a new empty map on each call; no headers are added.
        HashMap<String, String> params = new HashMap<>();
        return params;
    }
}
