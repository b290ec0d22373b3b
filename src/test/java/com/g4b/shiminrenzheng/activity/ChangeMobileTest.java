/*
 * Robolectric tests of ChangeMobile, reached the way a user reaches it, through AccountManager's
 * change-mobile entry. Each test registers and logs in a user through TestAccounts against the
 * test server and then fills the old number, the password and the new number. The first test
 * requests a code, passes the captcha, enters the SMS code the server sent to the new number and
 * confirms; it then checks the toast, the stored mobile and an SDK login with the new number. The
 * second test checks that an empty password and a wrong password both leave the account unchanged.
 */
package com.g4b.shiminrenzheng.activity;

import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ChangeMobileTest {

    /**
     * ChangeMobile is built from the intent that AccountManager actually starts, so whatever
     * extras that screen passes are present.
     */
    private ChangeMobile open(String mobile, String password, String newMobile) {
        AccountManager manager = Robolectric.buildActivity(AccountManager.class).setup().get();
        manager.findViewById(R.id.ll_change_mobile).performClick();
        ChangeMobile screen = Robolectric.buildActivity(ChangeMobile.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.editPhoneNum)).setText(mobile);
        ((EditText) screen.findViewById(R.id.editNewPsw)).setText(password);
        ((EditText) screen.findViewById(R.id.editNewPhoneNum)).setText(newMobile);
        return screen;
    }

    /**
     * The key follows the unify user id of whoever is logged in now, so this reads that user's
     * stored number.
     */
    private static String storedMobile() {
        return Sp.getString(Common.mobile(OpenamStorage.readUnifyUserId()));
    }

    @Test
    public void codeToTheNewNumberMovesTheAccount() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "Abc123");
        // The first three digits of a fresh number are replaced with 199; for example, 13912345678
        // becomes 19912345678.
        String newMobile = "199" + TestAccounts.newMobile().substring(3);
        TestAccounts.appLogin(mobile, "Abc123");
        ChangeMobile screen = open(mobile, "Abc123", newMobile);
        screen.findViewById(R.id.btnAuthCode).performClick();
        TestAccounts.passCaptcha(server);
        // Once the code has been requested, the code button is disabled.
        assertFalse(screen.findViewById(R.id.btnAuthCode).isEnabled());
        ((EditText) screen.findViewById(R.id.editAuthCode)).setText(server.lastSms(newMobile));
        screen.findViewById(R.id.btnConfirm).performClick();
        // Confirming is asynchronous, so the test polls until the screen finishes before reading
        // the toast and the stored data.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("手机号码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(newMobile, storedMobile());
        // The SDK login with the new number and the old password must return that number, which
        // shows the server moved the account and not only local storage.
        assertEquals(newMobile, TestAccounts.sdkLogin(newMobile, "Abc123").get("mobile"));
    }

    @Test
    public void emptyPasswordAndWrongPasswordAreRefused() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "Abc123");
        TestAccounts.appLogin(mobile, "Abc123");
        ChangeMobile screen = open(mobile, "", TestAccounts.newMobile());
        ((EditText) screen.findViewById(R.id.editAuthCode)).setText("000000");
        screen.findViewById(R.id.btnConfirm).performClick();
        // The empty password is refused locally, so the toast is already there without waiting.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editNewPsw)).setText("Abc124");
        screen.findViewById(R.id.btnConfirm).performClick();
        // The wrong password is only known after a server round trip, so the test waits for this
        // toast.
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(mobile, storedMobile());
    }
}
