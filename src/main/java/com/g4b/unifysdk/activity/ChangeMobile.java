/*
 * Lets a signed-in user move the account to a new mobile number. The old number is read from
 * OpenamStorage and the new one is typed into the form. Each number has its own code button; the
 * button opens CreateAuthCodeDialog and, once the dialog reports success, is disabled while a
 * 60-second Timer runs. The Timer threads only decrement a counter and post it to mHandler, which
 * updates the button text. On confirm the inputs are checked, the password is hashed with a
 * timestamp, UnifyApi.changeMobile is called, and its outcome is passed to the static handle.
 */
package com.g4b.unifysdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.unifysdk.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.unifysdk.dialog.CreateAuthCodeDialog;
import com.g4b.unifysdk.model.Error;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.unifysdk.unify.UnifyApi;
import com.g4b.unifysdk.unify.cauhandle.ChangeMobileRespHandle;
import com.g4b.unifysdk.unify.caumodel.ChangeMobileRequestParam;
import com.g4b.unifysdk.unify.caumodel.ChangeMobileResp;
import com.g4b.unifysdk.unify.caumodel.ErrorResp;
import com.g4b.unifysdk.unify.handle.ChangeMobileHandle;
import com.g4b.shiminrenzheng.util.MD5Util;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 变更绑定手机号
 */
public class ChangeMobile extends BaseActivity implements View.OnClickListener {
    //修改手机号回调处理
    public static ChangeMobileHandle handle;

    private EditText editNewAuthCode;
    private Button btnNAuthCode;
    private ImageButton btn_back;
    private UnifyApi unifyApi = UnifyApi.getInstance();
    private TextView editPhoneNum;
    private EditText editNewPsw;
    private EditText editNewPhoneNum;
    private Button btnConfirm;
    private Button btnAuthCode;
    private EditText editAuthCode;
    /**
     * Seconds left on the old-number countdown. It is set to 60 when a code is sent, decremented
     * on the Timer thread and posted as message code 6.
     */
    private int index;
    /**
     * Only the Timer from the most recent TimerDown call is kept; the task cancels it once index
     * reaches zero.
     */
    private Timer timer;
    private Timer timer1;
    /**
     * Counterpart of index for the new number. It is driven by TimerDown1 and timer1 and posted as
     * message code 7, so both countdowns can run at the same time.
     */
    private int index1;

