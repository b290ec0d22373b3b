/*
 * Callback for the RealManChannelResp request: onSuccess takes the parsed response, and onError,
 * inherited from BaseRespHandle, takes failures.
 */
package com.g4b.unifysdk.unify.cauhandle;

import com.g4b.unifysdk.unify.caumodel.RealManChannelResp;

/**
 * @fileName :RealManChannelRespHandle.java
 * @description :RealManChannelResp的RespListener
 */
public interface RealManChannelRespHandle extends BaseRespHandle {
    void onSuccess(RealManChannelResp realManChannelResp);}
