/*
 * Callback for the QR-code ticket request, receiving QRCodeWithTicketResp or an ErrorResp.
 */
package com.g4b.shiminrenzheng.openam.handle;

import com.g4b.shiminrenzheng.openam.model.QRCodeWithTicketResp;

public interface QRCodeWithTicketRespHandle extends BaseRespHandle {
    void onSucc(QRCodeWithTicketResp qrCodeWithTicketResp);
}
