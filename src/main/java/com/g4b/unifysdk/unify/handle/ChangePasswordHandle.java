package com.g4b.unifysdk.unify.handle;

/**
 * Callback for a password change: Success carries a message, Error an Error model.
 */
public interface ChangePasswordHandle {
    //返回  修改成功 信息
    void Success(String msg);

    //返回  修改失败 信息

    void Error(com.g4b.unifysdk.model.Error error);
}
