/*
 * Supplies an empty JSON body, sent as "{}", and no extra headers, so a registration call through
 * CauNet carries only its URL.
 */
package com.g4b.unifysdk.unify.caumodel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 注册请求参数（UnifyApi.registerUnifyUser）。树中没有调用方设置参数：
 * SDK 的注册入口 G4BUnifyCore.register 打开应用自己的 RegisterActivity。
 */
public class RegisterRequestParam extends BaseRequestParam {

    @Override
    public JSONObject toJsonQuery() {
        return new JSONObject();
    }

    @Override
    public HashMap<String, String> toHeads() {
        return new HashMap<>();
    }
}
