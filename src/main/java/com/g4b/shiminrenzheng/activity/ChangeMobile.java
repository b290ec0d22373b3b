/*
 * Lets a signed-in user move the account to a new mobile number. Sending a verification code first
 * refreshes the token if needed, then shows a dialog that sends the SMS, then locks the code
 * button for a 30-second countdown. Confirming validates every field locally, then builds a JSON
 * body with the old number, a timestamped double-MD5 password hash, the new number and the code.
 * It posts that body with the stored bearer token through Async. On result code "1" it saves the
 * new number locally and closes.
 */
package com.g4b.shiminrenzheng.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.unifysdk.dialog.CreateAuthCodeDialog;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.handle.RefreshTokenIfNeedHandle;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.util.Async;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.Sp;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobile extends BaseActivity implements View.OnClickListener{

    // 返回按钮
    private ImageButton btn_back;

    // 原手机号码
    private EditText editPhoneNum;

    //登陆密码
    private EditText editNewPsw;

    // 新手机号码
    private EditText editNewPhoneNum;

    // 确认修改按钮
    private Button btnConfirm;

    // 验证码
    private EditText editAuthCode;

    // 获取验证码
    private Button btnAuthCode;

    @Override
    protected void init() {
        // init depends on setContentView having already run in onCreate; otherwise these lookups
        // return null.
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        editPhoneNum = (EditText) findViewById(R.id.editPhoneNum);
        editNewPsw = (EditText) findViewById(R.id.editNewPsw);
        editNewPhoneNum = (EditText) findViewById(R.id.editNewPhoneNum);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        editAuthCode = (EditText) findViewById(R.id.editAuthCode);
        btnAuthCode = (Button) findViewById(R.id.btnAuthCode);

        btn_back.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnAuthCode.setOnClickListener(this);

        //editNewPsw显示小圆点密码，默认为隐藏密码
        editNewPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_mobile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btnAuthCode:
                // Only the new number is checked before requesting a code, because the SMS goes to
                // the new number.
                if (editNewPhoneNum.getText().toString().equals("")) {
                    //如果手机号码为空,提示请输入手机号码
                    Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_LONG).show();
                } else if (!isMobile(editNewPhoneNum.getText().toString())) {
                    //如果手机号码不合规,提示请输入正确的手机号码
                    Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
                } else {
                    checkTokenToSendSms();
                }
                break;
            case R.id.btnConfirm:
                String phoneNum = editPhoneNum.getText().toString();
                String password = editNewPsw.getText().toString();
                String phoneNum2 = editNewPhoneNum.getText().toString();
                String anthCode = editAuthCode.getText().toString();

                // Checks run in order and only the first failure is shown; the format check on
                // both numbers comes after all emptiness checks, and the code is checked last.
                if (phoneNum.equals("")){
                    //如果手机号码为空,提示请输入手机号码
                    Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
                } else if (password.equals("")){
                    //如果密码为空，提示请输入密码
                    Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (phoneNum2.equals("")){
                    //如果新手机号码为空，提示请输入新手机号码
                    Toast.makeText(mContext, "请输入新手机号码", Toast.LENGTH_SHORT).show();
                } else if (!isMobile(phoneNum) || !isMobile(phoneNum2)){
                    //如果手机号码和新手机号码不合规，提示请输入正确的手机号码
                    Toast.makeText(mContext, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                } else if (anthCode.equals("")){
                    //如果验证码为空，提示请输入验证码
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    changeMobile(phoneNum, password, phoneNum2, anthCode);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 发送验证码前的准备
     */
    private void checkTokenToSendSms(){
        RefreshTokenIfNeedHandle refreshTokenIfNeedHandle = new RefreshTokenIfNeedHandle();
        // Token validity is checked after the optional refresh. The ErrorResp passed in is not
        // read; only OpenamAPI.authed() decides whether to continue.
        refreshTokenIfNeedHandle.refreshTokenIfNeed().onNext(new RefreshTokenIfNeedHandle.INext() {
            @Override
            public void doNext(ErrorResp errorResp) {
                if (OpenamAPI.authed()) {//处于登陆状态

                    //1，创建CreateAuthCodeDialog,上下文参数为ChangeMobile.this。
                    final CreateAuthCodeDialog createAuthCodeDialog = new CreateAuthCodeDialog(ChangeMobile.this, editNewPhoneNum.getText().toString());
                    //2，设置自定义Dialog
                    createAuthCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    //3，显示自定义Dialog
                    createAuthCodeDialog.show();
                    //4，设置自定义Dialog的点击监听
                    createAuthCodeDialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {
                        @Override
                        public void OnClickBtnConfirm(boolean result, String errMessage) {
                            // The countdown starts only after the dialog reports success; on
                            // failure the dialog stays open and shows its error message.
                            if (result) {
                                createAuthCodeDialog.dismiss();
                                btnAuthCode.setEnabled(false);
                                showTime();
                            } else {
                                Toast.makeText(mContext, errMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {//未处于登陆状态
                    Toast.makeText(mContext, "你的token过期了，请重新登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 点击获取验证码之后显示延迟
     */
    public void showTime(){
        // Runs for 30000 ms, ticking every 1000 ms. The label uses integer division, so 12500 ms
        // remaining shows 12. The button is enabled again only in onFinish.
        CountDownTimer countDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                btnAuthCode.setEnabled(false);
                btnAuthCode.setText("已发送(" + l / 1000 + ")");
            }

            @Override
            public void onFinish() {
                btnAuthCode.setEnabled(true);
                btnAuthCode.setText("获取验证码");
            }
        };
        countDownTimer.start();
    }


    private void changeMobile(String phoneNum, String password, String phoneNum2, String anthCode){
        // 时间戳
        final Date mDate = new Date();
        // The same millisecond value is used both inside the hash and as the timestamp field, so
        // the two always agree.
        final long mTimestamp = mDate.getTime();
        // 密码先进行一次md5加密，在时间戳拼接后在进行一次md5加密
        final String mPasswordOfMd5 = MD5Util.string2MD5(MD5Util.string2MD5(password) + mDate.getTime());

        // 得到json格式
        final JSONObject mJson = new JSONObject();
        try {
            mJson.put("mobile", phoneNum);                 //手机号
            mJson.put("password", mPasswordOfMd5);         //密码
            mJson.put("timestamp", String.valueOf(mTimestamp));  //时间戳
            mJson.put("newMobile", phoneNum2);             //新手机号
            mJson.put("mobileVerCode", anthCode);          //验证码
        } catch (JSONException e) {
            // A failed put is only logged, so the request can still be sent with a partial body.
            e.printStackTrace();
        }

        //异步操作
        Async<ChangeMobile> async = new Async<ChangeMobile>(this);
        // The blocking execute() call runs in the progress step, and its map is handed to the
        // completed step.
        async.onProgressing(new Async.Progress<ChangeMobile, HashMap<String, String>>() {
            @Override
            public HashMap<String, String> doProgress(ChangeMobile weakSelf) {
                HashMap<String, String> resultMap = null;
                try {
                    Response response = OkHttpUtils
                            .postString()
                            .url(ServerNetAPI.CHANGE_MOBILE)
                            .addHeader("Authorization", "Bearer " + OpenamStorage.readAccssToken())
                            .content(mJson.toString())
                            .build()
                            .execute();
                    // Both resultCode and msg must be present. getString throws JSONException on a
                    // missing key, which leaves resultMap null.
                    String result = response.body().string();
                    Log.d("ChangeMobile", result);
                    JSONObject jsonObject = new JSONObject(result);
                    String resultCode = jsonObject.getString("resultCode");
                    String msg = jsonObject.getString("msg");
                    resultMap = new HashMap<String, String>();
                    resultMap.put("resultCode", resultCode);
                    resultMap.put("msg", msg);
                } catch (IOException e){
                    e.printStackTrace();
                } catch (JSONException e){
                    e.printStackTrace();
                }
                return resultMap;
            }
        }).onCompleted(new Async.Completed<ChangeMobile, HashMap<String, String>>() {
            @Override
            public void doCompleted(ChangeMobile weakSelf, HashMap<String, String> resultMap) {
                // 请求或解析失败时没有结果
                if (resultMap == null) {
                    // Network or parsing failures end here without any message to the user.
                    return;
                }
                String resultCode = resultMap.get("resultCode");
                String msg = resultMap.get("msg");
                if ("1".equals(resultCode)){
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    // The new number is read from the input field at completion time and stored
                    // under a key derived from the current unify user id.
                    Sp.putString(Common.mobile(OpenamStorage.readUnifyUserId()),editNewPhoneNum.getText().toString());
                    finish();
                } else {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        async.run();
    }


    /**
     * 验证手机号码
     */
    public static boolean isMobile(String str) {
        Pattern pattern;
        Matcher matcher;
        // The number must be exactly 11 digits, starting with 1 and then 3 to 9. "13000000000"
        // matches; "12000000000" fails on its second digit.
        final String num = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // Null and empty strings are rejected before the pattern is compiled.
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            pattern = Pattern.compile(num);
            matcher = pattern.matcher(str);
            return matcher.matches();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart("ChangeMobile");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChangeMobile");
        MobclickAgent.onPause(this);
    }


}
