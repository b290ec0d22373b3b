/*
 * Callback for a mobile number change: onSuccess receives ChangeMobileResp, and failures use the
 * inherited onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.ChangeMobileResp;

public interface ChangeMobileRespHandle extends BaseRespHandle {
    void onSuccess(ChangeMobileResp resp);
}
