/*
 * Callback for ID-card information login, receiving IdCardInformationLoginResp or an ErrorResp.
 */
package com.g4b.shiminrenzheng.openam.handle;

import com.g4b.shiminrenzheng.openam.model.IdCardInformationLoginResp;

public interface IdCardInformationLoginHandle extends BaseRespHandle {
    void onSucc(IdCardInformationLoginResp idCardInformationLoginResp);
}
