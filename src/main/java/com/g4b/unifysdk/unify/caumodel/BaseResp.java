/*
 * Contract for parsing response JSON text; the implementations shown return a fresh object, which
 * is sometimes an ErrorResp.
 */
package com.g4b.unifysdk.unify.caumodel;

/**
 * json 解析接口
 */

public interface BaseResp {
    BaseResp fromJson(String json);
}
