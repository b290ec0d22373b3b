/*
 * Callback delivering user info as a raw HashMap, or an ErrorResp.
 */
package com.g4b.unifysdk.unify.handle;

import com.g4b.unifysdk.unify.openammodel.ErrorResp;

import java.util.HashMap;

public interface GetInfoHandle {

    void Success(HashMap userinfo);

    void Error(ErrorResp error);
}
