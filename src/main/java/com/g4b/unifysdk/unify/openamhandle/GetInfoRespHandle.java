/*
 * Callback adding a parsed GetInfoResp success path to BaseRespHandle's onError.
 */
package com.g4b.unifysdk.unify.openamhandle;

import com.g4b.unifysdk.unify.openammodel.GetInfoResp;

public interface GetInfoRespHandle extends BaseRespHandle {
    void onSucc(GetInfoResp succResp);
}
