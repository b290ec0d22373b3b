/*
 * Callback that receives a parsed OcrAuthIdentityResp on success and an ErrorResp through onError.
 */
package com.g4b.unifysdk.unify.cauhandle;

import com.g4b.unifysdk.unify.caumodel.OcrAuthIdentityResp;

public interface OcrAuthIdentityRespHandle extends BaseRespHandle {
    void onSuccess(OcrAuthIdentityResp ocrAuthIdentityResp);

}
