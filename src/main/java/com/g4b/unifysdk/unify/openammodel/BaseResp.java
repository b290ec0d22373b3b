/*
 * Response contract whose fromJson may return another subtype, such as ErrorResp.
 */
package com.g4b.unifysdk.unify.openammodel;

public interface BaseResp {
    public BaseResp fromJson(String json);
}
