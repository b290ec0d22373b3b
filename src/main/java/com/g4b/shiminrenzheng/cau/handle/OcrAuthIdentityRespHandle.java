/*
 * Callback for ID card photo verification: onSuccess receives OcrAuthIdentityResp, and failures
 * arrive through the inherited onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.OcrAuthIdentityResp;

/**
 *      身份证照片认证响应
 */

public interface OcrAuthIdentityRespHandle extends BaseRespHandle {
    void onSuccess(OcrAuthIdentityResp resp);
}
