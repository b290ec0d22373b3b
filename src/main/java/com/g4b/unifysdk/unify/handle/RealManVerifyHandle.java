/*
 * Callback reporting a live-person verification result as plain message strings.
 */
package com.g4b.unifysdk.unify.handle;

public interface RealManVerifyHandle {
    //真人验证成功回调
    void Success(String msg);

    //真人验证失败回调
    void Error(String errString);
}
