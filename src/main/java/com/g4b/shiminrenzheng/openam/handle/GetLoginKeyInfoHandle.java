/*
 * Callback that delivers a GetLoginKeyInfoResp on success and an ErrorResp on failure.
 */
package com.g4b.shiminrenzheng.openam.handle;

import com.g4b.shiminrenzheng.openam.model.GetLoginKeyInfoResp;

public interface GetLoginKeyInfoHandle extends BaseRespHandle {
    void onSucc(GetLoginKeyInfoResp getLoginKeyInfoResp);
}
