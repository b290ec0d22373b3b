package com.g4b.shiminrenzheng.openam.model;

/**
 * The implementations shown may return a different BaseResp type, such as ErrorResp, when parsing
 * fails.
 */
public interface BaseResp {
    /**
     * Json转为Java对象
     *
     * @param json
     * @return baseResp 对象
     */
    BaseResp fromJson(String json);
}
