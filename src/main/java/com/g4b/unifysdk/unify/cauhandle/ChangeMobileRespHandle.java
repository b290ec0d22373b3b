/*
 * Callback for the change-mobile request: onSuccess gets the parsed ChangeMobileResp, and failures
 * arrive through the inherited onError.
 */
package com.g4b.unifysdk.unify.cauhandle;

import com.g4b.unifysdk.unify.caumodel.ChangeMobileResp;

/**
 * @fileName :ChangeMobileRespHandle.java
 * @description :更换手机号RespListener
 */
public interface ChangeMobileRespHandle extends BaseRespHandle {
    void onSuccess(ChangeMobileResp changeMobileResp);}
