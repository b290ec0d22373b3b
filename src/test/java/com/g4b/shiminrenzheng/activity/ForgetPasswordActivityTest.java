/*
 * Robolectric tests for the password-reset screen, reached from the login screen's forgot-password
 * link. fill types a phone, the new password twice and an SMS code, then presses confirm. The
 * tests cover a full reset followed by logins with the old and new passwords, the client and
 * server refusals, and the captcha dialog shown for a 19x number.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.Intent;
import android.widget.EditText;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.unifysdk.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ForgetPasswordActivityTest {

    /** Opened from the login screen's "forgot password" link, by a user who is not logged in. */
    private static ForgetPasswordActivity open() {
        // The reset screen is built from the intent the login screen itself starts, so it gets the
        // same extras a real user would.
        LoginActivity login = LoginActivityTest.open("confirmLogin");
        login.findViewById(R.id.txtForgetPassword).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(ForgetPasswordActivity.class, started).setup().get();
    }

    /**
     * Confirm is pressed on every call, so each call is one complete submit attempt.
     */
    private static void fill(ForgetPasswordActivity forget, String mobile, String pw, String pw2, String code) {
        ((EditText) forget.findViewById(R.id.editPhoneNum)).setText(mobile);
        ((EditText) forget.findViewById(R.id.editNewPsw)).setText(pw);
        ((EditText) forget.findViewById(R.id.editNewPsw2)).setText(pw2);
        ((EditText) forget.findViewById(R.id.editAuthCode)).setText(code);
        forget.findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void afterALoginAndLogoutTheNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "old123");
        // Logging in through the app and then pressing zhuxiao on the SDK's personal screen leaves
        // the user logged out before the reset.
        TestAccounts.appLogin(mobile, "old123");
        Robolectric.buildActivity(com.g4b.unifysdk.activity.PersonalAcitvity.class).setup().get()
                .findViewById(com.g4b.unifysdk.R.id.zhuxiao).performClick();
        ForgetPasswordActivity forget = open();
        ((EditText) forget.findViewById(R.id.editPhoneNum)).setText(mobile);
        // Asking for a code opens the captcha; passCaptcha completes it on the server, after which
        // the code button must be disabled.
        forget.findViewById(R.id.btnAuthCode).performClick();
        TestAccounts.passCaptcha(server);
        assertFalse(forget.findViewById(R.id.btnAuthCode).isEnabled());
        // lastSms returns the code the server sent to this mobile, so the reset is submitted with
        // the correct code.
        fill(forget, mobile, "new456", "new456", server.lastSms(mobile));
        TestSupport.waitFor(forget::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // The old password must now be refused and the new one accepted, with result code 11.
        LoginActivity login = LoginActivityTest.open("confirmLogin");
        LoginActivityTest.login(login, mobile, "old123");
        TestSupport.waitFor(() -> "登录失败!".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivityTest.login(login, mobile, "new456");
        TestSupport.waitFor(login::isFinishing);
        assertEquals(11, shadowOf(login).getResultCode());
    }

    @Test
    public void emptyFieldsDifferentPasswordsAndAWrongCodeAreRefused() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "old123");
        ForgetPasswordActivity forget = open();
        // The empty-password and mismatch checks answer with a toast at once, before any request.
        fill(forget, mobile, "", "new456", "123456");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        fill(forget, mobile, "new456", "new457", "123456");
        assertEquals("请输入相同的密码", ShadowToast.getTextOfLatestToast());

        // Picks a code that surely differs from the one sent: if the server's last SMS is
        // "000000", "111111" is used instead.
        String wrong = "000000".equals(server.lastSms(mobile)) ? "111111" : "000000";
        fill(forget, mobile, "new456", "new456", wrong);
        // The wrong-code refusal comes back from the server, so it is waited for; the screen must
        // stay open.
        TestSupport.waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
    }

    @Test
    public void codeCanBeAskedForA19xNumber() throws Exception {
        TestSupport.server();
        ForgetPasswordActivity forget = open();
        ((EditText) forget.findViewById(R.id.editPhoneNum)).setText("19912345678");
        forget.findViewById(R.id.btnAuthCode).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.g4b.unifysdk.dialog.CreateAuthCodeDialog);
    }
}
