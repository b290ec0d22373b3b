/*
 * Contract for request objects: toJsonQuery supplies the JSON body, toHeads the request headers.
 */
package com.g4b.shiminrenzheng.cau.model;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseRequestParam {
    public abstract JSONObject toJsonQuery();

    public abstract HashMap<String, String> toHeads();
}
