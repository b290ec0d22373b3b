package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.RealManAutoTestResp;

/**
 *     认证结果回调
 */
public interface RealManAutoTestHandle extends BaseRespHandle {
    //实人认证接口的回调
    void onSucc(RealManAutoTestResp autoTestResp);
}
