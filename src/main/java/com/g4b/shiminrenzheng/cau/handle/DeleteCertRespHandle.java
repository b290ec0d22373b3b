/*
 * Callback for certificate deletion: onSuccess receives DeleteCertResp, and failures use the
 * inherited onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.DeleteCertResp;

public interface DeleteCertRespHandle extends BaseRespHandle {
    void onSuccess(DeleteCertResp resp);
}
