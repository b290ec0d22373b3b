/*
 * Runs the login screen. Users can log in with a password or an SMS code against an OAuth2-style
 * token endpoint through OpenamAPI, or start Alipay or WeChat sign-in, and the result is routed by
 * the "loginSign" intent extra. Network calls run on worker threads and report back through
 * mHandler, whose message codes drive toasts, the 30-second SMS countdown and the Alipay
 * authorization result. A successful login stores the access and refresh tokens through both
 * OpenamStorage and Sp under Common keys before the screen is left. Eight quick taps on the icon
 * open ChangeBaseApi.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.ActivityList;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.unifysdk.dialog.CreateAuthCodeDialog;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.handle.AccessTokenRespHandle;
import com.g4b.shiminrenzheng.openam.model.AccessTokenRequestParam;
import com.g4b.shiminrenzheng.openam.model.AccessTokenResp;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.util.AuthResult;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.shiminrenzheng.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgIcon;  //图标，连续点击进入服务器地址设置
    private EditText editUser;  //编辑帐号
    private EditText editPassword;  //编辑密码
    private EditText editAuthCode;  //编辑验证码
    private Button btnLogin;    //登录按钮
    private Button btnAuthCode;    //获取验证码
    private Button btnLoginType;    //切换登录方式
    private TextView txtRegister;   //快速注册
    private TextView txtForgetPassword; //忘记密码?
    private ImageView imgAlipay; //支付宝登录
    private ImageView imgWechat; //微信登录
    private ImageView imgEye; //是否显示密码
    private LinearLayout ll_password;
    private LinearLayout ll_auth_code;
    private ImageButton btn_back;
    /**
     * Toggled by imgEye. False means editPassword masks its text with
     * PasswordTransformationMethod, which matches the starting state set in init().
     */
    private boolean isOpenPsw = false;  //是否默认打开密码
    /**
     * When true, the auth-code row is shown and login() sends the typed code with
     * "ac_dynamicpassword" instead of the salted password hash with "ac_unifyac".
     */
    private boolean isChangeLoginType = false;  //是否切换为验证码登录
    /**
     * Read once in init() from the intent. login() compares it with "baseLogin", "personalLogin",
     * "confirmLogin" and "bridge3appLogin"; for any other value a successful token response stores
     * the tokens but opens no screen.
     */
    private String loginSign; //登录标签 判断从哪里登录 做出不同的相应动作
    /**
     * Seconds left on the SMS countdown. It is set to 30 on the main thread before TimerDown(),
     * decremented on the timer thread, and passed to mHandler case 6 as the message object.
     */
    private int index;  //计时器秒数
    /**
     * Replaced on every TimerDown() call. Its own task cancels it once index reaches 0.
     */
    private Timer timer;    //计时器
    public static String TAG = "LoginActivity";
    /**
     * Every case calls toString() on msg.obj, so senders must set it. Each case shows a long toast
     * and calls getDisProgress(); case 1 also puts a data-error prefix before the text.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    getDisProgress();
                    Toast.makeText(LoginActivity.this, "获取数据错误" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    getDisProgress();
                    break;
                case 3:
                    Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    getDisProgress();
                    break;
            }
        }
    };

    String APP_ID = "YOUR_ALIPAY_APP_ID";

    /**
     * Tap timestamps for onDisplaySettingButton(). It stays null until the first icon tap and is
     * reset to null after a successful run of eight taps, so counting starts again.
     */
    long[] mHits = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init() must run after setContentView, because its findViewById lookups resolve against
        // the activity_login layout and would return null before it.
        super.onCreate(savedInstanceState);
        WXEntryActivity.regToWx(this);
        setContentView(getLayoutId());
        init();
    }

    @Override
    protected void init() {
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        editUser = (EditText) findViewById(R.id.editUser);
        editPassword = (EditText) findViewById(R.id.editPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        txtRegister = (TextView) findViewById(R.id.txtRegister);
        txtForgetPassword = (TextView) findViewById(R.id.txtForgetPassword);
        imgAlipay = (ImageView) findViewById(R.id.imgAlipay);
        imgWechat = (ImageView) findViewById(R.id.imgWechat);
        imgEye = (ImageView) findViewById(R.id.imgEye);
        btnAuthCode = (Button) findViewById(R.id.btnAuthCode);
        btnLoginType = (Button) findViewById(R.id.btnLoginType);
        ll_password = (LinearLayout) findViewById(R.id.ll_password);
        ll_auth_code = (LinearLayout) findViewById(R.id.ll_auth_code);
        editAuthCode = (EditText) findViewById(R.id.editAuthCode);
        btn_back = (ImageButton) findViewById(R.id.btn_back);

        // The screen starts in password mode, in step with isChangeLoginType being false;
        // btnLoginType swaps the two rows later.
        ll_password.setVisibility(View.VISIBLE);
        ll_auth_code.setVisibility(View.GONE);
        btn_back.setOnClickListener(this);
        imgEye.setOnClickListener(this);
        imgIcon.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        txtRegister.setOnClickListener(this);
        txtForgetPassword.setOnClickListener(this);
        imgAlipay.setOnClickListener(this);
        imgWechat.setOnClickListener(this);
        btnAuthCode.setOnClickListener(this);
        btnLoginType.setOnClickListener(this);
        imgEye.setImageResource(R.mipmap.login_conceal);
        editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());//默认密码不可见
        // Both the extras bundle and the "loginSign" value must be present. If either is missing,
        // this line or the equals() calls below throw a NullPointerException.
        loginSign = (String) getIntent().getExtras().get("loginSign");
        // Only the two in-app entry values call ActivityList.getInstance().lastActivity(). The
        // confirm and bridge branches are empty, so for those values init() does nothing more.
        if (loginSign.equals("baseLogin")) {
            ActivityList.getInstance().lastActivity();
        } else if (loginSign.equals("personalLogin")) {
            ActivityList.getInstance().lastActivity();
        } else if (loginSign.equals("confirmLogin")) {
        } else if (loginSign.equals("bridge3appLogin")) {
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                Intent intent3 = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent3);
                break;
            case R.id.txtForgetPassword:
                Intent intent = new Intent(mContext, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.btnAuthCode:
                // The phone number is checked before the dialog opens. An empty field or any text
                // failing isMobile() stops with a toast, so CreateAuthCodeDialog only receives an
                // 11-digit number starting with 1.
                if (editUser.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入手机号码！", Toast.LENGTH_LONG).show();
                } else if (!isMobile(editUser.getText().toString())) {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
                } else {
                    final CreateAuthCodeDialog createAuthCodeDialog = new CreateAuthCodeDialog(this,editUser.getText().toString());
                    createAuthCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    createAuthCodeDialog.show();
                    createAuthCodeDialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {
                        @Override
                        public void OnClickBtnConfirm(boolean isConfirm, String confirmMsg) {
                            // On confirmation the dialog closes and the 30-second countdown starts
                            // with btnAuthCode disabled, the same steps as mHandler case 8.
                            // Otherwise confirmMsg is shown and the button stays enabled for
                            // another try.
                            if (isConfirm){
                                createAuthCodeDialog.dismiss();
                                index = 30;
                                btnAuthCode.setEnabled(false);
                                TimerDown();
                            }else {
                                Toast.makeText(mContext, confirmMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
            case R.id.imgIcon:
                // ChangeBaseApi opens only when onDisplaySettingButton() sees eight taps within
                // two seconds. Any other tap only records a timestamp.
                if (onDisplaySettingButton()) {
                    Intent intent2 = new Intent(this, ChangeBaseApi.class);
                    startActivity(intent2);
                }
                break;
            case R.id.imgEye:
                // The icon swaps between login_conceal and login_open to match the new isOpenPsw
                // value. HideReturnsTransformationMethod shows the password as plain text.
                if (isOpenPsw) {
                    isOpenPsw = false;
                    imgEye.setImageResource(R.mipmap.login_conceal);
                    editPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isOpenPsw = true;
                    imgEye.setImageResource(R.mipmap.login_open);
                    editPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.btnLogin:
                Log.d("LoginActivity", "登录");
                login();
                // login() returns as soon as it has validated input and started the token request,
                // long before any response. This line therefore makes the button clickable again
                // at once, including after login()'s validation branches call setClickable(false).
                btnLogin.setClickable(true);
                break;
            case R.id.txtRegister:
                Intent intent4 = new Intent(this, RegisterActivity.class);
                intent4.putExtra("isBind", false);
                startActivity(intent4);
                break;
            case R.id.imgAlipay:
                // getJson() starts the Alipay chain: sign request, AuthTask, mHandler case 1, then
                // iszfbBindAccount().
                getJson();
                break;

            case R.id.imgWechat:
                // The toast is shown right after WXEntryActivity.loginWeixin returns, whatever
                // that call then leads to.
                WXEntryActivity.loginWeixin(this);
                Toast.makeText(LoginActivity.this, "点击微信登录", Toast.LENGTH_LONG).show();
                break;
            case R.id.btnLoginType:
                // Switching modes swaps which input row is visible and changes the account hint.
                // Text already typed in the hidden row is kept, and login() reads
                // isChangeLoginType to choose which credential to send.
                if (!isChangeLoginType) {
                    btnLoginType.setBackgroundResource(R.drawable.login_type1);
                    isChangeLoginType = true;
                    ll_password.setVisibility(View.GONE);
                    ll_auth_code.setVisibility(View.VISIBLE);
                    editUser.setHint("请输入手机号");
                } else {
                    btnLoginType.setBackgroundResource(R.drawable.login_type2);
                    isChangeLoginType = false;
                    ll_password.setVisibility(View.VISIBLE);
                    ll_auth_code.setVisibility(View.GONE);
                    editUser.setHint("请输入手机号/身份证号");
                }
                break;
        }
    }

    // 隐藏切换按钮
    public boolean onDisplaySettingButton() {
        //用于存放计数
        if (mHits == null) {
            // The eight slots hold the uptime of the last eight taps. Each call shifts them one
            // place left and writes the newest at the end, so mHits[0] holds the tap seven taps
            // before the current one.
            mHits = new long[8];
        }
        //将mHits的内容向左移一位
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //最后一位记录本次点击时间
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // Example: taps at uptime 10000, 10200, and so on up to 11400 leave mHits[0]=10000 on the
        // eighth tap; 11400-10000=1400, which is within 2000, so this returns true. If the first
        // of those eight had been at 9000, the gap of 2400 would exceed 2000 and the method would
        // return false.
        if (SystemClock.uptimeMillis() - mHits[0] <= (2 * 1000)) {
            // Clearing the array makes the next call allocate fresh zeros, so another full run of
            // eight taps is needed before the settings screen opens again.
            mHits = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getRepeatCount()==0 limits this to the first press of a held key. MainActivity is
        // started, and super.onKeyDown still runs the default back handling afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Log.d(TAG, "onKeyDown()");
            Intent intent1 = new Intent(this, MainActivity.class);
            startActivity(intent1);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so messages from Timer and worker threads are handled on that thread, where views and toasts
     * can be used. Codes: 1 Alipay result, 2/4/5 show msg.obj, 3 fixed failure text, 6 countdown
     * tick, 7 token bundle, 8 countdown start.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    Log.d(TAG, "msg.obj:" + msg.obj);
                    // msg.obj must be the Map that AuthTask.authV2 returned, as sent from
                    // getJson(). The cast is unchecked here.
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(LoginActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();//获取authCode
                        // The progress shown here is closed by getDisProgress in iszfbBindAccount
                        // or BindAccount, on both their success and error paths.
                        getInStanceProgress(mContext);
                        Log.d("LoginActivity", "登录");
                        iszfbBindAccount(authResult.getAuthCode());
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(LoginActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case 2: {
                    Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();

                    break;
                }
                case 3:
                    Toast.makeText(LoginActivity.this, "登录失败!", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    String obj = (String) msg.obj;
                    Toast.makeText(mContext, obj, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Object obj1 = msg.obj;
                    // Expects the Integer posted by TimerDown(). At 0 the label is reset and
                    // btnAuthCode is enabled again; for any other value the seconds left are
                    // appended, so 29 gives the label followed by "29".
                    if (((Integer) obj1) == 0) {
                        btnAuthCode.setText("获取验证码");
                        btnAuthCode.setEnabled(true);
                    } else {
                        btnAuthCode.setText("获取验证码" + obj1);
                    }
                    break;
                case 7:
                    // Expects a Bundle with "userName", "access_token" and "refresh_token". The
                    // user name is stored under a key built from the stored unify user id, the
                    // tokens go to OpenamStorage and Sp, then getInfo runs and MainActivity is
                    // started.
                    Bundle bundle = msg.getData();
                    String userName = bundle.getString("userName");
                    String access_token = bundle.getString("access_token");
                    String refresh_token = bundle.getString("refresh_token");
                    Log.d(TAG, "access_token received");
                    OpenamStorage.saveAccessToken(access_token);
                    OpenamStorage.saveRefreshToken(refresh_token);
                    Sp.putString(Common.mobile(OpenamStorage.readUnifyUserId()), userName);
                    Sp.putString(Common.access_token, access_token);
                    Sp.putString(Common.refresh_token, refresh_token);
                    getInfo(access_token);
                    getDisProgress();

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);

                    break;
                case 8:
                    // Same countdown start as the dialog's confirm path in onClick: 30 seconds
                    // with btnAuthCode disabled until case 6 receives 0.
                    index = 30;
                    btnAuthCode.setEnabled(false);
                    TimerDown();
                    break;
            }
        }
    };

    /**
     * Checks the number the same way as the btnAuthCode branch. It then posts mobileNo and
     * imgAuthCode as JSON to ServerNetAPI.RESTFUL_URL on a new thread and reports back through
     * mHandler.
     */
    public void sendSms(final String imgAuthCode) {
        if (editUser.getText().toString().equals("")) {
            Toast.makeText(LoginActivity.this, "请输入手机号码！", Toast.LENGTH_LONG).show();
        } else if (!isMobile(editUser.getText().toString())) {
            Toast.makeText(LoginActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
        } else {
            JSONObject mjson = new JSONObject();
            try {
                mjson.put("mobileNo", editUser.getText().toString());
                mjson.put("validateCode", imgAuthCode);
                Log.i(TAG, "onClick: " + mjson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response respose = OkHttpUtils
                                .postString()
                                .url(ServerNetAPI.RESTFUL_URL)
                                .content(mjson.toString())
                                .build()
                                .execute();
                        String resposes = respose.body().string();
                        JSONObject jsonObject = new JSONObject(resposes);
                        // Both fields are read with casts to String, so the response must carry
                        // them as JSON strings. A missing key raises a JSONException, which the
                        // catch below handles.
                        String resultCode = (String) jsonObject.get("resultCode");
                        String resultmsg = (String) jsonObject.get("msg");
                        Log.i(TAG, "run: " + resposes);
                        // resultCode "1" starts the countdown through case 8, while "0" and "-103"
                        // show the server message through case 5. Any other code sends no message
                        // and leaves the UI unchanged.
                        if (resultCode.equals("0")) {
                            Message msg = new Message();
                            msg.obj = resultmsg;
                            msg.what = 5;
                            mHandler.sendMessage(msg);
                        } else if (resultCode.equals("1")) {
                            Message msg = new Message();
                            msg.what = 8;
                            mHandler.sendMessage(msg);
                        } else if (resultCode.equals("-103")) {
                            Message msg = new Message();
                            msg.obj = resultmsg;
                            msg.what = 5;
                            mHandler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.obj = "请求失败！";
                        msg.what = 5;
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.obj = "解析数据出错，返回数据有问题！";
                        msg.what = 5;
                        mHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    //定义计时器方法
    private void TimerDown() {

        // Each call creates a new Timer. Its task first runs after 1000 ms and then every 1000 ms
        // on the timer's own thread, posting the decremented index to mHandler as case 6; starting
        // from 30, that gives 29, 28 and so on down to 0 over 30 seconds.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                index = index - 1;
                Log.d("F_FindPassword", "index:" + index);
                Message message = new Message();
                message.what = 6;
                message.obj = index;
                mHandler.sendMessage(message);
                // Cancelling from inside the task makes the 0 tick the last one this timer posts.
                if (index == 0) {
                    timer.cancel();
                }
            }
        }, 1000, 1000);

    }

    /**
     * 判断是否是手机号码
     */

    public static boolean isMobile(String number) {
        // matches() must cover the whole string. "13812345678" passes; "12812345678" fails on the
        // second digit, and a 12-digit number fails on length.
        String num = "[1][3-9]\\d{9}";//"[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // Both null and "" return false before matches() is called, so a null argument never
        // reaches String.matches.
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            //matches():字符串是否在给定的正则表达式匹配
            return number.matches(num);
        }
    }

    /**
     * Builds an AccessTokenRequestParam and passes it to OpenamAPI.accessToken; the callback
     * stores the tokens and routes by loginSign. Input is checked in order: empty account first,
     * then a password of 6 to 20 characters or a non-empty auth code.
     */
    private void login() {
        final String loginname = editUser.getText().toString();
        final String loginpass = editPassword.getText().toString();
        final String loginauth = editAuthCode.getText().toString();
        //获取当前系统时间戳
        Date date = new Date(new Date().getTime());
        // The password is hashed as MD5(MD5(password) + timestamp). The same millisecond value is
        // sent through setTimestamp, which ties the hash to this request; if getTime() returned
        // 1000, the outer hash would be taken over the inner digest followed by "1000".
        String loginpasmd5 = MD5Util.string2MD5(MD5Util.string2MD5(loginpass) + date.getTime());
        if (loginname.equals("")) {
            btnLogin.setClickable(false);
            Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_LONG).show();
        } else if ((loginpass.length() <= 20 && loginpass.length() >= 6) || !loginauth.equals("")) {
            getInStanceProgress(mContext);
            JSONObject mjson = new JSONObject();
            try {
                mjson.put("username", loginname);
                mjson.put("password", loginpass);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AccessTokenRequestParam param = new AccessTokenRequestParam();
            param.setRealm("/tyrz/mobile");
            param.setUsername(loginname);
            param.setTimestamp(String.valueOf(date.getTime()));
            param.setScope("sn");
            // Password mode sends the salted hash with "ac_unifyac", and SMS mode sends the raw
            // code with "ac_dynamicpassword". Realm, scope, grant type and timestamp are the same
            // in both modes.
            if (!isChangeLoginType) {
                param.setPassword(loginpasmd5);
                param.setAuthCompExpr("ac_unifyac");
            } else {
                param.setPassword(loginauth);
                param.setAuthCompExpr("ac_dynamicpassword");
            }
            param.setGrantType("password");
            OpenamAPI.getInstance().accessToken(mContext, param, new AccessTokenRespHandle() {
                @Override
                public void onSucc(AccessTokenResp accessTokenResp) {
                    final String access_token = accessTokenResp.getAccessToken();
                    final String refresh_token = accessTokenResp.getRefreshToken();
                    // The tokens are stored before routing, so getInfo, getUserInfo and later
                    // screens can read them.
                    if (access_token != null) {
                        OpenamStorage.saveAccessToken(access_token);
                        OpenamStorage.saveRefreshToken(refresh_token);
                        Sp.putString(Common.access_token, access_token);
                        Sp.putString(Common.refresh_token, refresh_token);
                        Log.i(TAG, "登陆获取token");
                        getDisProgress();
                        // baseLogin and personalLogin call getInfo and open MainActivity.
                        // confirmLogin and bridge3appLogin instead return to the caller with
                        // result code 11 once getUserInfo succeeds.
                        if (loginSign.equals("baseLogin")) {
                            getInfo(access_token);

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (loginSign.equals("personalLogin")) {
                            getInfo(access_token);
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else if (loginSign.equals("confirmLogin")) {
                            getUserInfo(access_token, new UserInfoComplateHandler() {
                                @Override
                                public void success() {
                                    setResult(11);
                                    finish();
                                }

                                @Override
                                public void faild() {
                                    Toast.makeText(LoginActivity.this, "获取用户用户信息失败，请重新登录！", Toast.LENGTH_SHORT).show();
                                    // When fetching user info fails, the stored tokens, the user
                                    // id and the related Sp entries are blanked, and the activity
                                    // finishes without setting a result.
                                    OpenamStorage.saveAccessToken("");
                                    OpenamStorage.saveRefreshToken("");
                                    OpenamStorage.saveUnifyUserId("");
                                    Sp.putString(Common.access_token, "");
                                    Sp.putString(Common.refresh_token, "");
                                    Sp.putString(Common.baseunifyUserId(OpenamStorage.readUnifyUserId()), "");
                                    Sp.putString(Common.mobile(OpenamStorage.readUnifyUserId()), "");
                                    finish();
                                }
                            });
                        } else if (loginSign.equals("bridge3appLogin")) {
                            getUserInfo(access_token, new UserInfoComplateHandler() {
                                @Override
                                public void success() {
                                    setResult(11);
                                    finish();
                                }

                                @Override
                                public void faild() {
                                    Toast.makeText(LoginActivity.this, "获取用户用户信息失败，请重新登录！", Toast.LENGTH_SHORT).show();
                                    OpenamStorage.saveAccessToken("");
                                    OpenamStorage.saveRefreshToken("");
                                    OpenamStorage.saveUnifyUserId("");
                                    Sp.putString(Common.access_token, "");
                                    Sp.putString(Common.refresh_token, "");
                                    Sp.putString(Common.baseunifyUserId(OpenamStorage.readUnifyUserId()), "");
                                    Sp.putString(Common.mobile(OpenamStorage.readUnifyUserId()), "");
                                    finish();
                                }
                            });
                        }
                    }
                }

                // Any error response only closes the progress and shows a generic failure toast;
                // nothing from ErrorResp is shown.
                @Override
                public void onError(ErrorResp errorResp) {
                    getDisProgress();
                    Toast.makeText(LoginActivity.this, "登录失败!", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            btnLogin.setClickable(false);
            Toast.makeText(LoginActivity.this, "密码必须为6-20位数字或英文", Toast.LENGTH_LONG).show();
        }
    }


    private void appliyphoneNumCert() {
        new Thread(new Runnable() {
            @Override
            public void run() {


            }
        }).start();
    }

    /**
     * Written by the sign-request thread in getJson() and read by the AuthTask thread. The write
     * happens before authThread.start(), which makes it visible to that thread.
     */
    String sign;

    private void getJson() {
        //获取签名后发起支付宝授权
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(LoginActivity.this);
                Map<String, String> result = authTask.authV2(sign, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // Asks the server for an Alipay auth signature for authComp "ac_alipay". The request runs
        // on a worker thread because OkHttpUtils execute() is synchronous.
        JSONObject mjson = new JSONObject();
        try {
            mjson.put("authComp", "ac_alipay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response respose = OkHttpUtils
                            .postString()
                            .url(ServerNetAPI.BASE_URL + "/cau/rest/mobile/getSignOfAuthComp")
                            .content(mjson.toString())
                            .build()
                            .execute();
                    Log.d(TAG, ServerNetAPI.BASE_URL + mjson.toString());

                    String resposes = respose.body().string();
                    Log.d(TAG, resposes);

                    JSONObject jsonObject = new JSONObject(resposes);
                    // Only resultCode "1" goes on to AuthTask. Any other code, a network error or
                    // bad JSON ends with just a stack trace and no message to the user.
                    if (jsonObject.getString("resultCode").equals("1")) {
                        sign = jsonObject.getString("sign");
                        Thread authThread = new Thread(authRunnable);
                        authThread.start();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * 验证该支付宝授权是否已绑定统一账号
     */
    public void iszfbBindAccount(final String authCode) {
        // Asks the server whether this Alipay authCode is already bound to a unify account. An
        // "isBound" of "0" opens BindAccNumActivity with the code and type "zhifubao"; any other
        // value logs in through BindAccount with the returned unifyUserAcc.
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("authCode", authCode);
            mJsonObject.put("authComp", "ac_alipay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = OkHttpUtils
                            .postString()
                            .url(ServerNetAPI.BASE_URL + "/cau/rest/mobile/isBoundUnifyAccount")
                            .content(mJsonObject.toString())
                            .build()
                            .execute();
                    String responseBody = response.body().string();
                    Log.d(TAG, responseBody);
                    JSONObject object = new JSONObject(responseBody);
                    if (object.getString("isBound").equals("0")) {  //未绑定
                        getDisProgress();
                        Intent intent = new Intent(LoginActivity.this, BindAccNumActivity.class);
                        intent.putExtra("authCode", authCode);
                        intent.putExtra("type", "zhifubao");
                        startActivity(intent);
                        finish();
                    } else { //已绑定
                        String unifyUserAcc = object.getString("unifyUserAcc");
                        BindAccount(unifyUserAcc, authCode);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    getDisProgress();
                    // obtainMessage(4, text) delivers the text to mHandler case 4, which shows it
                    // as a short toast.
                    mHandler.obtainMessage(4, "查询支付宝绑定账号,网络超时！！！").sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                    getDisProgress();
                    mHandler.obtainMessage(4, "解析支付宝绑定账号数据异常，").sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Trades the Alipay authCode for tokens by sending it as the password in a password-grant
     * request with auth_comp_expr ac_alipay for the bound unifyUserAcc. On success the tokens are
     * stored as in login(), and MainActivity replaces this screen.
     */
    private void BindAccount(final String unifyUserAcc, final String authCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = OkHttpUtils
                            .post()
                            .url(ServerNetAPI.BASE_URL_80 + "/caunion/oauth2/access_token?realm=/tyrz/mobile&grant_type=password&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&username=" + unifyUserAcc + "&password=" + authCode + "&scope=sn&auth_comp_expr=ac_alipay")
                            .build()
                            .execute();
                    Log.d(TAG, ServerNetAPI.BASE_URL_80 + "realm=/mobile&grant_type=password&username=" + unifyUserAcc + "&scope=sn&auth_comp_expr=ac_alipay");
                    String responseBody = response.body().string();
                    JSONObject object = new JSONObject(responseBody);
                    // getString throws a JSONException when either token is missing, which leads
                    // to the case 4 parsing toast below.
                    String access_token = object.getString("access_token");
                    String refresh_token = object.getString("refresh_token");
                    OpenamStorage.saveAccessToken(access_token);
                    OpenamStorage.saveRefreshToken(refresh_token);
                    Sp.putString(Common.access_token, access_token);
                    Sp.putString(Common.refresh_token, refresh_token);
                    getInfo(access_token);


                    getDisProgress();
                    Intent intent1 = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent1);
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    getDisProgress();
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = "调用绑定接口去拿token,网络超时！！！";
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = "解析调用绑定接口去拿token数据异常，";
                    mHandler.sendMessage(msg);
                    getDisProgress();
                }
            }
        }).start();
    }

    // 友盟
    @Override
    public void onResume() {
        // MobclickAgent page and session tracking. onPageStart here and onPageEnd in onPause use
        // the same "LoginActivity" name and must stay paired.
        super.onResume();
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(LoginActivity.this);
    }

    /**
     * Mirrors onResume: the page is ended before the session pauses, both after super.onPause().
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(LoginActivity.this);
    }

}
