/*
 * Callback for registration results: onSuccess gets the parsed RegsterResp, and failures go to the
 * inherited onError.
 */
package com.g4b.unifysdk.unify.cauhandle;

import com.g4b.unifysdk.unify.caumodel.RegsterResp;

/**
 * @fileName :RegsterRespHandle.java
 * @description :注册返回结果处理
 */
public interface RegsterRespHandle extends BaseRespHandle {
    void onSuccess(RegsterResp regsterResp);
}
