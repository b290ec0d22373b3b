/*
 * Shows the details of a newly created certificate. The serial number and validity dates come from
 * the "creatCert" bundle of the launching intent, and the name, user id, certificate type and
 * number hash come from Sp storage. The "sign" extra decides whether the page returns result 13
 * after a delay, forwards to ConfirmLoginActivity, or stays open. After init, onCreate refreshes
 * the OpenAM token pair and stores the new tokens. The back button and the hardware back key lead
 * to different screens, and onResume and onPause report page statistics.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.handle.RefreshTokenRespHandle;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.openam.model.RefreshTokenRequestParam;
import com.g4b.shiminrenzheng.openam.model.RefreshTokenResp;
import com.g4b.shiminrenzheng.util.Sp;
import com.umeng.analytics.MobclickAgent;

/**
 * 创建证书成功后的证书信息展示页面
 */
public class CreatCert2 extends BaseActivity implements View.OnClickListener {

    private TextView tv_begintime;
    private TextView tv_stoptime;
    private TextView tv_id;
    private TextView tv_name;
    private String signText;
    private String QRcodeCertLogin;
    private TextView tv_numberType;
    private String sign;
    private TextView tv_numberhash;
    private TextView tv_userid;
    private ImageButton btn_back;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_creat_cert2;
    }

    @Override
    protected void init() {
        //实例化界面控件
        Bundle extras = getIntent().getBundleExtra("creatCert");
        // The intent must carry the "creatCert" bundle, because getString is called on it
        // directly; any missing key just yields null and leaves that view as laid out.
        String getCertSn = extras.getString("getCertSn");
        String getUserName = extras.getString("getUserName");
        String getIdentCertType = extras.getString("getIdentCertType");
        String getCertValidStart = extras.getString("getCertValidStart");
        String getCertValidEnd = extras.getString("getCertValidEnd");

        Log.i(TAG, "getCertSn=" + getCertSn);
        Log.i(TAG, "getIdentCertType=" + getIdentCertType);
        Log.i(TAG, "getCertValidStart=" + getCertValidStart);
        Log.i(TAG, "getCertValidEnd=" + getCertValidEnd);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_numberhash = (TextView) findViewById(R.id.tv_numberhash);
        tv_userid = (TextView) findViewById(R.id.tv_userid);
        tv_begintime = (TextView) findViewById(R.id.tv_start_time);
        tv_stoptime = (TextView) findViewById(R.id.tv_stop_time);
        tv_numberType = (TextView) findViewById(R.id.tv_numberType);
        // Unlike the certificate fields, sign is read from the intent's top-level extras, and the
        // flow chosen below depends on its value.
        sign = (String) getIntent().getExtras().get("sign");

        if (getCertSn!= null) {
            tv_id.setText(getCertSn);

        }
        if (getCertSn!= null) {
            // These four fields come from stored account data keyed by Common.index rather than
            // from the intent, and they are filled only when a serial number arrived.
            tv_numberhash.setText(Sp.getString(Common.identCertNoHash(Common.index)));
            tv_numberType.setText(Sp.getString(Common.identCertType(Common.index)));
            tv_userid.setText(Sp.getString(Common.userid(Common.index)));
            tv_name.setText(Sp.getString(Common.userName(Common.index)));
            Log.i(TAG, "证件号hash：" + Sp.getString(Common.identCertNoHash(Common.index)));
            Log.i(TAG, "证件类型: " + Sp.getString(Common.identCertType(Common.index)));
        }

        if (getCertValidStart != null) {
            tv_begintime.setText(getCertValidStart);
        }
        if (getCertValidEnd != null) {
            tv_stoptime.setText(getCertValidEnd);
        }

        btn_back.setOnClickListener(this);
        // The two certificate-signing flows need no user action here.
        if (sign.equals("confirmCertSign")||sign.equals("bridge3appCertSign")) {//页面自动返回结果并关闭

            // Waiting 1500 ms lets the user see the certificate before result code 13 goes back to
            // the caller and the page closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(13);
                    finish();
                }
            }, 1500);
        }
        //扫一扫签名登录时再跳转到确认登录页面
        if (sign.equals("QRcodeCertLogin")) {
            signText=(String) getIntent().getExtras().get("signText");
            Intent intent = new Intent(mContext, ConfirmLoginActivity.class);
            intent.putExtra("label", "ac_mobilecert");
            intent.putExtra("serviceSign", "activity");
            intent.putExtra("signText",signText);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取布局
        setContentView(getLayoutId());
        //初始化控件、初始化数据
        init();
        // This still runs when init has called finish(), because finish only schedules the close
        // and onCreate goes on.
        refreshToken();

    }


    //刷新token
    @Override
    public synchronized void refreshToken() {

        RefreshTokenRequestParam refreshTokenRequestParam = new RefreshTokenRequestParam();
        // The result arrives asynchronously through the handler, so refreshToken returns before
        // any token is saved.
        OpenamAPI.getInstance().refreshToken(mContext, refreshTokenRequestParam, new RefreshTokenRespHandle() {

            @Override
            public void onSucc(RefreshTokenResp refreshTokenResp) {
                // Access and refresh tokens are saved together so that later calls use a matching
                // pair; onError leaves the stored tokens unchanged.
                OpenamStorage.saveAccessToken(refreshTokenResp.getAccessToken());
                OpenamStorage.saveRefreshToken(refreshTokenResp.getRefreshToken());
                Log.i(TAG, "获取刚刚到access_token");
                Log.i(TAG, "在本地拿到的Token");
            }

            @Override
            public void onError(ErrorResp errorResp) {

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // The extra "delete"="back" is passed to PersonCertActivity, and this page is not
                // finished, so it stays in the back stack.
                Intent personCertActivity = new Intent(this, PersonCertActivity.class);
                personCertActivity.putExtra("delete", "back");
                startActivity(personCertActivity);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Checking for a repeat count of 0 means holding the key starts MainActivity only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            Intent main = new Intent(this, MainActivity.class);
            startActivity(main);
            Log.i(TAG, "onKeyDown: 在本机后退键按了后退！");

        }
        // The event still goes to the base class, which for the back key normally closes this page
        // as well.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one given to onPageEnd in onPause so the two calls pair up.
        MobclickAgent.onPageStart("CreatCert2"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CreatCert2");    // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
        MobclickAgent.onPause(this);
    }





}
