/*
 * The caller starts authentication through launchAuth, which serialises the request with Gson and
 * opens AuthEntryActivity with it. The getters give the action and the extra key the caller needs
 * to register for the result broadcast and to read it.
 */
package cn.zaltalor.sdk.wiiauth.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import cn.zaltalor.sdk.wiiauth.activities.AuthEntryActivity;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;

import com.google.gson.Gson;

/**
 * 调用方使用: 启动认证, 以及接收认证结果的本地广播 (action 与结果的 key)
 */
public class WaUtils {

    private static final String ACTION_RESULT = "cn.zaltalor.sdk.wiiauth.ACTION_AUTH_RESULT";
    private static final String KEY_RESULT = "authResultContent";

    public static void launchAuth(Activity activity, AuthRequestContent content) {
        Intent intent = new Intent(activity, AuthEntryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The request crosses to the entry screen as a JSON string under AuthHelper's key, not as
        // a Parcelable object.
        intent.putExtra(AuthHelper.KEY_REQUEST, new Gson().toJson(content));
        activity.startActivity(intent);
    }

    public static IntentFilter getWaIntentFilter() {
        return new IntentFilter(ACTION_RESULT);
    }

    public static String getWaReceiverAction() {
        return ACTION_RESULT;
    }

    public static String getKeyResult() {
        return KEY_RESULT;
    }
}
