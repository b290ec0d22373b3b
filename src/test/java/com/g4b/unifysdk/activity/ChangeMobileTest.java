/*
 * Drives the ChangeMobile screen under Robolectric against a StubServer. The first test moves a
 * logged-in account to a new number using SMS codes sent to both numbers. The other two check the
 * refusals a user sees: when logged out, when the old number's code is blank, and when the
 * password is wrong. Each screen is built from the intent that AccountManager or G4BUnifyCore
 * started, so it gets the same extras as in the app. Outcomes are read from Robolectric's toasts
 * and from handle callbacks captured in one-element arrays.
 */
package com.g4b.unifysdk.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.R;
import com.g4b.unifysdk.TestAccounts;
import com.g4b.unifysdk.model.Error;
import com.g4b.unifysdk.unify.handle.ChangeMobileHandle;
import com.g4b.unifysdk.unify.handle.GetInfoHandle;
import com.g4b.unifysdk.unify.openammodel.ErrorResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ChangeMobileTest {

    /**
     * Casts the found view to EditText, so field must be the id of an editable field on the given
     * screen.
     */
    private static void fill(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void bothCodesMoveTheAccountToTheNewNumber() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "Abc123");
        String newMobile = TestAccounts.newMobile();
        TestAccounts.sdkLogin(mobile, "Abc123");
        AccountManager manager = Robolectric.buildActivity(AccountManager.class).setup().get();
        manager.findViewById(R.id.ll_change_mobile).performClick();
        // getNextStartedActivity returns the intent that tapping the change-mobile row started, so
        // the screen receives the extras AccountManager passed.
        ChangeMobile screen = Robolectric.buildActivity(ChangeMobile.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        // The old number comes from the sdkLogin above and is shown after the label prefix.
        assertEquals("手机号:" + mobile, ((TextView) screen.findViewById(R.id.editPhoneNum)).getText().toString());
        screen.findViewById(R.id.btnAuthCode).performClick();
        // Each code request goes through the server's captcha step, and passCaptcha completes it.
        // The old number's SMS is therefore sent before the new number is entered and requested.
        TestAccounts.passCaptcha(server);
        fill(screen, R.id.editNewPhoneNum, newMobile);
        screen.findViewById(R.id.btnNAuthCode).performClick();
        TestAccounts.passCaptcha(server);
        // lastSms returns the latest code the server sent to that number, so each field gets the
        // code for its own number.
        fill(screen, R.id.editAuthCode, server.lastSms(mobile));
        fill(screen, R.id.editNewAuthCode, server.lastSms(newMobile));
        fill(screen, R.id.editNewPsw, "Abc123");
        screen.findViewById(R.id.btnConfirm).performClick();
        // Waits for the first success toast. The next line uses showedToast, which searches every
        // toast shown rather than only the latest, so both messages are checked.
        TestSupport.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("手机号码修改成功"));

        // A one-element array lets the anonymous handle hand its result back. Error is left empty,
        // so a failed lookup leaves info[0] null and the wait below never passes.
        final HashMap[] info = new HashMap[1];
        G4BUnifyCore.getInfo(screen, new GetInfoHandle() {
            @Override
            public void Error(ErrorResp errorResp) {
            }

            @Override
            public void Success(HashMap msg) {
                info[0] = msg;
            }
        });
        TestSupport.waitFor(() -> info[0] != null);
        // The account's info now reports the new number, which shows the change reached the server
        // and not just the screen.
        assertEquals(newMobile, info[0].get("mobile"));
    }

    @Test
    public void loggedOutConfirmAsksToLogIn() throws Exception {
        TestSupport.server();
        // Built with no intent and with nobody logged in.
        ChangeMobile screen = Robolectric.buildActivity(ChangeMobile.class).setup().get();
        fill(screen, R.id.editAuthCode, "000000");
        fill(screen, R.id.editNewPhoneNum, TestAccounts.newMobile());
        fill(screen, R.id.editNewAuthCode, "000000");
        fill(screen, R.id.editNewPsw, "Abc123");
        screen.findViewById(R.id.btnConfirm).performClick();
        // Asserted without waiting, so the login check runs on the click itself, before any
        // request.
        assertEquals("请登录后再使用此功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyCodeAndWrongPasswordAreRefused() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "Abc123");
        TestAccounts.sdkLogin(mobile, "Abc123");
        final String[] done = new String[1];
        final Error[] failed = new Error[1];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // changeMobile starts ChangeMobile from host, and the handle records which callback runs.
        G4BUnifyCore.changeMobile(host, new ChangeMobileHandle() {
            @Override
            public void Error(Error error) {
                failed[0] = error;
            }

            @Override
            public void Success(String msg) {
                done[0] = msg;
            }
        });
        ChangeMobile screen = Robolectric.buildActivity(ChangeMobile.class, shadowOf(host).getNextStartedActivity()).setup().get();
        fill(screen, R.id.editNewPhoneNum, TestAccounts.newMobile());
        fill(screen, R.id.editNewAuthCode, "000000");
        // Abc124 differs from the account's password Abc123 in its last character. The server
        // refuses it once the blank old code is filled in.
        fill(screen, R.id.editNewPsw, "Abc124");
        screen.findViewById(R.id.btnConfirm).performClick();
        // With the old number's code empty, the click is refused at once, before any request, so
        // no wait is needed.
        assertEquals("请输入旧手机的验证码", ShadowToast.getTextOfLatestToast());
        fill(screen, R.id.editAuthCode, "000000");
        screen.findViewById(R.id.btnConfirm).performClick();
        // The server's refusal appears as its own message in a toast, while the handle receives a
        // generic description and Success is never called.
        TestSupport.waitFor(() -> failed[0] != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("修改失败！", failed[0].getDescription());
        assertNull(done[0]);
    }
}
