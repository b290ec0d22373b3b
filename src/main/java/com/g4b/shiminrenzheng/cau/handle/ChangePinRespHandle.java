/*
 * Callback for a PIN change: onSuccess receives ChangePinResp, and failures use the inherited
 * onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.ChangePinResp;

public interface ChangePinRespHandle extends BaseRespHandle {
    void onSuccess(ChangePinResp resp);
}
