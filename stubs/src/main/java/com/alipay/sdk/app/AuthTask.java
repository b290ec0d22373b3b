// Stand-in for the Alipay sign-in SDK (com.alipay.sdk.app.AuthTask): the sign-in service cannot be
// reached, so authV2 answers as for a user who cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /** Blocks until the user answers; here the answer is always "cancelled" (resultStatus 6001). */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        // authInfo and showLoading are ignored here, unlike Alipay's AuthTask.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "user cancelled");
        result.put("result", "");
        return result;
    }
}
