/*
 * Callback that receives a RefreshTokenResp on success, or an ErrorResp on failure.
 */
package com.g4b.shiminrenzheng.openam.handle;

import com.g4b.shiminrenzheng.openam.model.RefreshTokenResp;

public interface RefreshTokenRespHandle extends BaseRespHandle {
    void onSucc(RefreshTokenResp refreshTokenResp);
}
