package com.g4b.unifysdk.unify.handle;

/**
 * Real-name verification reports both outcomes as plain strings, with no error model.
 */
public interface RealNameVerifyHandle {

    //注册验证 成功 回调
    void Success(String msg);

    //注册验证 失败 回调
    void Error(String msg);


}
