/*
 * Callback that pairs a successful FaceIdentityResp2 result with the inherited onError for
 * failures.
 */
package com.g4b.unifysdk.unify.cauhandle;

import com.g4b.unifysdk.unify.caumodel.FaceIdentityResp2;

public interface FaceIdentityRespHandle2 extends BaseRespHandle {
    void onSuccess(FaceIdentityResp2 faceIdentityResp);}
