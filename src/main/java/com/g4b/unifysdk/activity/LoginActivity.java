/*
 * Shows a login screen that checks the typed account and password, hashes the password with a
 * timestamp and exchanges it for an access token through UnifyApi. On success the tokens are saved
 * in OpenamStorage, and a second UnifyApi call fetches the user profile. That profile is flattened
 * into a string map and passed to the static LoginHandle before the activity finishes, while a
 * token failure reports an error to the same handle. Register and forgot-password links delegate
 * to G4BUnifyCore, and an eye icon toggles password visibility. A Timer-driven countdown posts
 * ticks to a main-thread Handler that relabels the auth-code button.
 */
package com.g4b.unifysdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.R;
import com.g4b.shiminrenzheng.base.ActivityList;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.unifysdk.unify.UnifyApi;
import com.g4b.unifysdk.unify.caumodel.ErrorResp;
import com.g4b.unifysdk.unify.caumodel.RegsterResp;
import com.g4b.unifysdk.unify.handle.ChangePasswordHandle;
import com.g4b.unifysdk.unify.handle.RegisterHandler;
import com.g4b.unifysdk.unify.openamhandle.AccessTokenRespHandle;
import com.g4b.unifysdk.unify.openamhandle.GetInfoRespHandle;
import com.g4b.unifysdk.unify.openamhandle.LoginHandle;
import com.g4b.unifysdk.unify.openammodel.AccessTokenRequestParam;
import com.g4b.unifysdk.unify.openammodel.AccessTokenResp;
import com.g4b.unifysdk.unify.openammodel.GetInfoRequestParam;
import com.g4b.unifysdk.unify.openammodel.GetInfoResp;
import com.g4b.shiminrenzheng.util.MD5Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    //登录界面
    public static String TAG = "LoginActivity";

    private ImageView mImgIcon;
    private EditText mEditUser;
    private EditText mEditPassword;
    private Button mBtnLogin;
    private TextView mTxtRegister;
    private TextView mTxtForgetPassword;
    private ImageView mImgAlipay;
    private ImageView mImgWechat;
    private ImageView mImgEye;

    /**
     * Tracks whether the password is shown in plain text; it must stay in step with the eye icon
     * and the transformation method set in init and onClick.
     */
    private boolean isOpenPsw = false;

    /**
     * Hold the last values submitted from the login button; they are read before the empty checks,
     * so they may hold empty strings.
     */
    public String mUerName;
    public String mPassWord;

    /**
     * Selects the credential openAmLogin sends: false sends the password, true sends the auth code
     * as the password with the dynamic-password expression.
     */
    private boolean isChangeLoginType=false;

    private Button mBtnAuthCode;

    private LinearLayout mll_password;
    private LinearLayout mll_auth_code;

    private EditText editAuthCode;
    /**
     * Static callback that receives the outcome from loginResult; it must be assigned before a
     * login completes, and every instance of this activity shares it.
     */
    public static LoginHandle handle;

    public UnifyApi unifyApi = UnifyApi.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        ActivityList.getInstance().lastActivity();

        mImgIcon = (ImageView) findViewById(R.id.imgIcon);
        mEditUser = (EditText) findViewById(R.id.editUser);
        mEditPassword = (EditText) findViewById(R.id.editPassword);
        mBtnLogin = (Button) findViewById(R.id.btnLogin);
        mTxtRegister = (TextView) findViewById(R.id.txtRegister);
        mTxtForgetPassword = (TextView) findViewById(R.id.txtForgetPassword);
        mImgAlipay = (ImageView) findViewById(R.id.imgAlipay);
        mImgWechat = (ImageView) findViewById(R.id.imgWechat);
        mImgEye = (ImageView) findViewById(R.id.imgEye);
        mBtnAuthCode = (Button) findViewById(R.id.btnAuthCode);
        mll_password = (LinearLayout) findViewById(R.id.ll_password);
        mll_auth_code = (LinearLayout) findViewById(R.id.ll_auth_code);
        editAuthCode = (EditText) findViewById(R.id.editAuthCode);
        // Start in password mode with the auth-code row hidden.
        mll_password.setVisibility(View.VISIBLE);
        mll_auth_code.setVisibility(View.GONE);

        mImgEye.setOnClickListener(this);
        mImgIcon.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTxtRegister.setOnClickListener(this);
        mTxtForgetPassword.setOnClickListener(this);
        mImgAlipay.setOnClickListener(this);
        mImgWechat.setOnClickListener(this);
        mBtnAuthCode.setOnClickListener(this);

        // Begin concealed, so the icon, the transformation method and isOpenPsw being false all
        // agree.
        mImgEye.setImageResource(R.mipmap.login_conceal);
        mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Watches the user field so that a mail suffix can be appended after an "@" is typed.
        mEditUser.addTextChangedListener(mEditUserwatcher);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnLogin) {
                //登录
                Log.d("LoginActivity", "登录");

                // Both checks run in every mode, so a password must be typed even when
                // isChangeLoginType is true and the auth code is what openAmLogin sends; the auth
                // code itself is not checked.
                mUerName = mEditUser.getText().toString();
                mPassWord = mEditPassword.getText().toString();
                String loginAuth=editAuthCode.getText().toString();
                if (TextUtils.isEmpty(mUerName)) {
                    Toast.makeText(this, "请输入账号！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mPassWord)) {
                    Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
                    return;
                }

                openAmLogin(mUerName, mPassWord,loginAuth);

        } else if (i == R.id.txtRegister) {
                //注册
                G4BUnifyCore.register(new RegisterHandler() {
                    // Registration results only show a toast; nothing else on this screen changes.
                    @Override
                    public void Error(ErrorResp errorResp) {
                        Toast.makeText(LoginActivity.this,"注册失败！",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void Success(RegsterResp regsterResp) {
                        Toast.makeText(LoginActivity.this,"注册成功！",Toast.LENGTH_SHORT).show();
                    }
                });

        } else if (i == R.id.txtForgetPassword) {

                //手机号修改
              G4BUnifyCore.ForgetPassword(this, new ChangePasswordHandle() {
                  // Both outcomes only show a toast, and the result string is not used.
                  @Override
                  public void Error(com.g4b.unifysdk.model.Error error) {
                      Toast.makeText(LoginActivity.this, "修改手机号码失败！", Toast.LENGTH_SHORT).show();
                  }

                  @Override
                  public void Success(String result) {
                      Toast.makeText(LoginActivity.this, "修改手机号码成功！", Toast.LENGTH_SHORT).show();
                  }

              });

        } else if (i == R.id.imgEye) {

                // Flip the flag and keep the icon and transformation in step;
                // HideReturnsTransformationMethod shows the password as plain text.
                if (isOpenPsw) {
                    isOpenPsw = false;
                    mImgEye.setImageResource(R.mipmap.login_conceal);
                    mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isOpenPsw = true;
                    mImgEye.setImageResource(R.mipmap.login_open);
                    mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

        }
    }

    /**
     * Runs its tasks on a background thread, so each tick reaches the views through mHandler.
     */
    private Timer timer;

    /**
     * Seconds remaining; TimerDown counts down from whatever value this holds when it starts.
     */
    private int index;
    /**
     * Decrements index once per second after a one-second delay and posts each new value as
     * message 6; starting from 60, the first tick posts 59 and the sixtieth posts 0, at which
     * point the timer cancels itself.
     */
    private void TimerDown() {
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

                if (index == 0) {
                    timer.cancel();
                }

            }
        }, 1000, 1000);
    }
    
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            switch (msg.what) {
                case 6:

                    Object obj = msg.obj;
                    // A tick of 0 restores the label and re-enables the button; any other value
                    // appends the seconds, so 59 gives the label followed by 59.
                    if ((int)obj == 0) {
                        mBtnAuthCode.setText("获取验证码");
                        mBtnAuthCode.setEnabled(true);
                    } else {
                        mBtnAuthCode.setText("获取验证码" + obj);
                    }

                    break;
            }

        }
    };



    TextWatcher mEditUserwatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
            Log.i( "onTextChanged", s.toString() );
            // count is the number of characters just inserted, so typing "abc@" turns into "abc@"
            // plus the suffix. Deleting back to "abc@" has count 0 and leaves the text alone. The
            // setText call fires this watcher again, and that call does not match because the text
            // no longer ends with "@".
            if ( s.toString().endsWith( "@" )&&count!=0 ) {
                mEditUser.setText(s+"gzemail.cn");
            }
        }           @Override
        public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            Log.i( "beforeTextChanged", s.toString() );
        }           @Override
        public void afterTextChanged(Editable s) {
            Log.i( "afterTextChanged", s.toString() );

        }
    };

    /**
     * Builds the token request for the current mode and, on success, chains the profile lookup;
     * both calls report back through anonymous handlers.
     */
    private void openAmLogin(String username,String pwd,String loginauth){
        // Read once, because the same millisecond value goes into the hash and into the request
        // timestamp.
        long timestap = new Date().getTime();
        String pwdMd5 = MD5Util.string2MD5(pwd);
        // Double MD5 over text: with timestamp 123 the password becomes MD5(MD5(pwd) + "123").
        pwdMd5 = MD5Util.string2MD5(pwdMd5 + timestap);

        AccessTokenRequestParam param = new AccessTokenRequestParam();
        param.setRealm("/tyrz/mobile");// 设置域名
        param.setUsername(username);// 设置用户名（手机号、身份证号）
        param.setTimestamp(String.valueOf(timestap));
            param.setScope("sn");
        // Default mode sends the salted hash with ac_unifyac; usernames ending in the watcher's
        // mail suffix send the plain password with ac_gzEmail instead.
        if(!isChangeLoginType){
            param.setPassword(pwdMd5);//设置密码加时间戳MD5加密
            param.setAuthCompExpr("ac_unifyac");
            if(username.endsWith("@gzemail.cn"))
            {
                param.setPassword(pwd);
                param.setAuthCompExpr("ac_gzEmail");
            }

        }else{
            param.setPassword(loginauth);//设置验证码
            param.setAuthCompExpr("ac_dynamicpassword");
        }
        param.setGrantType("password");

        unifyApi.accessToken(getApplicationContext(), param, new AccessTokenRespHandle() {
            @Override
            public void onSucc(AccessTokenResp accessTokenResp) {

                // 获取到AccessToken
                OpenamStorage.saveAccessToken(accessTokenResp.getAccessToken());
                // Both tokens are stored before the profile request is issued.
                OpenamStorage.saveRefreshToken(accessTokenResp.getRefreshToken());

                GetInfoRequestParam param = new GetInfoRequestParam();
                unifyApi.getInfo(getApplicationContext(), param, new GetInfoRespHandle() {
                    @Override
                    public void onSucc(GetInfoResp getInfoResp) {
                        // Only userType "1" takes the personal branch; any other type takes the
                        // transactor branch.
                        HashMap<String, String> userInfo=new HashMap<String, String>();
                        if(getInfoResp.getUserType().equals("1")){
                            userInfo.put("uid", getInfoResp.getUnifyUserId());//用户唯一标识符
                            userInfo.put("ident_cert_no", getInfoResp.getIdentCertNo());//用户身份证号码
                            userInfo.put("user_real_name", getInfoResp.getUserRealName());//用户真实姓名
                            userInfo.put("mobile", getInfoResp.getMobile());//用户使用手机号码
                            userInfo.put("ident_cert_type", getInfoResp.getIdentCertType());//认证类型
                            // user_level: 1：实名未实人 2：实名已实人 3：未实名
                            String realNameVerified=getInfoResp.getRealNameVerified();//用户是否实名标志 0:未实名 1：已实名
                            String realManVerified=getInfoResp.getRealManVerified();//用户是否实人认证标志 0:未实人 1：已实人
                            // Worked cases: name flag 1 with person flag 1 gives level 2, name
                            // flag 1 with any other person flag gives level 1, and any other name
                            // flag gives level 3 whatever the person flag is.
                            if(realNameVerified.equals("1")){
                                if(realManVerified.equals("1")){
                                    userInfo.put("user_level", "2");
                                }else {
                                    userInfo.put("user_level", "1");
                                }
                            }else{
                                userInfo.put("user_level", "3");
                            }
                            userInfo.put("user_state", getInfoResp.getUserStatus());

                        }else{
                            userInfo.put("ident_cert_no", getInfoResp.getIdentCertNo());//经办人身份证号码
                            userInfo.put("user_real_name", getInfoResp.getUserRealName());//用户真实姓名
                            userInfo.put("ident_cert_type", getInfoResp.getIdentCertType());//认证类型
                            // This put replaces the user_real_name stored above, so the map ends
                            // up holding the transactor's name.
                            userInfo.put("user_real_name", getInfoResp.getTransactorName());//经办人真实姓名
                            userInfo.put("mobile", getInfoResp.getTranMobile());//经办人手机号码
                        }
                        // Success is reported only after the map is built; a profile error below
                        // shows a toast without calling loginResult.
                        loginResult(true,userInfo);
                        finish();

                    }

                    @Override
                    public void onError(com.g4b.unifysdk.unify.openammodel.ErrorResp errorResp) {
                        Toast.makeText(LoginActivity.this, errorResp.GetErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onError(com.g4b.unifysdk.unify.openammodel.ErrorResp errorResp) {

                Toast.makeText(LoginActivity.this, errorResp.GetErrorMessage(), Toast.LENGTH_LONG).show();
                // A failed token request reports failure with a null map.
                loginResult(false,null);
            }
        });

    }

    /**
     * Forwards the outcome to the static handle; a failure always carries an Error whose
     * description is the login-failed text.
     */
    public void loginResult(boolean isLoginSuccess,HashMap userInfo){
        if(isLoginSuccess){
            handle.Success(userInfo);
        }else{
            com.g4b.unifysdk.model.Error error=new com.g4b.unifysdk.model.Error();
            error.setDescription("登录失败！");
            handle.Error(error);
        }
    }
}
