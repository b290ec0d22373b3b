/*
 * Lets a user who is not signed in set a new password by typing a phone number, getting a
 * verification code and entering the new password twice. Tapping the code button checks the number
 * and opens CreateAuthCodeDialog. When that dialog reports success, a 60-second Timer starts; its
 * ticks are posted to mHandler, which relabels the button and finally re-enables it on the UI
 * thread. Tapping confirm runs the checks in revisePsw, encrypts the new password with a public
 * key and sends it through UnifyApi.changePassword. The outcome is shown as a toast and also
 * passed to the static handle.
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
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.unifysdk.unify.UnifyApi;
import com.g4b.unifysdk.unify.cauhandle.ChangePasswordRespHandle;
import com.g4b.unifysdk.unify.caumodel.ChangePasswordRequestParam;
import com.g4b.unifysdk.unify.caumodel.ChangePasswordResp;
import com.g4b.unifysdk.unify.caumodel.ErrorResp;
import com.g4b.unifysdk.unify.handle.ChangePasswordHandle;
import com.g4b.unifysdk.unify.openammodel.GetInfoResp;
import com.g4b.unifysdk.utils.CryptionUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 类 ：ChangePasswordActivity 修改密码页面 用在自己没登录，需要手机号的情况
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static callback that changePasswordResult reports to. Because it is static, every instance
     * shares it, and it must be assigned before a server response arrives, otherwise the callback
     * throws a NullPointerException.
     */
    public static ChangePasswordHandle handle;

    /**
     * 控件区域
     */
    private ImageButton btn_back;
    private TextView editPhoneNum;
    private EditText editNewPsw;
    private EditText editNewPsw2;
    private EditText editAuthCode;
    private Button btnAuthCode;
    private Button btnConfirm;

    UnifyApi unifyApi = UnifyApi.getInstance();
    GetInfoResp getInfoResp = new GetInfoResp();

    /**
     * 提示与控制类
     */
    private Timer timer;
    /**
     * Seconds left before the code can be requested again. It is set to 60 after a code is sent,
     * then decremented on the Timer thread; the countdown ends when it reaches 0.
     */
    private int index;

    /**
     * 参数
     */
    private static String PUCLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHE0eNfC/RBqxBQfP8laYVhoPcBcWi6I8SGY7TGdpSjQOYKyD1NI05S4bhUTuEKVhoRcIyhOCjBXgV9HLSC/he0eF1671/TkthSEcoBYPaEkzvrPdpibum7saq+I/5PmJPioHn8HiCrIf2MLzpDSFg6UzEPBLHJGl9q8sSaR8M1QIDAQAB";

    @Override
    protected void init() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        editPhoneNum = (TextView) findViewById(R.id.editPhoneNum);
        editNewPsw = (EditText) findViewById(R.id.editNewPsw);
        editNewPsw2 = (EditText) findViewById(R.id.editNewPsw2);
        editAuthCode = (EditText) findViewById(R.id.editAuthCode);
        btnAuthCode = (Button) findViewById(R.id.btnAuthCode);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btn_back.setOnClickListener(this);
        btnAuthCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        // Masks both password fields so the typed characters are hidden.
        editNewPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editNewPsw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_password;
    }

    /**
     * Sets the layout before init, so the findViewById calls in init can find their views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init();
    }

    /**
     * handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is created as a field of the activity, so it handles messages on the UI
            // thread; this lets Timer ticks update the button here. For what 6, obj holds the
            // seconds left: 59 shows "获取验证码59", and 0 restores the plain label and re-enables the
            // button.
            switch (msg.what) {
                // Code 1 logs the string in obj, shows it and closes the page; code 2 shows obj as
                // a long toast.
                case 1:
                    String changeResult = (String) msg.obj;
                    Log.d("ForgetPasswordActivity", changeResult);
                    Toast.makeText(mContext, changeResult, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Integer mindex = (Integer) msg.obj;
                    if (mindex == 0) {
                        btnAuthCode.setText("获取验证码");
                        btnAuthCode.setEnabled(true);
                    } else {
                        btnAuthCode.setText("获取验证码" + mindex);
                    }
                    break;
            }
        }
    };

    /**
     * 处理倒计时
     */
    private void TimerDown() {
        // A new Timer is made for each countdown. The first tick runs after 1000 ms and then every
        // 1000 ms, so starting from 60 the label reads 59, 58 and so on, and reaches 0 about 60
        // seconds later.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                index -= 1;
                Log.d("F_FindPassword", "index:" + index);
                Message message = new Message();
                message.what = 6;
                message.obj = index;
                mHandler.sendMessage(message);
                // Cancelling from inside the task stops the ticks at 0, so the handler never gets
                // a negative count.
                if (index == 0) {
                    timer.cancel();
                }
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {
            finish();
        } else if (i == R.id.btnAuthCode) {
            // The number is read from the phone field and must pass isMobile before the code
            // dialog opens.
            final String stringPhone = editPhoneNum.getText().toString();
            if (!isMobile(stringPhone)) {
                Toast.makeText(mContext, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            } else {
                String sendType = "changepwd";
                final CreateAuthCodeDialog createAuthCodeDialog;
                createAuthCodeDialog = new CreateAuthCodeDialog(ChangePasswordActivity.this, stringPhone, sendType);
                createAuthCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                createAuthCodeDialog.show();
                // The listener is attached after show(). On success it closes the dialog and
                // disables the button until the countdown ends. On failure the dialog stays open
                // and errMsg is shown.
                createAuthCodeDialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {
                    @Override
                    public void OnClickBtnConfirm(boolean isSuccess, String errMsg) {
                        if (isSuccess) {
                            createAuthCodeDialog.dismiss();
                            index = 60;
                            btnAuthCode.setEnabled(false);
                            //开启倒计时
                            TimerDown();
                        } else {
                            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else if (i == R.id.btnConfirm) {
            revisePsw();
        }
    }

    private void revisePsw() {
        String stringPhone = editPhoneNum.getText().toString();
        String stringNewPsw = editNewPsw.getText().toString();
        String stringNewPsw2 = editNewPsw2.getText().toString();
        String stringAuthCode = editAuthCode.getText().toString();

        // Checks run in this order and stop at the first failure, each with its own toast: empty
        // phone, bad phone format, empty code, empty password, bad password format, empty
        // confirmation, then a mismatch between the two entries.
        if (TextUtils.isEmpty(stringPhone)) {
            Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
        } else {
            if (!isMobile(stringPhone)) {
                Toast.makeText(mContext, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
            } else if (stringAuthCode.equals("")) {
                Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else if (stringNewPsw.equals("")) {
                Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
            } else if (!isPasswordFormat(stringNewPsw)) {
                Toast.makeText(mContext, "请输入6-20位包含大小写字母或数字的密码", Toast.LENGTH_SHORT).show();
            } else if (stringNewPsw2.equals("")) {
                Toast.makeText(mContext, "请确认密码", Toast.LENGTH_SHORT).show();
            } else if (!stringNewPsw.equals(stringNewPsw2)) {
                Toast.makeText(mContext, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            } else {
                // If encryption throws, the stack trace is printed and afterencrypt stays null;
                // the request is still built and sent with that null value.
                String afterencrypt = null;
                try {
                    afterencrypt = CryptionUtil.encryptByPublicKey(stringNewPsw, OpenamStorage.readPasswordKey(PUCLIC_KEY));
                }catch (Exception e){
                    e.printStackTrace();
                }
                ChangePasswordRequestParam param = new ChangePasswordRequestParam();
                param.setMobile(stringPhone);
                param.setNewPassword(afterencrypt);
                param.setMobileVerCode(stringAuthCode);
                param.setEncryption("1");
                // onSuccess ignores the result code. Every success callback shows the server
                // message, reports success to handle and closes the page. onError shows the
                // message and reports failure, but leaves the page open for another try.
                unifyApi.changePassword(mContext, param, new ChangePasswordRespHandle() {
                    @Override
                    public void onSuccess(ChangePasswordResp changePasswordResp) {
                        changePasswordResp.getResultCode();
                        String changePasswordRespMsg = changePasswordResp.getMsg();
                        Toast.makeText(mContext, changePasswordRespMsg, Toast.LENGTH_SHORT).show();
                        changePasswordResult(true, changePasswordRespMsg);
                        finish();
                    }

                    @Override
                    public void onError(ErrorResp errorResp) {
                        Toast.makeText(mContext, errorResp.getMsg(), Toast.LENGTH_SHORT).show();
                        changePasswordResult(false, errorResp.getMsg());
                    }
                });
            }
        }
    }

    /**
     * 功能：修改用户密码后结果返回
     */
    public void changePasswordResult(boolean isChangePasswordSuccess, String info) {
        // On success the server message is passed on as it is. On failure the server text is
        // replaced by the fixed description "修改失败！" in a new Error.
        if (isChangePasswordSuccess) {
            ChangePasswordActivity.handle.Success(info);
        } else {
            com.g4b.unifysdk.model.Error error = new com.g4b.unifysdk.model.Error();
            error.setDescription("修改失败！");
            ChangePasswordActivity.handle.Error(error);
        }
    }

    /**
     * 功能：检测输入是否是手机号
     *
     * @param mobile 输入，需要进行检测
     */
    public static boolean isMobile(String mobile) {
        // matches needs the whole string to fit the pattern, so only 11 digits starting with 1
        // pass, e.g. "10000000000". Null or empty input returns false, and "1000000000" (10
        // digits) or "+10000000000" fail.
        boolean con = false;
        String REGEX_MOBILE = "[1]\\d{10}";
        if (TextUtils.isEmpty(mobile)) {
            return con;
        } else {
            con = mobile.matches(REGEX_MOBILE);
            return con;
        }
    }

    /**
     * 功能：检测输入是否是密码格式
     *
     * @param password 输入，需要进行检测
     */
    private boolean isPasswordFormat(String password) {
        // Accepts 6 to 20 characters, each an ASCII letter, a digit or a character from the
        // bracketed punctuation set. "abc123" passes, while "abc12" (5 characters) fails, and so
        // does any 21-character string. Null or empty input returns false before the pattern is
        // used.
        boolean bval = false;
        if (TextUtils.isEmpty(password)) {
            bval = false;
        } else {
            String pwdFmt = "^([A-Z]|[a-z]|[0-9]|[\\\\`\\\\-\\\\=\\\\[\\\\]\\\\;\\\\,\\\\.\\\\/\\\\~\\\\!\\\\@\\\\#\\\\$\\\\%\\\\^\\\\*\\\\(\\\\)\\\\_\\\\+\\\\}\\\\{\\\\:\\\\?]){6,20}$";
            bval = password.matches(pwdFmt);
        }
        return bval;
    }
}
