/*
 * Tests BindAccNumActivity, which links an Alipay or WeChat code to an account. With a logged-in
 * user and the right SMS code, the code binds, and a later iszfbBindAccount on LoginActivity logs
 * in with it. From an unbound code, the user can register a new account that then carries the
 * code. Logged out, or with a wrong SMS code, nothing is bound. The helpers cover login, SMS
 * requests and started-screen lookup, and LoginActivityTest and RegisterActivityTest supply the
 * screen-level steps.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.Intent;
import android.widget.EditText;

import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.unifysdk.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The xxhdpi qualifier pins the resource density used when the layouts are inflated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class BindAccNumActivityTest {

    /** As LoginActivity opens it for an Alipay code that no account is bound to yet. */
    private static BindAccNumActivity open(String authCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindAccNumActivity.class)
                .putExtra("authCode", authCode).putExtra("type", "zhifubao");
        return Robolectric.buildActivity(BindAccNumActivity.class, intent).setup().get();
    }

    private static void loginWithPassword(String mobile, String password) throws Exception {
        LoginActivity login = LoginActivityTest.open("confirmLogin");
        LoginActivityTest.login(login, mobile, password);
        // LoginActivity finishes once logged in, so the token is already stored when the bind
        // screen opens.
        TestSupport.waitFor(login::isFinishing);
    }

    private static String requestSms(StubServer server, BindAccNumActivity bind, String mobile) throws Exception {
        // The previous code is remembered so the wait below ends on a new code, not one left over
        // from registration.
        String before = server.lastSms(mobile);
        ((EditText) bind.findViewById(R.id.editUser)).setText(mobile);
        bind.findViewById(R.id.btnAuthCode).performClick();
        // The button is disabled straight after the tap, before any server answer.
        assertFalse(bind.findViewById(R.id.btnAuthCode).isEnabled());
        TestSupport.waitFor(() -> server.lastSms(mobile) != null && !server.lastSms(mobile).equals(before));
        return server.lastSms(mobile);
    }

    private static Intent nextStarted(ShadowActivity shadow) throws Exception {
        final Intent[] next = new Intent[1];
        // Returns the first started intent whatever its class; callers check the class themselves.
        TestSupport.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void bindsTheAlipayCodeSoThatItLogsInAfterwards() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc123");
        // Appending the mobile makes the Alipay code unique to this account.
        String authCode = "alipay" + mobile;
        loginWithPassword(mobile, "abc123");
        BindAccNumActivity bind = open(authCode);
        ((EditText) bind.findViewById(R.id.editAuthCode)).setText(requestSms(server, bind, mobile));
        bind.findViewById(R.id.btnBind).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(shadowOf(bind)).getComponent().getClassName());

        // The token is read before the second login to prove that a new one was issued.
        String before = OpenamStorage.readAccssToken();
        LoginActivity login = LoginActivityTest.open("personalLogin");
        // iszfbBindAccount is called directly with the code, bypassing any Alipay sign-in.
        login.iszfbBindAccount(authCode);
        assertEquals(MainActivity.class.getName(), nextStarted(shadowOf(login)).getComponent().getClassName());
        assertNotEquals(before, OpenamStorage.readAccssToken());
    }

    @Test
    public void unboundAlipaySignInRegistersANewAccountAndBindsTheCodeToIt() throws Exception {
        StubServer server = TestSupport.server();
        // newMobile only makes up a number; nothing is registered with it yet.
        String mobile = TestAccounts.newMobile(), authCode = "alipay" + mobile;
        LoginActivity login = LoginActivityTest.open("personalLogin");
        login.iszfbBindAccount(authCode);
        // The unbound code makes LoginActivity start BindAccNumActivity, and that started intent
        // is used to build it.
        BindAccNumActivity bind = Robolectric.buildActivity(BindAccNumActivity.class, nextStarted(shadowOf(login))).setup().get();
        bind.findViewById(R.id.btnNewName).performClick();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(bind).getNextStartedActivity()).setup().get();
        ((EditText) reg.findViewById(R.id.editPhoneNum)).setText(mobile);
        reg.findViewById(R.id.btnAuthCode).performClick();
        // The captcha is passed before lastSms is read, so that an SMS code exists.
        TestAccounts.passCaptcha(server);
        RegisterActivityTest.fill(reg, mobile, server.lastSms(mobile), "abc123", "abc123", "user" + mobile.substring(5));
        TestSupport.waitFor(() -> mobile.equals(OpenamStorage.readMobile()));
        // Registration must not leave a RegisterDialog as the latest dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RegisterDialog);

        String before = OpenamStorage.readAccssToken();
        login = LoginActivityTest.open("personalLogin");
        login.iszfbBindAccount(authCode);
        assertEquals(MainActivity.class.getName(), nextStarted(shadowOf(login)).getComponent().getClassName());
        assertNotEquals(before, OpenamStorage.readAccssToken());
        // After the Alipay login, the stored mobile is the newly registered account's.
        assertEquals(mobile, OpenamStorage.readMobile());
    }

    @Test
    public void loggedOutOrAWrongSmsCodeBindsNothing() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc123");
        // Nobody has logged in yet in this test, so the bind is refused as an expired token.
        BindAccNumActivity bind = open("alipay" + mobile);
        ((EditText) bind.findViewById(R.id.editUser)).setText(mobile);
        bind.findViewById(R.id.btnBind).performClick();
        TestSupport.waitFor(() -> "你的token过期了，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        loginWithPassword(mobile, "abc123");
        bind = open("alipay" + mobile);
        String code = requestSms(server, bind, mobile);
        ((EditText) bind.findViewById(R.id.editAuthCode)).setText("000000".equals(code) ? "111111" : "000000");
        bind.findViewById(R.id.btnBind).performClick();
        TestSupport.waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed bind starts no screen.
        assertNull(shadowOf(bind).getNextStartedActivity());
    }

    @Test
    public void loggedOutWeChatBindLetsGoOfTheScreen() throws Exception {
        TestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindAccNumActivity.class)
                .putExtra("authCode", "wechat-code").putExtra("type", "weixin");
        BindAccNumActivity bind = Robolectric.buildActivity(BindAccNumActivity.class, intent).setup().get();
        // The WeChat path with no login ends in the same expired-token toast, and its dialog is
        // closed too.
        bind.findViewById(R.id.btnBind).performClick();
        TestSupport.waitFor(() -> "你的token过期了，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
