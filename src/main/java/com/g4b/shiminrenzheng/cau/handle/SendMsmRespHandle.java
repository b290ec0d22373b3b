/*
 * Callback for the SendMsm request: onSucc receives SendMsmResp, and failures use the inherited
 * onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.SendMsmResp;

public interface SendMsmRespHandle extends BaseRespHandle {
    void onSucc(SendMsmResp msmResp);
}
