/*
 * Parameters for the login-key request: toUrlQuery gives an empty query and toHeads an empty
 * header map.
 */
package com.g4b.shiminrenzheng.openam.model;

import java.util.HashMap;

public class GetLoginKeyInfoRequestParam extends BaseRequestParam {

    @Override
    public String toUrlQuery() {
        return "";
    }

    @Override
    public HashMap<String, String> toHeads() {
        return new HashMap<>();
    }

}
