/*
 * Gives every screen a shared lifecycle: it registers in ActivityList, sets the layout from
 * getLayoutId(), then calls init(). It also holds a single progress dialog that any thread may
 * show or hide, device and version lookups, and a shared HTTP client made on first use. Its OpenAM
 * calls fetch the user's profile into Sp or refresh the token. Subclasses supply only the layout
 * id and init(), and their views exist by the time init() runs.
 */
package com.g4b.shiminrenzheng.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.activity.LoginActivity;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.handle.GetInfoRespHandle;
import com.g4b.shiminrenzheng.openam.handle.RefreshTokenRespHandle;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.openam.model.GetInfoRequestParam;
import com.g4b.shiminrenzheng.openam.model.GetInfoResp;
import com.g4b.shiminrenzheng.openam.model.RefreshTokenRequestParam;
import com.g4b.shiminrenzheng.openam.model.RefreshTokenResp;
import com.g4b.shiminrenzheng.util.Sp;

import okhttp3.OkHttpClient;

/**
 * Base of the app's and the SDK's screens. onCreate sets mContext, sets the layout from
 * getLayoutId() and calls init(); the screen is kept in ActivityList while it lives.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set to this in onCreate; null before that.
     */
    protected Context mContext;
    /**
     * A per-instance log tag equal to the subclass's simple name, for example LoginActivity.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * 等待进度条
     */
    protected Dialog progressDialog;

    /**
     * Created by the first getSafeOkHttpClient call and shared by all screens.
     */
    private static OkHttpClient okHttpClient;

    protected abstract int getLayoutId();

    /**
     * Runs once per onCreate, after the layout is set, so findViewById works here.
     */
    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registered before init(), so if init() calls ActivityList.lastActivity, this screen is
        // the newest entry and is kept.
        ActivityList.getInstance().add(this);
        setContentView(getLayoutId());
        init();
    }

    @Override
    protected void onDestroy() {
        ActivityList.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * 显示进度条，可在工作线程调用；再次调用时先关闭前一个
     */
    public void getInStanceProgress(final Context context) {
        // All of the work is posted to the UI thread, which is why worker threads may call this
        // method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes any previous dialog first, so only one is ever on screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A finishing screen cannot reliably host a new window, so no dialog is made;
                // progressDialog then still points to the dismissed one.
                if (isFinishing()) {
                    return;
                }
                progressDialog = new Dialog(context, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.dialog_load);
                // The back key may cancel the dialog, but touches outside it do not.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                // A transparent window background lets only the layout's own content show, without
                // the default dialog frame.
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                msg.setText("卖力加载中");
                progressDialog.show();
            }
        });
    }

    /**
     * 取消进度条，可在工作线程调用；没有进度条时不做任何事
     */
    public void getDisProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 手机设备号：有电话权限时为设备号，否则为ANDROID_ID，都取不到时为""
     */
    public String getMobileDeviceid() {
        String deviceId = null;
        try {
            // getDeviceId throws SecurityException without the phone-state permission; that case
            // falls through to ANDROID_ID below.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            Log.i(TAG, "getMobileDeviceid: 没有读取电话状态的权限");
        }
        // Covers a missing TelephonyManager, a null id and an empty id alike.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null.
        return deviceId == null ? "" : deviceId;
    }

    /**
     * 是否已登录；未登录时打开登录页面（loginSign = baseLogin）
     */
    public boolean ifLogin() {
        // Both a stored access token and a unify user id are needed. If either is empty, the
        // method opens the login screen and returns false at once, without waiting for the login
        // to finish.
        if (!TextUtils.isEmpty(OpenamStorage.readAccssToken())
                && !TextUtils.isEmpty(OpenamStorage.readUnifyUserId())) {
            return true;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("loginSign", "baseLogin");
        startActivity(intent);
        return false;
    }

    /**
     * Declared to throw Exception because getPackageInfo throws the checked NameNotFoundException.
     */
    public String getVersionName() throws Exception {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }

    /**
     * Synchronized, so two threads calling it for the first time cannot each create a client;
     * every later call returns the same instance.
     */
    public static synchronized OkHttpClient getSafeOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * 获取用户信息（tokeninfo），存入 OpenamStorage 和以用户ID为前缀的 Sp 键；可在工作线程调用
     */
    public void getInfo(String accessToken) {
        // The same as getUserInfo with no completion callback.
        getUserInfo(accessToken, null);
    }

    /**
     * Sends the token through OpenamAPI.getInfo. On success it writes the profile fields to Sp,
     * then calls handler.success. On error it logs the description and calls handler.faild. The
     * handler may be null.
     */
    public void getUserInfo(String accessToken, final UserInfoComplateHandler handler) {
        GetInfoRequestParam getInfoRequestParam = new GetInfoRequestParam();
        getInfoRequestParam.setAccess_token(accessToken);
        OpenamAPI.getInstance().getInfo(this, getInfoRequestParam, new GetInfoRespHandle() {
            @Override
            public void onSucc(GetInfoResp getInfoResp) {
                Log.d(TAG, "获取用户信息成功");
                // The key prefix comes from the id already in OpenamStorage, not from the
                // response, so that id must be stored before this call.
                String unifyUserId = OpenamStorage.readUnifyUserId();
                Sp.putString(Common.userName(unifyUserId), getInfoResp.getUserRealName());
                Sp.putString(Common.identCertNo(unifyUserId), getInfoResp.getIdentCertNo());
                Sp.putString(Common.realManVerified(unifyUserId), getInfoResp.getRealManVerified());
                Sp.putString(Common.realNameVerified(unifyUserId), getInfoResp.getRealNameVerified());
                Sp.putString(Common.mobile(unifyUserId), getInfoResp.getMobile());
                // Unlike the keys above, this key comes from the stored account name, not from the
                // user id.
                Sp.putString(Common.uniUserAcc(OpenamStorage.readUniUserAcc()), getInfoResp.getUnifyUserAcc());
                if (handler != null) {
                    handler.success();
                }
            }

            @Override
            public void onError(ErrorResp errorResp) {
                Log.d(TAG, "获取用户信息失败: " + errorResp.getDescription());
                if (handler != null) {
                    handler.faild();
                }
            }
        });
    }

    /**
     * 用刷新令牌换新的令牌（OpenamAPI 保存新令牌）
     */
    public void refreshToken() {
        // No fields are set on the request param here. Success and failure are only logged, so
        // callers get no callback and cannot wait for the new token.
        OpenamAPI.getInstance().refreshToken(mContext, new RefreshTokenRequestParam(), new RefreshTokenRespHandle() {
            @Override
            public void onSucc(RefreshTokenResp refreshTokenResp) {
                Log.i(TAG, "刷新令牌成功");
            }

            @Override
            public void onError(ErrorResp errorResp) {
                Log.i(TAG, "刷新令牌失败: " + errorResp.getDescription());
            }
        });
    }

    /**
     * getUserInfo's callback: success runs after the Sp writes, and faild runs on an error
     * response.
     */
    public interface UserInfoComplateHandler {
        void success();

        void faild();
    }
}
