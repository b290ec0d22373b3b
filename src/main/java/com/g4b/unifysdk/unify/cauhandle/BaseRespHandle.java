package com.g4b.unifysdk.unify.cauhandle;

import com.g4b.unifysdk.unify.caumodel.ErrorResp;

/**
 * BaseResp 响应数据的处理 对象接口
 */
public interface BaseRespHandle {
    /**
     * 请求错误（服务器失败返回,网络失败,读取响应数据失败等）
     * @param error
     */
    void onError(ErrorResp error);
}
