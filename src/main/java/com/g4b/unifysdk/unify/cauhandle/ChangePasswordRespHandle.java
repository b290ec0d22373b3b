/*
 * Callback for the change-password request: onSuccess receives the parsed ChangePasswordResp, and
 * failures go to the inherited onError.
 */
package com.g4b.unifysdk.unify.cauhandle;

import com.g4b.unifysdk.unify.caumodel.ChangePasswordResp;

/**
 * @fileName :ChangePasswordRespHandle.java
 * @description :更改密码RespListener
 */
public interface ChangePasswordRespHandle extends BaseRespHandle {
    void onSuccess(ChangePasswordResp changePasswordResp);}
