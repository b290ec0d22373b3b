/*
 * Callback for a password change: onSuccess receives ChangePasswordResp, and failures use the
 * inherited onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.ChangePasswordResp;

public interface ChangePasswordRespHandle extends BaseRespHandle {
    void onSuccess(ChangePasswordResp resp);
}
