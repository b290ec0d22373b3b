/*
 * Callback for a key-value lookup: onSucc receives GetKvResp, and failures use the inherited
 * onError.
 */
package com.g4b.shiminrenzheng.cau.handle;

import com.g4b.shiminrenzheng.cau.model.GetKvResp;

/**
 *     获取kv值响应
 */

public interface GetKvHandle extends BaseRespHandle {

    void onSucc(GetKvResp kvResp);
}
