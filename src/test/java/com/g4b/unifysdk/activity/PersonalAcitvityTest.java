/*
 * Tests the personal-info screen. G4BUnifyCore.getUserInfo returns a logged-in user's info and
 * starts PersonalAcitvity. That screen shows the name, the verification states, and a masked
 * number and ID, and its logout row clears every stored login value. A second test shows the
 * labels for a user who never verified an identity. Values are compared with what TestAccounts
 * created on the StubServer.
 */
package com.g4b.unifysdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.R;
import com.g4b.unifysdk.TestAccounts;
import com.g4b.unifysdk.unify.UnifyApi;
import com.g4b.unifysdk.unify.handle.GetInfoHandle;
import com.g4b.unifysdk.unify.openammodel.ErrorResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalAcitvityTest {

    /**
     * Works for any view that extends TextView, including EditText.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void getUserInfoShowsTheVerifiedUserAndLogoutClearsTheLogin() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "Abc123");
        String idNo = TestAccounts.newIdNumber();
        // The identity is verified on the server before the SDK login, so the user is already
        // verified when getUserInfo runs.
        TestAccounts.verifyIdentity(server, mobile, "Abc123", idNo, "王小明");
        TestAccounts.sdkLogin(mobile, "Abc123");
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
        TestSupport.waitFor(() -> info[0] != null);
        // user_level reads "2" once the identity is verified.
        assertEquals("2", info[0].get("user_level"));
        // getUserInfo also starts PersonalAcitvity from the host. That intent is checked here and
        // then used to build the screen.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PersonalAcitvity.class.getName(), started.getComponent().getClassName());

        PersonalAcitvity personal = Robolectric.buildActivity(PersonalAcitvity.class, started).setup().get();
        // txtPhoneNum shows the verified name, whatever its id suggests.
        assertEquals("王小明", text(personal, R.id.txtPhoneNum));
        assertEquals("已认证", text(personal, R.id.txtIdCard));
        assertEquals("已认证", text(personal, R.id.txtZhengshu));
        // Keeps the first three characters and everything from index 7 on. For example,
        // 13812345678 shows as 138****5678.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(personal, R.id.txtShoujihaoma));
        // Keeps three characters, hides the next twelve, and shows from index 15 on, so an
        // 18-character ID shows only its first and last three.
        assertEquals(idNo.substring(0, 3) + "************" + idNo.substring(15), text(personal, R.id.txtShenfenzheng));
        // The full ID number must never appear in the screen's log.
        assertTrue(ShadowLog.getLogsForTag("PersonalAcitvity").stream().noneMatch(l -> l.msg.contains(idNo)));
        personal.findViewById(R.id.ll_zhanghuguanli).performClick();
        assertEquals(AccountManager.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());

        // Logout ends the screen and sets both tokens to null. The mobile and ID number read back
        // as empty strings, not null.
        personal.findViewById(R.id.zhuxiao).performClick();
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(personal.isFinishing());
        assertNull(OpenamStorage.readAccssToken());
        assertNull(OpenamStorage.readRefreshToken());
        assertFalse(UnifyApi.logined());
        assertEquals("", OpenamStorage.readMobile());
        assertEquals("", OpenamStorage.readIdnetCertNo());
    }

    @Test
    public void unverifiedUserShowsNothingVerified() throws Exception {
        StubServer server = TestSupport.server();
        TestAccounts.sdkLogin(TestAccounts.newUser(server, "Abc123"), "Abc123");
        // Built without an intent, so the screen takes the user from the stored login.
        PersonalAcitvity personal = Robolectric.buildActivity(PersonalAcitvity.class).setup().get();
        assertEquals("未实名", text(personal, R.id.txtPhoneNum));
        assertEquals("未认证", text(personal, R.id.txtIdCard));
        assertEquals("未认证", text(personal, R.id.txtZhengshu));
        // With no verified identity, the ID field shows the unverified label instead of a masked
        // number.
        assertEquals("未实名", text(personal, R.id.txtShenfenzheng));
    }
}
