/*
 * Two-outcome callback that takes a token string on success or a message string on error, and does
 * not extend BaseRespHandle.
 */
package com.g4b.unifysdk.unify.cauhandle;

public interface RealNameVerifyUtilHandle {
    void Success(String token);
    void Error(String message);
}