    @Override
    protected void init() {
        editNewAuthCode = (EditText) findViewById(R.id.editNewAuthCode);
        btnNAuthCode = (Button) findViewById(R.id.btnNAuthCode);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        editPhoneNum = (TextView) findViewById(R.id.editPhoneNum);
        editNewPsw = (EditText) findViewById(R.id.editNewPsw);
        editNewPhoneNum = (EditText) findViewById(R.id.editNewPhoneNum);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        editAuthCode = (EditText) findViewById(R.id.editAuthCode);
        btnAuthCode = (Button) findViewById(R.id.btnAuthCode);
        btn_back.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnAuthCode.setOnClickListener(this);
        btnNAuthCode.setOnClickListener(this);
        // Hides the typed password with a password transformation.
        editNewPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Without authentication the form still opens but only shows a login prompt, and the
        // current-number label keeps its layout text.
        if(!UnifyApi.authed()){
            Toast.makeText(this, "请登录后再使用此功能", Toast.LENGTH_LONG).show();
        } else {
            editPhoneNum.setText("手机号:" + OpenamStorage.readMobile());
        }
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
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {
            ChangeMobile.this.finish();
        } else if (i == R.id.btnConfirm) {
            // The number being replaced comes from storage rather than from a field, so the user
            // cannot edit it.
            String phoneNum = OpenamStorage.readMobile();
            String password = editNewPsw.getText().toString();
            String newPhoneNum = editNewPhoneNum.getText().toString();
            String oldAuthCode = editAuthCode.getText().toString();
            String newAuthCode = editNewAuthCode.getText().toString();
            // Checks run in this order and only the first failure is shown. For example, an empty
            // old code together with an empty new number reports only the old-code prompt. Both
            // numbers must pass isMobile, so a stored number that does not fit the 11-digit
            // pattern also blocks the change.
            if (TextUtils.isEmpty(phoneNum)) {
                Toast.makeText(mContext, "请登录后再使用此功能", Toast.LENGTH_SHORT).show();
            } else if (oldAuthCode.equals("")) {
                Toast.makeText(mContext, "请输入旧手机的验证码", Toast.LENGTH_SHORT).show();
            } else if (newPhoneNum.equals("")) {
                Toast.makeText(mContext, "请输入新手机号码", Toast.LENGTH_SHORT).show();
            }else if (!(isMobile(phoneNum)&&isMobile(newPhoneNum))) {
                Toast.makeText(mContext, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
            } else if (newAuthCode.equals("")) {
                Toast.makeText(mContext, "请输入新手机的验证码", Toast.LENGTH_SHORT).show();
            } else if (password.equals("")) {
                Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                changeMobile(phoneNum, password, newPhoneNum, oldAuthCode, newAuthCode);
            }

        } else if (i == R.id.btnAuthCode) {//点击获取验证码按钮
            if(OpenamStorage.readMobile().equals(null)){
                Toast.makeText(this,"请输入手机号码！",Toast.LENGTH_LONG).show();
            }
            else if(!isMobile(OpenamStorage.readMobile())){
                Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            }
            else{
                String sendType="";
                // The dialog gets the stored current number and reports back through the listener
                // that is attached right after show.
                final CreateAuthCodeDialog createAuthCodeDialog = new CreateAuthCodeDialog(this,OpenamStorage.readMobile(),sendType);
                createAuthCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                createAuthCodeDialog.show();
                createAuthCodeDialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {//获取验证码
                    @Override
                    public void OnClickBtnConfirm(boolean ok,String errorMsg) {
                        // On success the dialog closes and the button stays disabled until the
                        // countdown posts zero. On failure the dialog stays open and the reason is
                        // shown as a toast.
                        if(ok){
                            createAuthCodeDialog.dismiss();
                                // index must be reset before TimerDown, since the task decrements
                                // from this value; the first tick therefore posts 59.
                                index = 60;
                                btnAuthCode.setEnabled(false);
                                TimerDown();
                        }
                        else{
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else if (i == R.id.btnNAuthCode) {//点击获取验证码按钮
            if(editNewPhoneNum.getText().equals(null)){
                Toast.makeText(this,"请输入手机号码！",Toast.LENGTH_LONG).show();
            }
            else if(!isMobile(editNewPhoneNum.getText().toString())){
                Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            }
            else{
                String sendType="";
                // Same flow as the old-number button, but it uses the typed new number and its own
                // countdown: index1, timer1 and message code 7.
                final CreateAuthCodeDialog createAuthCodeDialog = new CreateAuthCodeDialog(this,editNewPhoneNum.getText().toString(),sendType);
                createAuthCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                createAuthCodeDialog.show();
                createAuthCodeDialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {//获取验证码
                    @Override
                    public void OnClickBtnConfirm(boolean ok,String errorMsg) {
                        if(ok){
                            createAuthCodeDialog.dismiss();
                                index1 = 60;
                                btnNAuthCode.setEnabled(false);
                                TimerDown1();
                        }
                        else{
                            Toast.makeText(mContext, errorMsg,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    //60秒的时间转化
    private void TimerDown() {
        // A new Timer is created on every call. The first tick comes after 1000 ms and then one
        // every 1000 ms, so starting from 60 the button shows 59 down to 1, and the 60th tick,
        // about 60 s in, posts 0 and cancels.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The decrement runs on the Timer thread; the views are touched only after the
                // value reaches mHandler.
                index--;
                Log.d("F_FindPassword", "index:" + index);
                Message msg = new Message();
                msg.what = 6;
                // The int is boxed into an Integer here, and the handler unboxes it with an int
                // cast.
                msg.obj = index;
                mHandler.sendMessage(msg);
                if (index == 0)
                    timer.cancel();
            }
        }, 1000, 1000);
    }

    //60秒的时间转化
    private void TimerDown1() {
        // Same schedule as TimerDown, but counts index1 and posts code 7 for the new-number
        // button.
        timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                index1--;
                Log.d("F_FindPassword", "index:" + index1);
                Message msg = new Message();
                msg.what = 7;
                msg.obj = index1;
                mHandler.sendMessage(msg);
                if (index1 == 0)
                    timer1.cancel();
            }
        }, 1000, 1000);
    }

    //UI显示
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String m_msg;
            // Message codes: 3 shows its text and finishes the activity, 4 and 5 only show their
            // text, and 6 and 7 update the two countdown buttons.
            switch (msg.what) {
                case 3:
                    m_msg = (String) msg.obj;
                    Toast.makeText(mContext, m_msg, Toast.LENGTH_SHORT).show();
                    ChangeMobile.this.finish();
                    break;
                case 4:
                    m_msg = (String) msg.obj;
                    Toast.makeText(mContext,m_msg,Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    m_msg = (String) msg.obj;
                    Toast.makeText(mContext, m_msg, Toast.LENGTH_SHORT).show();
                    break;
                //60秒的时间转换
                case 6:
                    Object obj = msg.obj;
                    int secondsLeft = (int) obj;
                    // At zero the label is reset and the button enabled again; otherwise the
                    // seconds left are appended, so 42 shows "获取验证码42".
                    if (secondsLeft == 0) {
                        btnAuthCode.setText("获取验证码");
                        btnAuthCode.setEnabled(true);
                    } else {
                        btnAuthCode.setText("获取验证码" + obj);
                    }
                    break;
                case 7:
                    Object obj1 = msg.obj;
                    int newSecondsLeft = (int) obj1;
                    if (newSecondsLeft == 0) {
                        btnNAuthCode.setText("获取验证码");
                        btnNAuthCode.setEnabled(true);
                    } else {
                        btnNAuthCode.setText("获取验证码" + obj1);
                    }
                    break;
            }
        }
    };


    /**
     * 修改手机号码发送给HTTP的请求
     */
    private void changeMobile(String oldMobile, String orgPassword, String mobile, String orgMobileVerCode, String mobileVerCode) {
        // One millisecond timestamp string is used both inside the hash and as the timestamp
        // field, so the two always match. The password is hashed with MD5, the timestamp string is
        // appended, and the result is hashed again.
        Date date = new Date();
        long timestamp = date.getTime();
        String timestampStr = String.valueOf(timestamp);
        String loginpasmd5 = MD5Util.string2MD5(MD5Util.string2MD5(orgPassword) + timestampStr);

        JSONObject mJson = new JSONObject();
        try {
            mJson.put("mobile", oldMobile);
            mJson.put("password", loginpasmd5);
            mJson.put("timestamp", timestampStr);
            mJson.put("newMobile", mobile);
            mJson.put("mobileVerCode", orgMobileVerCode);
            mJson.put("newMobileVerCode", mobileVerCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The old code goes into mobileVerCode and the new code into newMobileVerCode; the
        // password field carries only the salted double hash.
        ChangeMobileRequestParam mRequestParam = new ChangeMobileRequestParam();
        mRequestParam.setMobile(oldMobile);
        mRequestParam.setPassword(loginpasmd5);
        mRequestParam.setTimestamp(String.valueOf(timestamp));
        mRequestParam.setNewMobile(mobile);
        mRequestParam.setMobileVerCode(orgMobileVerCode);
        mRequestParam.setNewMobileVerCode(mobileVerCode);

        UnifyApi.getInstance().changeMobile(mContext, mRequestParam, new ChangeMobileRespHandle() {
            @Override
            public void onSuccess(ChangeMobileResp changeMobileResp) {
                String info = changeMobileResp.getMsg();
                // The caller's handle gets the server message before the "修改成功" toast appears.
                changeMobileResult(true, info);

                Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ErrorResp errorResp) {
                // The server message is shown here, but changeMobileResult does not pass it on in
                // the failure case.
                Toast.makeText(mContext, errorResp.getMsg(), Toast.LENGTH_SHORT).show();
                changeMobileResult(false, errorResp.getMsg());
            }
        });


    }

    /**
     * 修改手机号回调验证处理
     */
    public void changeMobileResult(boolean isChangeMobileSuccess, String info) {
        // handle is static and called with no null check, so it must be set before a request
        // finishes. On failure the Error given to handle always has the fixed description "修改失败！",
        // whatever info holds.
        if (isChangeMobileSuccess) {
            handle.Success(info);
        } else {
            Error error = new Error();
            error.setDescription("修改失败！");
            handle.Error(error);
        }
    }

    /**
     * 移动电话的正则表达式
     */
    public static boolean isMobile(String mobiles) {
        // matches needs the whole string to fit: a 1 followed by exactly ten digits, 11 characters
        // in all. For example, "12345678901" passes, while "1234567890" with 10 digits and
        // "+12345678901" fail. Null or empty input returns false before any matching.
        String telRegex = "[1]\\d{10}";//"[1]"代表第1位为数字1，"\\d{10}"代表后面是可以是0～9的数字，有10位。
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }
}
