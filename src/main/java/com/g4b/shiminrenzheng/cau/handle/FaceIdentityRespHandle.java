/*
 * Callback for face verification: onSuccess receives FaceIdentityResp, and failures arrive through
 * the inherited onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.FaceIdentityResp;

/**
 *     人脸认证响应
 */

public interface FaceIdentityRespHandle extends BaseRespHandle {
    void onSuccess(FaceIdentityResp resp);
}
