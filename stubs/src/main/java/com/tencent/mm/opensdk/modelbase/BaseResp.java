// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelbase.BaseResp): WeChat's answer to
// a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    /** 0 when the request succeeded. */
    public int errCode;
    public String errStr;
}
