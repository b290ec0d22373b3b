/*
 * Callback for fetching the certificate list: onSuccess receives GetCertListResp, and failures use
 * the inherited onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.GetCertListResp;

public interface GetCertListRespHandle extends BaseRespHandle {
    void onSuccess(GetCertListResp resp);
}
