/*
 * Callback pair for access-token login: onSucc gets the parsed AccessTokenLoginResp, and failures
 * reach onError.
 */
package com.g4b.shiminrenzheng.openam.handle;

import com.g4b.shiminrenzheng.openam.model.AccessTokenLoginResp;

public interface AccessTokenLoginRespHandle extends BaseRespHandle {
    void onSucc(AccessTokenLoginResp accessTokenLoginResp);
}
