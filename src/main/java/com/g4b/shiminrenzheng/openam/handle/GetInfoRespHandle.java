/*
 * Callback that receives a parsed GetInfoResp on success, or an ErrorResp.
 */
package com.g4b.shiminrenzheng.openam.handle;

import com.g4b.shiminrenzheng.openam.model.GetInfoResp;

public interface GetInfoRespHandle extends BaseRespHandle {
    void onSucc(GetInfoResp getInfoResp);
}
