/*
 * Registration callback, delivering a RegsterResp on success or the caumodel ErrorResp on failure.
 */
package com.g4b.unifysdk.unify.handle;

import com.g4b.unifysdk.unify.caumodel.ErrorResp;
import com.g4b.unifysdk.unify.caumodel.RegsterResp;

public interface RegisterHandler {

    //注册成功回调
    void Success(RegsterResp regsterResp);

    //注册失败回调
    void Error(ErrorResp error);
}
