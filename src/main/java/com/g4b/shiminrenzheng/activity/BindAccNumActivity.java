/*
 * Screen that binds an Alipay ("zhifubao") or WeChat ("weixin") login to an account, using the
 * account name and an SMS code. init reads the authCode and type extras. The bind button runs the
 * token refresh check, then a worker thread posts a password-grant request to the OAuth2 token
 * endpoint, stores the returned tokens, calls getInfo and opens MainActivity. Requesting an SMS
 * code posts the mobile number and starts a 30-second countdown, which the timer thread drives
 * through mHandler. The new-user button passes the same extras on to RegisterActivity instead.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.handle.RefreshTokenIfNeedHandle;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.shiminrenzheng.activity.RegisterActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick dispatches on the view id.
 */
public class BindAccNumActivity extends BaseActivity implements View.OnClickListener {


    //输入用户名，密码可以更改成 输入账号，验证码！记得改
    private EditText ed_user, ed_pass;
    private Button btn_Bind, btn_newuser;
    private ImageView imgEye;
    /**
     * Toggled by imgEye; true means the password field shows plain text.
     */
    private boolean isOpenPsw = false;  //是否打开密码输入框默认为false

    private Button btnAuthCode;
    private Timer timer;
    /**
     * Seconds left in the SMS countdown. sendSms sets it to 30, and each timer tick lowers it by
     * one.
     */
    private int index;//时间
    private EditText editAuthCode;
    /**
     * Taken from the launching intent. It is sent as the password in the Alipay grant and is
     * forwarded to RegisterActivity.
     */
    private String authCode;
    /**
     * Chooses the flow: "zhifubao" starts the Alipay bind and "weixin" the WeChat bind. Any other
     * value makes the bind button do nothing.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    protected void init(){
        ed_user = (EditText) findViewById(R.id.editUser);
        ed_pass = (EditText) findViewById(R.id.editPassword);
        btn_Bind = (Button) findViewById(R.id.btnBind);
        btn_newuser = (Button) findViewById(R.id.btnNewName);
        imgEye = (ImageView) findViewById(R.id.imgEye);
        editAuthCode = (EditText) findViewById(R.id.editAuthCode);
        btnAuthCode = (Button) findViewById(R.id.btnAuthCode);
        imgEye.setImageResource(R.mipmap.login_conceal);
        imgEye.setOnClickListener(this);
        btn_Bind.setOnClickListener(this);
        btn_newuser.setOnClickListener(this);
        btnAuthCode.setOnClickListener(this); //获取验证码按钮
        ed_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The launching intent must carry an extras bundle holding authCode and type. Both are
        // read here without checks, and type is later dereferenced in onClick.
        authCode = (String) getIntent().getExtras().get("authCode");
        type = (String) getIntent().getExtras().get("type");
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_myself_ap; }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btnAuthCode:
                sendSms();
                break;
            case R.id.imgEye:
                // Each tap swaps both the eye icon and the transformation method, so the icon
                // always matches how the password is shown.
                if (isOpenPsw){
                    isOpenPsw = false;
                    imgEye.setImageResource(R.mipmap.login_conceal);
                    ed_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else {
                    isOpenPsw = true;
                    imgEye.setImageResource(R.mipmap.login_open);
                    ed_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;

            case R.id.btnBind:
                // type can match at most one string, so only one flow starts. The progress shown
                // here is dismissed by getDisProgress on the flow's completion and failure paths.
                if (type.equals("zhifubao")) {
                    getInStanceProgress(mContext);
                    checkAccessTokenToBindZFBAccount();
                }
                if (type.equals("weixin")) {
                    getInStanceProgress(mContext);
                    checkAccessTokenToBindWXAccount();
                }
                break;
            //切换注册页面
            case R.id.btnNewName:
                Intent intent1 = new Intent(BindAccNumActivity.this, RegisterActivity.class);
                // Tells RegisterActivity this is a bind rather than a plain registration.
                intent1.putExtra("isBind",true);//是不是绑定操作
                intent1.putExtra("authCode",authCode);
                intent1.putExtra("type",type);//说明是微信的绑定还是支付宝
                startActivity(intent1);
                break;
                  }
          }

    /**
     * 检查安全令牌有效期自动刷新 ,绑定支付宝
     */
    private void checkAccessTokenToBindZFBAccount() {
        // The bind request is sent only after refreshTokenIfNeed reports back. doNext ignores the
        // error argument and decides by OpenamAPI.authed() alone.
        RefreshTokenIfNeedHandle refreshTokenIfNeedHandle = new RefreshTokenIfNeedHandle();
        refreshTokenIfNeedHandle.refreshTokenIfNeed().onNext(new RefreshTokenIfNeedHandle.INext() {
            @Override
            public void doNext(ErrorResp error) {
                if (!OpenamAPI.authed()) {
                    getDisProgress();
                    // When not authenticated, the progress is dismissed and the user is told the
                    // token expired and must log in again.
                    Toast.makeText(mContext,"你的token过期了，请重新登录",Toast.LENGTH_SHORT).show();
                } else {
                    BindZFBAccount();
                }
            }
        });
    }



