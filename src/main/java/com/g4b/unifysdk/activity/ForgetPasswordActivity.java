/*
 * Lets a signed-in user change the password of the account whose mobile number is kept in
 * OpenamStorage, confirming with a verification code and the new password typed twice. init shows
 * the stored number, or a notice when UnifyApi.authed() is false. The code button opens
 * CreateAuthCodeDialog for the stored number. When that dialog reports success, a 60-second Timer
 * starts; its ticks are posted to mHandler, which relabels the button and then re-enables it. The
 * confirm button validates input in revisePsw, encrypts the new password with a public key and
 * calls UnifyApi.changePassword. The result is toasted and passed to the static handle.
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
 * 类 ：ForgetPasswordActivity 修改密码页面 用在自己登录了
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static callback for this activity's result, separate from the one in ChangePasswordActivity.
     * It must be assigned before a server response arrives, otherwise changePasswordResult throws
     * a NullPointerException.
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

    /**
     * 接口使用类
     */
    UnifyApi unifyApi = UnifyApi.getInstance();
    GetInfoResp getInfoResp = new GetInfoResp();

    /**
     * 提示与控制类
     */
    private Timer timer;
    /**
     * Seconds left in the resend countdown. It is set to 60 when a code is sent and decremented on
     * the Timer thread.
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
        editNewPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editNewPsw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //判断登录状态是否登录
        if (!UnifyApi.authed()) {
            // The page still opens when the user is not signed in. The buttons do not use this
            // login check; they test whether the stored mobile number is empty.
            Toast.makeText(ForgetPasswordActivity.this, "请登录后再使用此功能", Toast.LENGTH_LONG).show();
            editPhoneNum.setText("用户未登录");
        } else {
            // The field is for display only. The code button and revisePsw read the number from
            // OpenamStorage, not from this text with its "手机号:" prefix.
            editPhoneNum.setText("手机号:" + OpenamStorage.readMobile());
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    /**
     * Sets the layout before init, so the views looked up there exist.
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
            // Runs on the UI thread, where the activity created it. For what 6, obj holds the
            // seconds left: 59 shows "获取验证码59", and 0 restores the label and re-enables the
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
        // Each countdown gets a new Timer with a first delay of 1000 ms and a period of 1000 ms.
        // Starting from 60, it takes about 60 seconds to reach 0.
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
                // Cancelling inside the task stops ticking once the count reaches 0, so no
                // negative value is posted.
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
            // Uses the stored mobile number and only checks that it is not empty; no phone format
            // check is made here.
            String stringPhone = OpenamStorage.readMobile();
            if (TextUtils.isEmpty(stringPhone)) {
                Toast.makeText(mContext, "请登录后再使用此功能", Toast.LENGTH_SHORT).show();
            } else {
                String sendType = "changepwd";
                final CreateAuthCodeDialog createAuthCodeDialog;
                createAuthCodeDialog = new CreateAuthCodeDialog(ForgetPasswordActivity.this, OpenamStorage.readMobile(), sendType);
                createAuthCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                createAuthCodeDialog.show();
                // Attached after show(). Success closes the dialog and disables the button for the
                // countdown. Failure leaves the dialog open and shows errMsg.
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
        String stringPhone = OpenamStorage.readMobile();
        String stringNewPsw = editNewPsw.getText().toString();
        String stringNewPsw2 = editNewPsw2.getText().toString();
        String stringAuthCode = editAuthCode.getText().toString();

        // Checks stop at the first failure, in this order: no stored number, empty code, empty
        // password, bad password format, empty confirmation, then a mismatch.
        if (TextUtils.isEmpty(stringPhone)) {
            Toast.makeText(mContext, "请登录后再使用此功能", Toast.LENGTH_SHORT).show();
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
            // If encryption throws, the trace is printed and afterencrypt remains null; the
            // request is still sent with that value.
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
            // onSuccess does not inspect the result code. It shows the message, reports success
            // and closes the page. onError keeps the page open after reporting failure.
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

    /**
     * 功能：修改用户密码后结果返回
     */
    public void changePasswordResult(boolean isChangePasswordSuccess, String info) {
        // Success forwards the server message. Failure sends a new Error with the fixed text
        // "修改失败！" instead of the server text.
        if (isChangePasswordSuccess) {
            ForgetPasswordActivity.handle.Success(info);
        } else {
            com.g4b.unifysdk.model.Error error = new com.g4b.unifysdk.model.Error();
            error.setDescription("修改失败！");
            ForgetPasswordActivity.handle.Error(error);
        }
    }

    /**
     * 功能：检测输入是否是密码格式
     *
     * @param password 输入，需要进行检测
     */
    private boolean isPasswordFormat(String password) {
        // Requires 6 to 20 characters, each a letter, a digit or a character from the bracketed
        // punctuation set. "abc123" passes and "abc12" fails. Null or empty input returns false.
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
