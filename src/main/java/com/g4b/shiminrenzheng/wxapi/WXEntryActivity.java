/*
 * Handles both ends of the WeChat sign-in through one static api object. The static methods start
 * the sign-in from another activity; WeChat's reply arrives as an intent, which onCreate or
 * onNewIntent passes to the api, and the api then calls onReq or onResp here. Every path finishes
 * the activity, so it never stays on screen.
 */
package com.g4b.shiminrenzheng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.g4b.shiminrenzheng.activity.BindAccNumActivity;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: LoginActivity registers the app (regToWx) and asks WeChat for a sign-in code
 * (loginWeixin); WeChat answers to this activity, which keeps the code and opens the account
 * binding (BindAccNumActivity, type "weixin").
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Static, so the object created in regToWx is the one used later; it is null again after the
     * process restarts, which is why each entry point creates it when it is missing.
     */
    private static IWXAPI api;

    public static void regToWx(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static void loginWeixin(Activity activity) {
        if (api == null) {
            regToWx(activity);
        }
        // Checking before sendReq shows the user a message instead of the request silently going
        // nowhere.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (api == null) {
            regToWx(this);
        }
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the one that created the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 is WeChat's success value; a cancel, a denial or any other reply type shows
        // the failure toast.
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            String code = ((SendAuth.Resp) resp).code;
            // The code is kept under a key built from the current unified user id, which reads as
            // "" when unset.
            Sp.putString(Common.WEIXIN_CODE(OpenamStorage.readUnifyUserId()), code);
            Intent intent = new Intent(this, BindAccNumActivity.class);
            intent.putExtra("authCode", code);
            intent.putExtra("type", "weixin");
            startActivity(intent);
        } else {
            Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
