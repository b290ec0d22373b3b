/*
 * Exercises registration as reached from the SDK login screen: requesting the SMS code behind a
 * captcha, the on-screen form checks, a refused wrong code and the ID card scan path. A successful
 * registration logs the user in and stores the account and mobile under keys built from
 * OpenamStorage values. It then shows RegisterDialog, whose confirm button moves on to ID card
 * OCR. The xxhdpi qualifier fixes screen density for every test in the class.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.TestAccounts;
import com.megvii.idcardlib.IDCardScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class RegisterActivityTest {

    /** Opened by the SDK login screen's register link (G4BUnifyCore.register), which waits for the result. */
    private static RegisterActivity open() {
        // The register link starts RegisterActivity through the application context, so the Intent
        // is taken from the application's shadow and used to build the activity with the extras
        // that call set.
        TestAccounts.openLogin(null).findViewById(com.g4b.unifysdk.R.id.txtRegister).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /**
     * All five fields are set before the register button is pressed, so one call gives a full
     * submission; an empty string tests a missing field.
     */
    static void fill(RegisterActivity reg, String mobile, String code, String pw, String pw2, String acc) {
        ((EditText) reg.findViewById(R.id.editPhoneNum)).setText(mobile);
        ((EditText) reg.findViewById(R.id.editAuthCode)).setText(code);
        ((EditText) reg.findViewById(R.id.editLoginPassword)).setText(pw);
        ((EditText) reg.findViewById(R.id.editLoginPassword2)).setText(pw2);
        ((EditText) reg.findViewById(R.id.edituniUserAcc)).setText(acc);
        reg.findViewById(R.id.btnRegister).performClick();
    }

    @Test
    public void registersWithTheSmsCodeLogsInAndOffersTheRealNameCheck() throws Exception {
        StubServer server = TestSupport.server();
        // A fresh generated mobile keeps its last eight digits, but its first three are replaced
        // by 199.
        String mobile = "199" + TestAccounts.newMobile().substring(3);
        RegisterActivity reg = open();
        ((EditText) reg.findViewById(R.id.editPhoneNum)).setText(mobile);
        reg.findViewById(R.id.btnAuthCode).performClick();
        TestAccounts.passCaptcha(server);
        // Right after the code request passes the captcha, the code button must be disabled.
        assertFalse(reg.findViewById(R.id.btnAuthCode).isEnabled());

        // The account name is "user" plus the mobile from index 5, so 19912345678 gives
        // user345678.
        String acc = "user" + mobile.substring(5);
        // The SMS code is taken from what the stub server last sent to this mobile, so it is
        // always the valid one.
        fill(reg, mobile, server.lastSms(mobile), "abc123", "abc123", acc);
        // Registration and the login that follows complete asynchronously, so the test polls first
        // for the dialog and then for the stored account name.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterDialog);
        TestSupport.waitFor(() -> acc.equals(Sp.getString(Common.uniUserAcc(OpenamStorage.readUniUserAcc()))));
        assertEquals(mobile, Sp.getString(Common.mobile(OpenamStorage.readUnifyUserId())));
        assertTrue(ShadowToast.showedToast("注册成功！"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnConfirm).performClick();
        // Confirming the dialog finishes registration and starts ID card OCR with the realNameSign
        // extra set.
        assertTrue(reg.isFinishing());
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertEquals(IdCardOcrActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("realNameSign", next.getStringExtra("realNameSign"));
    }

    @Test
    public void screenChecksAndAWrongSmsCodeAreRefused() throws Exception {
        TestSupport.server();
        String mobile = TestAccounts.newMobile();
        RegisterActivity reg = open();
        // An empty mobile and mismatched passwords are both refused on screen with a toast before
        // any request is sent.
        fill(reg, "", "123456", "abc123", "abc123", "someuser");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        fill(reg, mobile, "123456", "abc123", "abc124", "someuser");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        // A code of 000000 is not the one the server sent, so registration fails, no
        // RegisterDialog appears, and the access token stays null because it was never written.
        fill(reg, mobile, "000000", "abc123", "abc123", "someuser");
        TestSupport.waitFor(() -> ShadowToast.showedToast("注册失败！"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof RegisterDialog);
        assertNull(OpenamStorage.readAccssToken());
    }

    @Test
    public void idCardScanOpensTheScannerAndAFailedRecognitionClosesTheProgress() throws Exception {
        TestSupport.server();
        RegisterActivity reg = open();
        reg.findViewById(R.id.btnScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(IDCardScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Three bytes stand in for the scanned image; recognition of them fails, so a failure
        // toast appears and the progress dialog must already be closed.
        shadowOf(reg).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("idcardImg", new byte[]{1, 2, 3}));
        TestSupport.waitFor(() -> "请求失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
