/*
 * Checks the password-reset screen that G4BUnifyCore.ForgetPassword opens, which needs no login.
 * The user types a number, gets an SMS code through the captcha, and sets a new password typed
 * twice. The success test proves the reset by logging in with the new and old passwords. The
 * refusal test covers mismatched passwords, caught on the screen, and a wrong code, refused by the
 * server. The handle's callbacks land in the two array fields, which JUnit creates afresh for each
 * test method.
 */
package com.g4b.unifysdk.activity;

import android.app.Activity;
import android.widget.EditText;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.R;
import com.g4b.unifysdk.TestAccounts;
import com.g4b.unifysdk.model.Error;
import com.g4b.unifysdk.unify.handle.ChangePasswordHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ChangePasswordActivityTest {

    private final String[] done = new String[1];
    private final Error[] failed = new Error[1];

    /** G4BUnifyCore.ForgetPassword opens the screen. */
    private ChangePasswordActivity open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        G4BUnifyCore.ForgetPassword(host, new ChangePasswordHandle() {
            @Override
            public void Error(Error error) {
                failed[0] = error;
            }

            @Override
            public void Success(String msg) {
                done[0] = msg;
            }
        });
        return Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills the code and both password fields and then taps confirm, so each call is one complete
     * submission.
     */
    private static void fill(Activity screen, String code, String password, String again) {
        ((EditText) screen.findViewById(R.id.editAuthCode)).setText(code);
        ((EditText) screen.findViewById(R.id.editNewPsw)).setText(password);
        ((EditText) screen.findViewById(R.id.editNewPsw2)).setText(again);
        screen.findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "Abc123");
        // There is no sdkLogin here; the number is typed into editPhoneNum instead of coming from
        // a login.
        ChangePasswordActivity screen = open();
        ((EditText) screen.findViewById(R.id.editPhoneNum)).setText(mobile);
        screen.findViewById(R.id.btnAuthCode).performClick();
        TestAccounts.passCaptcha(server);
        // After a code is sent, the send button stays disabled, so a second request cannot be
        // tapped at once.
        assertFalse(screen.findViewById(R.id.btnAuthCode).isEnabled());
        fill(screen, server.lastSms(mobile), "Xyz789", "Xyz789");
        TestSupport.waitFor(() -> done[0] != null);
        assertEquals("密码修改成功", done[0]);
        assertTrue(screen.isFinishing());
        // sdkLogin returns the user's info map for an accepted password and null for a refused
        // one, which the next line relies on.
        assertEquals(mobile, TestAccounts.sdkLogin(mobile, "Xyz789").get("mobile"));
        assertNull(TestAccounts.sdkLogin(mobile, "Abc123"));
    }

    @Test
    public void wrongCodeAndUnequalPasswordsAreRefused() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "Abc123");
        ChangePasswordActivity screen = open();
        ((EditText) screen.findViewById(R.id.editPhoneNum)).setText(mobile);
        // Xyz788 differs from Xyz789, so the screen refuses the submission with a toast before
        // calling the server.
        fill(screen, "000000", "Xyz789", "Xyz788");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // No code was ever requested in this test, so 000000 is not a code the server sent, and
        // the server refuses it.
        fill(screen, "000000", "Xyz789", "Xyz789");
        TestSupport.waitFor(() -> failed[0] != null);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("修改失败！", failed[0].getDescription());
        assertNull(done[0]);
        // A failed reset leaves the screen open for another attempt.
        assertFalse(screen.isFinishing());
    }
}
