/*
 * Shared error callback; every response handler extends it and receives ErrorResp in onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.ErrorResp;

public interface BaseRespHandle {
    void
    onError(ErrorResp errorResp);
}
