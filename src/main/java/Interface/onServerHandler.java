/*
 * Callback pair through which a finished signing screen reports its JSON result, split into
 * success and error.
 */
package Interface;

/**
 * Result channel of the signing services (SignService, DataSignService, GetSignCertInfoService):
 * the screen that finishes the job reports its JSON answer here.
 */
public interface onServerHandler {
    void Success(String json);

    void Error(String json);
}
