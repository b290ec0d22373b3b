/*
 * Callback for certificate suspension: onSucc receives CertSuspendResp, and failures use the
 * inherited onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.CertSuspendResp;

/**
 *     证书挂失响应
 */
public interface CertSuspendHandle extends BaseRespHandle {
    void onSucc(CertSuspendResp suspendResp);
}
