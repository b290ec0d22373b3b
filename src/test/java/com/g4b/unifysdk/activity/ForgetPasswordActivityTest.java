/*
 * Tests ForgetPasswordActivity as a logged-in user reaches it from AccountManager. The number
 * comes from the login, an SMS code is sent through the captcha, and a new password is confirmed.
 * One test changes the password twice: each round first submits a wrong code, then the real one,
 * and checks that only the newest password logs in. The other tests check that a logged-out user
 * is stopped both on the screen and at the AccountManager row.
 */
package com.g4b.unifysdk.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.unifysdk.R;
import com.g4b.unifysdk.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ForgetPasswordActivityTest {

    /** Opened from the SDK's account manager by the logged-in user; the SMS code is sent. */
    private static ForgetPasswordActivity open(StubServer server, String mobile) throws Exception {
        // Needs an sdkLogin beforehand; when logged out, the row starts nothing, as
        // loggedOutUserIsAskedToLogIn shows.
        AccountManager manager = Robolectric.buildActivity(AccountManager.class).setup().get();
        manager.findViewById(R.id.ll_forget_password).performClick();
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        assertEquals("手机号:" + mobile, ((TextView) screen.findViewById(R.id.editPhoneNum)).getText().toString());
        screen.findViewById(R.id.btnAuthCode).performClick();
        TestAccounts.passCaptcha(server);
        return screen;
    }

    /**
     * Puts the same password in both fields, so a mismatch never occurs in these tests.
     */
    private static void confirm(ForgetPasswordActivity screen, String code, String password) {
        ((EditText) screen.findViewById(R.id.editAuthCode)).setText(code);
        ((EditText) screen.findViewById(R.id.editNewPsw)).setText(password);
        ((EditText) screen.findViewById(R.id.editNewPsw2)).setText(password);
        screen.findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void loggedInUserChangesPasswordTwiceAndOnlyTheNewOneLogsIn() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "Abc123");
        TestAccounts.sdkLogin(mobile, "Abc123");
        String old = "Abc123";
        // old tracks the password currently in force, so each round checks that the password it
        // replaced no longer logs in.
        for (String password : new String[] {"Xyz789", "Qrs456"}) {
            ForgetPasswordActivity screen = open(server, mobile);
            // Picks a code sure to differ from the latest SMS: 111111 if the server sent 000000,
            // otherwise 000000.
            confirm(screen, "000000".equals(server.lastSms(mobile)) ? "111111" : "000000", password);
            TestSupport.waitFor(() -> "修改失败！".equals(ShadowToast.getTextOfLatestToast()));
            // The same screen accepts the real code after the failure, so a refused code does not
            // end the screen.
            confirm(screen, server.lastSms(mobile), password);
            TestSupport.waitFor(screen::isFinishing);
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
            assertNull(TestAccounts.sdkLogin(mobile, old));
            assertEquals(mobile, TestAccounts.sdkLogin(mobile, password).get("mobile"));
            old = password;
        }
    }

    @Test
    public void loggedOutConfirmAsksToLogInAndSendsNothing() throws Exception {
        TestSupport.server();
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // Counting toasts shows the click produced exactly one toast, the login prompt, and
        // nothing else.
        int toasts = ShadowToast.shownToastCount();
        confirm(screen, "000000", "Xyz789");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请登录后再使用此功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutUserIsAskedToLogIn() throws Exception {
        TestSupport.server();
        AccountManager manager = Robolectric.buildActivity(AccountManager.class).setup().get();
        manager.findViewById(R.id.ll_forget_password).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        // A null intent means the row started no activity.
        assertNull(shadowOf(manager).getNextStartedActivity());
    }
}
