/*
 * Callback for registration: onSuccess receives RegsterResp, and failures arrive through the
 * inherited onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.RegsterResp;

/**
 * 注册响应回调
 */

public interface RegsterRespHandle extends BaseRespHandle {
    void onSuccess(RegsterResp resp);
}
