/*
 * Callback pair reporting a mobile-number change's success message or Error.
 */
package com.g4b.unifysdk.unify.handle;

public interface ChangeMobileHandle {

    //回调修改手机号的是情况
    void Success(String msg);

    void Error(com.g4b.unifysdk.model.Error error);
}
