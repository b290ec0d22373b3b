/*
 * Callback for a certificate application: onSuccess receives ApplyCertResp, and errors arrive
 * through the inherited onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.ApplyCertResp;

/**
 *     申请证书响应
 */

public interface ApplyCertHandle extends BaseRespHandle {
    void onSuccess(ApplyCertResp resp);
}
