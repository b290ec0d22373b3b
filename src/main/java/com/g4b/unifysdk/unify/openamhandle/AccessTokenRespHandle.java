/*
 * Callback adding a parsed AccessTokenResp success path to BaseRespHandle's onError.
 */
package com.g4b.unifysdk.unify.openamhandle;

import com.g4b.unifysdk.unify.openammodel.AccessTokenResp;

public interface AccessTokenRespHandle extends BaseRespHandle {
    void onSucc(AccessTokenResp succResp);
}
