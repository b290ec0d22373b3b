/*
 * Robolectric tests for the login screen, opened with a loginSign route extra. open and login are
 * package-private helpers that ForgetPasswordActivityTest reuses. The tests cover a password login
 * that returns 11 to its caller, an SMS-code login through the captcha that opens MainActivity,
 * and the captcha for a 19x number. They also cover local and server refusals, the Alipay and
 * WeChat buttons, and the back button.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class LoginActivityTest {

    static LoginActivity open(String loginSign) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginSign", loginSign);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * It does not wait; callers poll for the toast or for finishing themselves.
     */
    static void login(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editUser)).setText(user);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void passwordLoginReturns11ToTheWaitingCaller() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc123");
        LoginActivity login = open("confirmLogin");
        login(login, mobile, "abc123");
        TestSupport.waitFor(login::isFinishing);
        assertEquals(11, shadowOf(login).getResultCode());
        assertEquals(mobile, OpenamStorage.readMobile());
        // The Sp key for the mobile is derived from the unify user id that the login stored.
        assertEquals(mobile, Sp.getString(Common.mobile(OpenamStorage.readUnifyUserId())));
        assertEquals(OpenamStorage.readAccssToken(), Sp.getString(Common.access_token));
    }

    @Test
    public void smsCodeLoginThroughTheCaptchaOpensMain() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc123");
        LoginActivity login = open("personalLogin");
        // btnLoginType switches to code mode: the auth-code row shows and the password row hides.
        login.findViewById(R.id.btnLoginType).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_auth_code).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_password).getVisibility());
        ((EditText) login.findViewById(R.id.editUser)).setText(mobile);
        login.findViewById(R.id.btnAuthCode).performClick();
        // passCaptcha completes the captcha on the server; only then is the SMS sent and the code
        // button disabled.
        TestAccounts.passCaptcha(server);
        assertFalse(login.findViewById(R.id.btnAuthCode).isEnabled());
        ((EditText) login.findViewById(R.id.editAuthCode)).setText(server.lastSms(mobile));
        login.findViewById(R.id.btnLogin).performClick();
        ShadowActivity shadow = shadowOf(login);
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The stored mobile may be written after MainActivity starts, so it is polled rather than
        // read once.
        TestSupport.waitFor(() -> mobile.equals(OpenamStorage.readMobile()));
    }

    @Test
    public void smsCodeCanBeAskedForA19xNumber() throws Exception {
        TestSupport.server();
        LoginActivity login = open("personalLogin");
        login.findViewById(R.id.btnLoginType).performClick();
        ((EditText) login.findViewById(R.id.editUser)).setText("19912345678");
        login.findViewById(R.id.btnAuthCode).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.g4b.unifysdk.dialog.CreateAuthCodeDialog);
    }

    @Test
    public void emptyAccountShortPasswordWrongPasswordAndWrongCodeAreRefused() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc123");
        LoginActivity login = open("confirmLogin");
        login(login, "", "abc123");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        login(login, mobile, "abc");
        assertEquals("密码必须为6-20位数字或英文", ShadowToast.getTextOfLatestToast());

        login(login, mobile, "abc124");
        TestSupport.waitFor(() -> "登录失败!".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts means the next wait cannot be satisfied by the earlier failure toast.
        ShadowToast.reset();
        login.findViewById(R.id.btnLoginType).performClick();
        ((EditText) login.findViewById(R.id.editPassword)).setText("");
        ((EditText) login.findViewById(R.id.editAuthCode)).setText("000000");
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> "登录失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // After both refusals no access token may have been stored.
        assertNull(OpenamStorage.readAccssToken());
    }

    @Test
    public void alipayAndWechatSayTheSignInDidNotHappen() throws Exception {
        TestSupport.server();
        LoginActivity login = open("personalLogin");
        login.findViewById(R.id.imgAlipay).performClick();
        // String.valueOf turns a missing toast into "null" so startsWith cannot throw while
        // polling; the Alipay result is asynchronous, while the WeChat toast is checked at once.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权失败"));
        login.findViewById(R.id.imgWechat).performClick();
        assertTrue(ShadowToast.showedToast("您还未安装微信客户端"));
        assertNull(OpenamStorage.readAccssToken());

        // Back from the personal route opens MainActivity.
        login.findViewById(R.id.btn_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
