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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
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
        TestSupport.waitFor(login::isFinishing);
    }

    private static String requestSms(StubServer server, BindAccNumActivity bind, String mobile) throws Exception {
        String before = server.lastSms(mobile);
        ((EditText) bind.findViewById(R.id.editUser)).setText(mobile);
        bind.findViewById(R.id.btnAuthCode).performClick();
        assertFalse(bind.findViewById(R.id.btnAuthCode).isEnabled());
        TestSupport.waitFor(() -> server.lastSms(mobile) != null && !server.lastSms(mobile).equals(before));
        return server.lastSms(mobile);
    }

    private static Intent nextStarted(ShadowActivity shadow) throws Exception {
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void bindsTheAlipayCodeSoThatItLogsInAfterwards() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc123");
        String authCode = "alipay" + mobile;
        loginWithPassword(mobile, "abc123");
        BindAccNumActivity bind = open(authCode);

        bind.findViewById(R.id.btnNewName).performClick();
        Intent register = shadowOf(bind).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("isBind", false));
        assertEquals(authCode, register.getStringExtra("authCode"));
        assertEquals("zhifubao", register.getStringExtra("type"));
        Robolectric.buildActivity(RegisterActivity.class, register).setup();

        ((EditText) bind.findViewById(R.id.editAuthCode)).setText(requestSms(server, bind, mobile));
        bind.findViewById(R.id.btnBind).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(shadowOf(bind)).getComponent().getClassName());

        String before = OpenamStorage.readAccssToken();
        LoginActivity login = LoginActivityTest.open("personalLogin");
        login.iszfbBindAccount(authCode);
        assertEquals(MainActivity.class.getName(), nextStarted(shadowOf(login)).getComponent().getClassName());
        assertNotEquals(before, OpenamStorage.readAccssToken());
    }

    @Test
    public void loggedOutOrAWrongSmsCodeBindsNothing() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc123");
        BindAccNumActivity bind = open("alipay" + mobile);
        ((EditText) bind.findViewById(R.id.editUser)).setText(mobile);
        bind.findViewById(R.id.btnBind).performClick();
        TestSupport.waitFor(() -> "你的token过期了，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        loginWithPassword(mobile, "abc123");
        bind = open("alipay" + mobile);
        String code = requestSms(server, bind, mobile);
        ((EditText) bind.findViewById(R.id.editAuthCode)).setText("000000".equals(code) ? "111111" : "000000");
        bind.findViewById(R.id.btnBind).performClick();
        TestSupport.waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(bind).getNextStartedActivity());
    }
}
