/*
 * Callback for QR-code face login, receiving QRCodeFaceLoginResp or an ErrorResp.
 */
package com.g4b.shiminrenzheng.openam.handle;

import com.g4b.shiminrenzheng.openam.model.QRCodeFaceLoginResp;

public interface QRCodeFaceLoginRespHandle extends BaseRespHandle {
    void onSucc(QRCodeFaceLoginResp qrCodeFaceLoginResp);
}
