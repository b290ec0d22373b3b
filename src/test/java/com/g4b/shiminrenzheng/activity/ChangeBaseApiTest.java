/*
 * Robolectric tests of the ChangeBaseApi screen, which edits the CAU, Openam and sign-portal base
 * addresses. The first test seeds a logged-in session in OpenamStorage and Sp, then checks that
 * the field hints show the addresses taken from TestSupport.server(). It then saves new addresses
 * and checks that the session is wiped, LoginActivity starts with loginSign "personalLogin", the
 * screen finishes and an alarm is set to reopen that same login. The second test saves a sign
 * address and then empty fields, and checks that each empty field falls back to its default.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeBaseApiTest {

    @Test
    public void saveStoresTheAddressesClearsTheLoginAndOpensLogin() throws Exception {
        // The server must be set up before the screen is built, because the hints asserted below
        // are built from its base address.
        StubServer server = TestSupport.server();
        OpenamStorage.saveAccessToken("token-1");
        OpenamStorage.saveRefreshToken("refresh-1");
        OpenamStorage.saveUnifyUserId("uid-1");
        // The mobile number is stored under a key derived from the user id, and saving must clear
        // it along with the tokens.
        Sp.putString(Common.mobile("uid-1"), "13800000000");
        ChangeBaseApi screen = Robolectric.buildActivity(ChangeBaseApi.class).setup().get();
        EditText cau = (EditText) screen.findViewById(R.id.addcauapi);
        assertEquals("Cau地址  " + server.base(), cau.getHint().toString());
        assertEquals("Openam地址  " + server.base() + "/caunion/oauth2",
                ((EditText) screen.findViewById(R.id.addopapi)).getHint().toString());

        cau.setText("http://127.0.0.1:18080");
        ((EditText) screen.findViewById(R.id.addopapi)).setText("http://127.0.0.1:18080/caunion/oauth2");
        // The click runs the whole reset synchronously; the assertions that follow do no waiting.
        screen.findViewById(R.id.save).performClick();
        assertEquals("http://127.0.0.1:18080", CauAPI.readBaseApi());
        assertEquals("http://127.0.0.1:18080/caunion/oauth2", OpenamAPI.readBaseApi());
        // Cleared session values read back as empty strings, not null.
        assertEquals("", OpenamStorage.readAccssToken());
        assertEquals("", OpenamStorage.readRefreshToken());
        assertEquals("", OpenamStorage.readUnifyUserId());
        assertEquals("", Sp.getString(Common.mobile("uid-1")));
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("personalLogin", login.getStringExtra("loginSign"));
        assertTrue(screen.isFinishing());
        // The shadow AlarmManager keeps the scheduled alarm, so the test can check that its
        // PendingIntent relaunches LoginActivity with the same extra as the direct start.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertTrue(shadowOf(restart.operation).isActivityIntent());
        assertEquals(LoginActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("personalLogin", shadowOf(restart.operation).getSavedIntent().getStringExtra("loginSign"));
    }

    @Test
    public void signAddressIsSavedAndEmptyAddressesFallBackToTheDefaults() throws Exception {
        TestSupport.server();
        ChangeBaseApi screen = Robolectric.buildActivity(ChangeBaseApi.class).setup().get();
        EditText sign = (EditText) screen.findViewById(R.id.addsignapi);
        sign.setText("http://127.0.0.1:18080/sign");
        screen.findViewById(R.id.savesign).performClick();
        assertEquals("http://127.0.0.1:18080/sign", WebActivity.readSignApi());
        // After a save, the hint is rebuilt from the stored sign address, with the label prefix in
        // front.
        assertEquals("签署箱地址  http://127.0.0.1:18080/sign", sign.getHint().toString());
        assertEquals("保存签署箱地址成功", ShadowToast.getTextOfLatestToast());

        // The default is read while the custom address is still stored; signDefault puts that
        // address back after reading.
        String defaultSign = signDefault();
        sign.setText("");
        screen.findViewById(R.id.savesign).performClick();
        assertEquals(defaultSign, WebActivity.readSignApi());
        // Neither address field was filled in this test, so save stores the fixed default CAU
        // address, and the Openam address is that value with /caunion/oauth2 appended.
        screen.findViewById(R.id.save).performClick();
        assertEquals("http://203.0.113.10:80", CauAPI.readBaseApi());
        assertEquals("http://203.0.113.10:80/caunion/oauth2", OpenamAPI.readBaseApi());
    }

    /** The sign-portal address WebActivity falls back to when none is saved. */
    private static String signDefault() {
        // The current value is kept first and restored last; without the restore, this read would
        // leave the sign address cleared for the rest of the test.
        String saved = OpenamStorage.readSignApi();
        OpenamStorage.saveSignApi(null);
        String fallback = WebActivity.readSignApi();
        OpenamStorage.saveSignApi(saved);
        return fallback;
    }
}
