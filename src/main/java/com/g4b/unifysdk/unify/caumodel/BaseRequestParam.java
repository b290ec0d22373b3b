package com.g4b.unifysdk.unify.caumodel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 网络请求参数传入类的BaseRequestParam
 */
public abstract class BaseRequestParam {
    /**
     * 所有参数都从方法表示封装为JSONObject
     */
    public abstract JSONObject toJsonQuery();

    /**
     * 设置请求头参数
     */
    public abstract HashMap<String, String> toHeads();
}
