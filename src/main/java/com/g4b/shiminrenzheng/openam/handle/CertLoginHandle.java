/*
 * Callback for certificate login results: success delivers CertLoginResp, and failure uses
 * onError.
 */
package com.g4b.shiminrenzheng.openam.handle;

import com.g4b.shiminrenzheng.openam.model.CertLoginResp;

public interface CertLoginHandle extends BaseRespHandle {
    void onSucc(CertLoginResp certLoginResp);
}
