/*
 * Exercises the G4BUnifyCore entry points through the SDK's real login screen against StubServer.
 * It covers login, the screen's links to registration and password reset, and the two user-info
 * calls that either answer or require logging in. The shared handle records the outcome in
 * one-element arrays, which the tests poll with TestSupport.waitFor. JUnit makes a new instance
 * per test, so each test starts with both slots null.
 */
package com.g4b.unifysdk;

import android.app.Activity;
import android.content.Intent;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.activity.RegisterActivity;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.unifysdk.activity.ChangePasswordActivity;
import com.g4b.unifysdk.activity.LoginActivity;
import com.g4b.unifysdk.model.Error;
import com.g4b.unifysdk.unify.handle.GetInfoHandle;
import com.g4b.unifysdk.unify.openamhandle.LoginHandle;
import com.g4b.unifysdk.unify.openammodel.ErrorResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class G4BUnifyCoreTest {

    /**
     * One-element arrays let the anonymous handle store results that the test reads afterwards.
     */
    private final HashMap[] user = new HashMap[1];
    private final Error[] error = new Error[1];
    private final LoginHandle handle = new LoginHandle() {
        @Override
        public void Error(Error e) {
            error[0] = e;
        }

        @Override
        public void Success(HashMap userInfo) {
            user[0] = userInfo;
        }
    };

    @Test
    public void loginDeliversTheUserMap() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "Abc123");
        LoginActivity login = TestAccounts.openLogin(handle);
        TestAccounts.fillLogin(login, mobile, "Abc123");
        TestSupport.waitFor(() -> user[0] != null);
        assertEquals(mobile, user[0].get("mobile"));
        // The uid in the map must equal the user ID stored by OpenamStorage, and an access token
        // must be stored as well.
        assertEquals(OpenamStorage.readUnifyUserId(), user[0].get("uid"));
        // A freshly registered account with no identity check reports user_level "3"; after
        // verifyIdentity, getInfo below reports "2".
        assertEquals("3", user[0].get("user_level"));
        assertNotNull(OpenamStorage.readAccssToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesAnEmptyPasswordAndAWrongOne() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "Abc123");
        LoginActivity login = TestAccounts.openLogin(handle);
        // The empty password is refused on the screen with a toast before any request, so no wait
        // is needed.
        TestAccounts.fillLogin(login, mobile, "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        // The wrong password reaches the server and comes back as both a toast and an Error,
        // leaving no token stored and the screen open.
        TestAccounts.fillLogin(login, mobile, "Abc124");
        TestSupport.waitFor(() -> error[0] != null);
        assertEquals("账户或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("登录失败！", error[0].getDescription());
        assertNull(user[0]);
        assertNull(OpenamStorage.readAccssToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginLinksOpenRegisterAndForgotPassword() throws Exception {
        TestSupport.server();
        LoginActivity login = TestAccounts.openLogin(handle);
        login.findViewById(R.id.txtRegister).performClick();
        // Registration is started through the application context, so it is read from the
        // application's queue; isBind is read with a default of true, so a missing extra would
        // fail.
        Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertFalse(register.getBooleanExtra("isBind", true));
        login.findViewById(R.id.txtForgetPassword).performClick();
        // The forgot-password screen is read from the login screen's own queue, and opening it
        // sets the static handle on ChangePasswordActivity.
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), forgot.getComponent().getClassName());
        assertNotNull(ChangePasswordActivity.handle);
    }

    @Test
    public void getInfoAnswersTheUserMapOrAsksToLogIn() throws Exception {
        StubServer server = TestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final HashMap[] info = new HashMap[1];
        final ErrorResp[] refused = new ErrorResp[1];
        GetInfoHandle infoHandle = new GetInfoHandle() {
            @Override
            public void Error(ErrorResp errorResp) {
                refused[0] = errorResp;
            }

            @Override
            public void Success(HashMap msg) {
                info[0] = msg;
            }
        };
        // While logged out, getInfo refuses before returning, so refused is checked without
        // waiting.
        G4BUnifyCore.getInfo(host, infoHandle);
        assertEquals("请先登录", refused[0].getError());

        String mobile = TestAccounts.newUser(server, "Abc123");
        String idNo = TestAccounts.newIdNumber();
        // The account is verified and logged in through the SDK before asking again, so the map
        // carries the verified ID number and name.
        TestAccounts.verifyIdentity(server, mobile, "Abc123", idNo, "王小明");
        TestAccounts.sdkLogin(mobile, "Abc123");
        G4BUnifyCore.getInfo(host, infoHandle);
        TestSupport.waitFor(() -> info[0] != null);
        assertEquals(idNo, info[0].get("ident_cert_no"));
        assertEquals("王小明", info[0].get("user_real_name"));
        assertEquals(mobile, info[0].get("mobile"));
        assertEquals("2", info[0].get("user_level"));
    }

    @Test
    public void getUserInfoLogsInFirstWhenLoggedOut() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "Abc123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final HashMap[] info = new HashMap[1];
        G4BUnifyCore.getUserInfo(host, new GetInfoHandle() {
            @Override
            public void Error(ErrorResp errorResp) {
            }

            @Override
            public void Success(HashMap msg) {
                info[0] = msg;
            }
        });
        // While logged out, getUserInfo shows the toast and starts LoginActivity instead of
        // refusing; finishing that login then delivers the info to the same handle.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        TestAccounts.fillLogin(Robolectric.buildActivity(LoginActivity.class, login).setup().get(), mobile, "Abc123");
        TestSupport.waitFor(() -> info[0] != null);
        assertEquals(mobile, info[0].get("mobile"));
    }
}
