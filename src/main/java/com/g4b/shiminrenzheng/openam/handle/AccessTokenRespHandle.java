/*
 * Callback that receives a parsed AccessTokenResp on success, or onError otherwise.
 */
package com.g4b.shiminrenzheng.openam.handle;

import com.g4b.shiminrenzheng.openam.model.AccessTokenResp;

public interface AccessTokenRespHandle extends BaseRespHandle {
    void onSucc(AccessTokenResp accessTokenResp);
}
