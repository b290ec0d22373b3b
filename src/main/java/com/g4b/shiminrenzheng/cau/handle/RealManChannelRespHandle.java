/*
 * Callback for the real-person verification channel: onSuccess receives RealManChannelResp, and
 * failures arrive through the inherited onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.RealManChannelResp;

/**
 * 实人认证响应
 */

public interface RealManChannelRespHandle extends BaseRespHandle {
    void onSuccess(RealManChannelResp channelResp);
}
