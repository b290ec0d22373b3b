/*
 * Checks the personal page under Robolectric. One test covers a verified user's masked details,
 * the link to account management and the logout that clears every stored token. The other covers
 * the prompt shown when no real name is stored. The first test creates, verifies and logs in an
 * account on the stub server through TestAccounts before building the activity, because the
 * assertions made right after setup expect that stored data.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalAcitvityTest {

    /**
     * Both overloads cast the found view to TextView, so a wrong id fails with a
     * ClassCastException or a NullPointerException rather than a plain assertion message.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVerifiedUserAndLogoutClearsTheLogin() throws Exception {
        StubServer server = TestSupport.server();
        // The same password must be used to register, verify and log in, since each call checks it
        // against the account on the stub server.
        String mobile = TestAccounts.newUser(server, "Abc123");
        String idNo = TestAccounts.newIdNumber();
        TestAccounts.verifyIdentity(server, mobile, "Abc123", idNo, "王小明");
        TestAccounts.appLogin(mobile, "Abc123");
        // The user id is read before logout because logout clears it, and it is still needed to
        // build the mobile key checked at the end.
        String uid = OpenamStorage.readUnifyUserId();

        PersonalAcitvity personal = Robolectric.buildActivity(PersonalAcitvity.class).setup().get();
        // The view with id txtPhoneNum holds the verified name, while the masked number sits in
        // txtShoujihaoma.
        assertEquals("王小明", text(personal, R.id.txtPhoneNum));
        assertEquals("已认证", text(personal, R.id.txtIdCard));
        assertEquals("已认证", text(personal, R.id.txtZhengshu));
        // The mobile keeps its first three and last four digits, so 13912345678 shows as
        // 139****5678.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(personal, R.id.txtShoujihaoma));
        // The id number keeps its first three characters and everything from index 15, so an
        // 18-character number shows as 3 characters, 12 stars and 3 characters.
        assertEquals(idNo.substring(0, 3) + "************" + idNo.substring(15), text(personal, R.id.txtShenfenzheng));
        // Nothing logged under the activity's tag may contain the full id number.
        assertTrue(ShadowLog.getLogsForTag("PersonalAcitvity").stream().noneMatch(l -> l.msg.contains(idNo)));
        personal.findViewById(R.id.ll_zhanghuguanli).performClick();
        assertEquals(AccountManager.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());

        personal.findViewById(R.id.zhuxiao).performClick();
        Intent login = shadowOf(personal).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("personalLogin", login.getStringExtra("loginSign"));
        assertTrue(personal.isFinishing());
        // Logout leaves every stored value as an empty string rather than null, so the checks
        // compare with "".
        assertEquals("", OpenamStorage.readAccssToken());
        assertEquals("", OpenamStorage.readRefreshToken());
        assertEquals("", OpenamStorage.readUnifyUserId());
        assertEquals("", Sp.getString(Common.access_token));
        assertEquals("", Sp.getString(Common.mobile(uid)));
    }

    @Test
    public void liveCheckWithNoRealNameStoredAsksForTheRealNameCheckFirst() throws Exception {
        TestSupport.server();
        // No user is logged in, so tapping the certificate row finds no real name and asks the
        // user to do the real-name check, whose positive button opens ID card OCR.
        PersonalAcitvity personal = Robolectric.buildActivity(PersonalAcitvity.class).setup().get();
        personal.findViewById(R.id.ll_zhengshu).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您还没有进行实名认证，去认证吗？", text(ask, R.id.message));
        ask.findViewById(R.id.positiveButton).performClick();
        assertEquals(IdCardOcrActivity.class.getName(), shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
    }
}
