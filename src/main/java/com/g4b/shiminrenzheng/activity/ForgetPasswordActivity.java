/*
 * Runs the password-reset screen: the user enters a phone number, requests an SMS code through a
 * dialog, then submits a new password twice with the code. The flow depends on whether a mobile
 * number is already stored for the current unify user. With no stored number, any well-formed
 * number opens the code dialog at once. With a stored number, the typed number must match it, and
 * a token refresh and check come before the dialog. A successful code request starts a 30-second
 * countdown on the code button, and the confirm button validates the fields and sends a
 * change-password request.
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
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.ChangePasswordRespHandle;
import com.g4b.shiminrenzheng.cau.model.ChangePasswordRequestParam;
import com.g4b.shiminrenzheng.cau.model.ChangePasswordResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.unifysdk.dialog.CreateAuthCodeDialog;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.handle.RefreshTokenIfNeedHandle;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.util.Sp;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton btn_back;
    private EditText editPhoneNum,editNewPsw,editNewPsw2,editAuthCode;
    private Button btnAuthCode,btnConfirm;
    /**
     * Read once, when the activity object is built and before onCreate runs. Null or empty means
     * no mobile is stored for the current unify user, which selects the first branch of the
     * code-button handler. The value is not re-read later in this class.
     */
    String phoneNum = Sp.getString(Common.mobile(OpenamStorage.readUnifyUserId()));
    @Override
    protected void init() {
        btn_back=findViewById(R.id.btn_back);
        editPhoneNum=findViewById(R.id.editPhoneNum);
        editNewPsw=findViewById(R.id.editNewPsw);
        editNewPsw2=findViewById(R.id.editNewPsw2);
        editAuthCode=findViewById(R.id.editAuthCode);
        btnAuthCode=findViewById(R.id.btnAuthCode);
        btnConfirm=findViewById(R.id.btnConfirm);

        btn_back.setOnClickListener(this);
        btnAuthCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        // Only the two new-password fields are masked; the phone and code fields stay as plain
        // text.
        editNewPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editNewPsw2.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init(), because init() looks up every view with
        // findViewById and would otherwise get null and fail when setting listeners.
        setContentView(getLayoutId());
        init();
    }

    private Timer timer;
    private int index;
    /**
     * Disables the code button and shows the seconds left, then re-enables it and restores the
     * label after 30 s. Each call starts an independent timer, and only the successful dialog
     * callbacks call it.
     */
    public void showTime(){
        // 30000 ms total with a 1000 ms tick, so the label counts down in whole seconds from
        // 30000/1000 until onFinish. Integer division drops the remainder, so 29400 ms left shows
        // "已发送(29)".
        new CountDownTimer(30000,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                btnAuthCode.setEnabled(false);
                btnAuthCode.setText("已发送("+(millisUntilFinished/1000)+")");
            }
            @Override
            public void onFinish() {
                btnAuthCode.setEnabled(true);
                btnAuthCode.setText("获取验证码");
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btnAuthCode:
                // No stored mobile: the typed number is checked in turn for empty and then for the
                // isMobile pattern before any dialog opens.
                if (TextUtils.isEmpty(phoneNum)){
                    if(editPhoneNum.getText().toString().equals("")){
                        Toast.makeText(this,"请输入手机号码！",Toast.LENGTH_LONG).show();
                }else if(!isMobile(editPhoneNum.getText().toString())){
                        Toast.makeText(this,"请输入正确的手机号码！",Toast.LENGTH_LONG).show();
                }else{
                        // The dialog receives the typed number and reports through the listener
                        // whether the code request succeeded, passing a message to show when it
                        // did not.
                        final CreateAuthCodeDialog createAuthCodeDialog=new CreateAuthCodeDialog(this,editPhoneNum.getText().toString());
                        createAuthCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        createAuthCodeDialog.show();
                        createAuthCodeDialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {
                            @Override
                            public void OnClickBtnConfirm(boolean isSucceed, String string) {
                                // Only on success is the dialog closed and the countdown started.
                                // On failure the dialog stays open and the message is shown as a
                                // toast.
                                if (isSucceed){
                                    createAuthCodeDialog.dismiss();
                                    index=30;
                                    btnAuthCode.setEnabled(false);
                                    showTime();
                }else{
                                    Toast.makeText(mContext,string,Toast.LENGTH_SHORT).show();
                }
                    }});
        }
        }else{
                    // Stored mobile present: the typed number must equal it exactly. Leading or
                    // trailing spaces make the comparison fail and show the "current number"
                    // toast.
                    if (!phoneNum.equals("")){
                        if (editPhoneNum.getText().toString().equals("")){
                            Toast.makeText(this,"请输入手机号码！",Toast.LENGTH_LONG).show();
    }else if (!editPhoneNum.getText().toString().equals(phoneNum)){
                            Toast.makeText(this,"请输入当前使用的手机号码！",Toast.LENGTH_LONG).show();
    }else{
                            // No isMobile check on this path; matching the stored number is the
                            // only format check.
                            checkTokenToSendSms();
                        }
    }

                }
                break;
            case R.id.btnConfirm:
                revisePsw();
                break;
            default:
                break;
        }
    }

    /**
     * Runs the token refresh step first and opens the code dialog only from its callback. The
     * dialog therefore appears after the refresh completes, not synchronously with the click.
     */
    private void checkTokenToSendSms() {
        RefreshTokenIfNeedHandle refreshTokenIfNeedHandle=new RefreshTokenIfNeedHandle();
        refreshTokenIfNeedHandle.refreshTokenIfNeed().onNext(new RefreshTokenIfNeedHandle.INext() {
            @Override
            public void doNext(ErrorResp errorResp) {

                // The choice rests only on OpenamAPI.authed() after the refresh. The errorResp
                // passed in is not read, and an unauthenticated user gets a toast with no dialog.
                if (!OpenamAPI.authed()){
                    Toast.makeText(mContext,"你的token过期了，请重新登录",Toast.LENGTH_SHORT).show();
                } else {
                    // Same dialog and success handling as the unauthenticated branch, built with
                    // the activity as context because this runs inside an anonymous callback.
                    final CreateAuthCodeDialog createAuthCodeDialog = new CreateAuthCodeDialog(ForgetPasswordActivity.this, editPhoneNum.getText().toString());
                    createAuthCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    createAuthCodeDialog.show();
                    createAuthCodeDialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {
                        @Override
                        public void OnClickBtnConfirm(boolean isSucceed, String string) {
                            if (isSucceed) {
                                createAuthCodeDialog.dismiss();
                                index = 30;
                                btnAuthCode.setEnabled(false);
                                showTime();
                            } else {
                                Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
    }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads all four fields and stops at the first failed check, so only one toast shows per tap.
     * For example, empty phone and mismatched passwords report only the phone.
     */
    private void revisePsw() {
        String stringPhone = editPhoneNum.getText().toString();
        String stringNewPsw = editNewPsw.getText().toString();
        String stringNewPsw2 = editNewPsw2.getText().toString();
        String stringAuthCode = editAuthCode.getText().toString();

        if (stringPhone.equals("")) {
            Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (stringNewPsw.equals("")) {
            Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
        } else if (stringNewPsw2.equals("")) {
            Toast.makeText(mContext, "请确认密码", Toast.LENGTH_SHORT).show();
        } else if (stringAuthCode.equals("")) {
            Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (!stringNewPsw.equals(stringNewPsw2)) {
            Toast.makeText(mContext, "请输入相同的密码", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject mjson = new JSONObject();
            try {
                mjson.put("mobile", stringPhone);
                mjson.put("newPassword", stringNewPsw);
                mjson.put("confirmNewPassword", stringNewPsw2);
                mjson.put("mobileVerCode", stringAuthCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The request carries both password entries and the SMS code along with the phone
            // number, as entered and without trimming.
            ChangePasswordRequestParam param = new ChangePasswordRequestParam();
            param.setMobile(stringPhone);
            param.setNewPassword(stringNewPsw);
            param.setConfirmNewPassword(stringNewPsw2);
            param.setMobileVerCode(stringAuthCode);

            // The result arrives through the handle. Success shows the server message and closes
            // the screen; an error shows the error message and keeps the screen open so the fields
            // can be corrected.
            CauAPI.getInstant().changePassword(mContext, param, new ChangePasswordRespHandle() {
                @Override
                public void onSuccess(ChangePasswordResp changePasswordResp) {
                    changePasswordResp.getResultCode();
                    String changePasswordRespMsg = changePasswordResp.getMsg();
                    Log.d("ForgetPasswordActivity", changePasswordRespMsg);
                    Toast.makeText(mContext, changePasswordRespMsg, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onError(com.g4b.shiminrenzheng.cau.model.ErrorResp errorResp) {
                    Toast.makeText(mContext, errorResp.getMsg(), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Null or empty returns false. matches() needs the whole string to fit, so "13812345678"
     * passes while "12812345678" or a 12-digit string fails.
     */
    public static boolean isMobile(String number) {
        String num="[1][3-9]\\d{9}";//"[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(number)){
            return false;
        }else {
            return number.matches(num);
        }
    }

    // -------------------> UM统计
    @Override
    public void onResume() {
        super.onResume();
        // The page name given to onPageStart here must match the one passed to onPageEnd in
        // onPause for the page duration to pair up.
        MobclickAgent.onPageStart("ForgetPasswordActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume: it ends the same named page and pauses the session for this
        // activity.
        MobclickAgent.onPageEnd("ForgetPasswordActivity");
        MobclickAgent.onPause(this);
    }
}
