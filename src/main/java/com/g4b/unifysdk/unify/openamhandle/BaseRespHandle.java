/*
 * Shared failure callback; response handlers extend it and add onSucc.
 */
package com.g4b.unifysdk.unify.openamhandle;

import com.g4b.unifysdk.unify.openammodel.ErrorResp;

public interface BaseRespHandle {
    void onError(ErrorResp errorResp);
}
