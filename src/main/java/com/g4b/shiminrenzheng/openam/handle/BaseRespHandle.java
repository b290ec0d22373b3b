/*
 * Common failure callback that the response handler interfaces here extend.
 */
package com.g4b.shiminrenzheng.openam.handle;

import com.g4b.shiminrenzheng.openam.model.ErrorResp;

public interface BaseRespHandle {
    void onError(ErrorResp errorResp);
}
