/*
 * Callback pair through which the QR login screen reports a JSON success or error.
 */
package Interface;

/**
 * Result channel of QRService: the QR login screen reports its JSON answer here.
 */
public interface onQRServerHandler {
    void Success(String json);

    void Error(String json);
}