    /**
     * 支付宝关联真实账号
     */
    private void BindZFBAccount(){
        // Read on the UI thread before the worker starts, and kept final so the runnable can
        // capture it.
        final String account = ed_user.getText().toString();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Password grant: the account is the username and the authCode extra is the
                    // password. auth_comp_expr selects the Alipay module, and mobileCode carries
                    // the SMS code typed into editAuthCode.
                    Response response = OkHttpUtils
                            .post()
                            .url(ServerNetAPI.BASE_URL_80 + "/caunion/oauth2/access_token" + "?realm=/tyrz/mobile&grant_type=password&" +
                                    "client_id=CLIENT_ID_PLACEHOLDER&client_secret=CLIENT_SECRET_PLACEHOLDER&username=" + encodeParam(account) + "&password=" + encodeParam(authCode)
                                    + "&scope=sn&auth_comp_expr=ac_alipay" + "&mobileCode=" + encodeParam(editAuthCode.getText().toString()))
                            .build().execute();
                    String responseBody = response.body().string();

                    JSONObject jsonObject = new JSONObject(responseBody);
                    // getString throws when the key is absent, so an error reply such as
                    // {"error":"invalid_grant"} lands in the JSONException branch and shows 绑定失败.
                    String access_token = jsonObject.getString("access_token");
                    String refresh_token = jsonObject.getString("refresh_token");

                    // This flow saves the tokens only to Sp, while the WeChat flow also saves them
                    // to OpenamStorage.
                    Sp.putString(Common.access_token, access_token);
                    Sp.putString(Common.refresh_token, refresh_token);

                    // Runs on this worker thread before the progress is dismissed and MainActivity
                    // opens.
                    getInfo(access_token);

                    getDisProgress();
                    toNewActivity();
                } catch (IOException e) {
                    e.printStackTrace();
                    getDisProgress();
                    // Failures are posted to mHandler as message 1 so the toast is shown on the
                    // main thread, not on this worker.
                    mHandler.sendMessage(mHandler.obtainMessage(1, "绑定失败"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    getDisProgress();
                    Message mmessage = new Message();
                    mmessage.what = 1;
                    mmessage.obj = "绑定失败";
                    mHandler.sendMessage(mmessage);
                }
            }
        }).start();
    }

    /**
     * String.valueOf turns null into "null" before encoding. For example, "a b&c" becomes
     * "a+b%26c". UTF-8 is a charset every Java runtime must support, so the declared IOException
     * is not raised for the encoding name.
     */
    private static String encodeParam(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * 跳转到主界面
     */
    private void toNewActivity(){
        // Starts MainActivity without finishing this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }


    /**
     * 检查安全令牌有效期自动刷新 ,绑定微信
     */
    private void checkAccessTokenToBindWXAccount() {
        // Same gate as the Alipay path: doNext ignores the error and relies only on
        // OpenamAPI.authed().
        RefreshTokenIfNeedHandle refreshTokenIfNeedHandle = new RefreshTokenIfNeedHandle();
        refreshTokenIfNeedHandle.refreshTokenIfNeed().onNext(new RefreshTokenIfNeedHandle.INext() {
            @Override
            public void doNext(ErrorResp error) {
                if (!OpenamAPI.authed()) {
                    getDisProgress();
                    Toast.makeText(mContext, "你的token过期了，请重新登录", Toast.LENGTH_SHORT).show();
                } else {
                    BindWXAccount();
                }
            }
        });
    }


    /**
     * 微信关联绑定真实账号
     */

    private void BindWXAccount() {
        final String username = ed_user.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = OkHttpUtils
                            .post()
                            .url(ServerNetAPI.BASE_URL_80 + "/caunion/oauth2/access_token" + "?realm=/tyrz/mobile&grant_type=password" +
                                    "&client_id=CLIENT_ID_PLACEHOLDER&client_secret=CLIENT_SECRET_PLACEHOLDER&username=" + encodeParam(username) + "&password=" + encodeParam(Sp.getString(Common.WEIXIN_CODE(OpenamStorage.readUnifyUserId())))
                                    + "&scope=sn&auth_comp_expr=ac_wechat" + "&mobileCode=" + encodeParam(editAuthCode.getText().toString()))
                            .build().execute();
                    String responseBody = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String access_token = jsonObject.getString("access_token");
                    String refresh_token = jsonObject.getString("refresh_token");
                    // Unlike the Alipay flow, the tokens go to OpenamStorage as well as to Sp.
                    OpenamStorage.saveAccessToken(access_token);
                    OpenamStorage.saveRefreshToken(refresh_token);

                    Sp.putString(Common.access_token, access_token);
                    Sp.putString(Common.refresh_token, refresh_token);

                    getInfo(access_token);

                    getDisProgress();
                    toNewActivity();
                } catch (IOException e) {
                    e.printStackTrace();
                    getDisProgress();
                    mHandler.sendMessage(mHandler.obtainMessage(1, "绑定异常！"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    getDisProgress();
                    Message mmessage = new Message();
                    mmessage.what = 1;
                    mmessage.obj = "绑定异常！";
                    mHandler.sendMessage(mmessage);
                }
            }
        }).start();
    }

    //短信计时器
    private void TimerDown() {
        // A new Timer is made on each call. Its task runs on the timer's own thread, so button
        // updates are posted to mHandler as message 6.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                index = index - 1;
                Log.d("F_FindPassword", "index:" + index);
                Message message = new Message();
                message.what = 6;
                message.obj = index;
                mHandler.sendMessage(message);

                // The timer is cancelled after 0 is posted. Starting from 30, the handler receives
                // 29 down to 0, and on 0 the button is enabled again.
                if (index == 0) {
                    timer.cancel();
                }
            }
        };
        // The first tick comes after 1000 ms, then one every 1000 ms, so the countdown lasts 30
        // seconds.
        timer.schedule(task, 1000, 1000);
    }
    //获取验证码
    public void sendSms() {
        // Only emptiness is checked; the account is not checked against any phone-number format.
        if (ed_user.getText().toString().equals("")){
            Toast.makeText(mContext,"请输入账号！",Toast.LENGTH_LONG).show();
        }else {
            // The request body is {"mobileNo": account}, built on the UI thread and read by the
            // worker.
            final JSONObject mjson = new JSONObject();
            try {
                mjson.put("mobileNo",ed_user.getText().toString());
                Log.i(TAG, "onClick: "+mjson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The reply is only logged. Whether the SMS request succeeds or fails has
                        // no effect on the countdown.
                        Response respose = OkHttpUtils
                                .postString()
                                .url(ServerNetAPI.RESTFUL_URL)
                                .content(mjson.toString())
                                .build().execute();
                        String resposes = respose.body().string();
                        Log.i(TAG, "run: "+resposes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i(TAG, "run: 请求失败！");

                    }
                }
            }).start();

            // The countdown starts at once, whatever the request outcome. The button stays
            // disabled until the handler sees 0.
            index=30;
            btnAuthCode.setEnabled(false);
            TimerDown();
        }
    }

    /**
     * Main-thread handler: what 1 shows obj as a long toast, and what 6 updates the SMS button
     * from the countdown value.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(BindAccNumActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Object object = msg.obj;

                    // obj is the Integer boxed by TimerDown, and the cast unboxes it.
                    if ((int) object == 0) {
                        btnAuthCode.setText("获取验证码");
                        btnAuthCode.setEnabled(true);
                    } else {
                        // For example, index 12 shows 获取验证码12.
                        btnAuthCode.setText("获取验证码"+object);
                    }
                    break;

            }
        }
    };
    /**
     * 友盟页面监测
     */
    @Override
    public void onResume() {
        // Marks the page start and session resume with the Umeng agent. onPause sends the matching
        // page end under the same page name.
        super.onResume();
        MobclickAgent.onPageStart("BindAccNumActitivy");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BindAccNumActitivy");
        MobclickAgent.onPause(this);
    }
    }
