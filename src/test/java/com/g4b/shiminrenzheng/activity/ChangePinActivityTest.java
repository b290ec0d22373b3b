/*
 * Robolectric tests of ChangePinActivity, which re-protects the keystore file and the stored
 * signing-certificate data that CreatCert1 created under a PIN. The tests use the CreatCert1Test
 * helpers: loginUser and applyCert set up a certificate with a known PIN, and keyStore opens the
 * file named by the ID number. The first test changes the PIN and checks that the ID is not
 * printed, that the screen returns to PersonCertActivity, that only the new PIN opens the
 * keystore, and that the old PIN now counts as a wrong attempt. The second test checks the
 * input-rule toasts and then the daily lock that follows six wrong old PINs.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.P12DataUtil;
import com.g4b.shiminrenzheng.util.Sp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.g4b.shiminrenzheng.activity.CreatCert1Test.applyCert;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.click;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.keyStore;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.loginUser;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.printing;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.text;
import static com.g4b.shiminrenzheng.activity.CreatCert1Test.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ChangePinActivityTest {

    @Test
    public void changesPinOnKeystoreAndServer() throws Exception {
        StubServer server = TestSupport.server();
        String id = loginUser(server, true);
        applyCert(id, "abc12345", "sign");

        StringBuilder printed = new StringBuilder();
        // printing captures System.out for the whole change, so the check below covers anything
        // the screen prints.
        Intent back = printing(printed, () -> waitStarted(enter("abc12345", "xyz98765", "xyz98765")));
        assertFalse(printed.toString().contains(id));
        assertEquals(PersonCertActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("PIN码修改成功", ShadowToast.getTextOfLatestToast());
        keyStore(id, "xyz98765");
        try {
            // Loading with the old PIN must throw IOException; if it succeeds, the file was not
            // re-protected, and fail ends the test.
            keyStore(id, "abc12345");
            fail("old PIN still opens the keystore");
        } catch (java.io.IOException expected) {
        }
        // The stored signing P12 must also decode with the MD5 of the new PIN, not just the
        // keystore file.
        assertFalse(P12DataUtil.getX509CertFromP12Data(Sp.getString(Common.signcert(Common.index)), MD5Util.string2MD5("xyz98765")).isEmpty());

        // The old PIN is now wrong, so this counts as the first failed attempt; the toast reports
        // five left.
        ChangePinActivity again = enter("abc12345", "new54321", "new54321");
        assertEquals("请判断旧密码是否正确,如果再连续输入5次错误本功能今天将被锁定", ShadowToast.getTextOfLatestToast());
        ((EditText) again.findViewById(R.id.editOldPin)).setText("xyz98765");
        again.findViewById(R.id.btn_pass_reset).performClick();
        // Retrying on the same screen with the right old PIN still works after a failed attempt.
        waitStarted(again);
        keyStore(id, "new54321");
    }

    @Test
    public void sixWrongPinsLockTheDay() throws Exception {
        StubServer server = TestSupport.server();
        String id = loginUser(server, true);
        applyCert(id, "abc12345", "sign");

        ChangePinActivity activity = enter("abc12345", "xyz98765", "xyz98764");
        // Mismatched new PINs are refused with their own toast.
        assertEquals("两次输入新PIN码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.editNewPin)).setText("12345678");
        ((EditText) activity.findViewById(R.id.editNewPin1)).setText("12345678");
        activity.findViewById(R.id.btn_pass_reset).performClick();
        // An all-digit PIN of the right length is refused by the letters-and-digits rule.
        assertEquals("请输入同时包含字母和数字的6-8位新PIN码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.editNewPin)).setText("xyz98765");
        ((EditText) activity.findViewById(R.id.editNewPin1)).setText("xyz98765");
        ((EditText) activity.findViewById(R.id.editOldPin)).setText("wrong123");
        // This second screen is built before any wrong attempt. Its click after the count runs out
        // gets no assertion, and the locked state is checked afterwards on a third screen.
        ChangePinActivity other = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        // Attempts one to five each report the remaining count, 6 - i; for example, i = 2 gives 4.
        // The sixth attempt is not checked for a toast, only for its effect.
        for (int i = 1; i <= 6; i++) {
            activity.findViewById(R.id.btn_pass_reset).performClick();
            if (i < 6) {
                assertEquals("请判断旧密码是否正确,如果再连续输入" + (6 - i) + "次错误本功能今天将被锁定", ShadowToast.getTextOfLatestToast());
            }
        }
        assertFalse(activity.findViewById(R.id.btn_pass_reset).isEnabled());
        ((EditText) other.findViewById(R.id.editOldPin)).setText("wrong123");
        ((EditText) other.findViewById(R.id.editNewPin)).setText("xyz98765");
        ((EditText) other.findViewById(R.id.editNewPin1)).setText("xyz98765");
        other.findViewById(R.id.btn_pass_reset).performClick();

        // A screen built after the lock starts with its button and old-PIN field disabled and
        // shows the lock message, so the count outlives the screen that reached it.
        ChangePinActivity locked = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        assertFalse(locked.findViewById(R.id.btn_pass_reset).isEnabled());
        assertFalse(locked.findViewById(R.id.editOldPin).isEnabled());
        assertEquals("您今天输入pin码错误次数已经超过限制，本功能已被锁定，请于明天重试", text(locked, R.id.msg));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button leads to faceActivity with cert1 "deleteCert1".
        click(dialog, R.id.positiveButton);
        Intent face = waitStarted(locked);
        assertEquals(faceActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("deleteCert1", face.getStringExtra("cert1"));
        // The original PIN still opens the keystore, so wrong attempts and the lock changed
        // nothing in the file.
        keyStore(id, "abc12345");
    }

    /**
     * Each call builds a new screen, fills the old PIN, the new PIN and its repeat, and clicks
     * once; the caller then reads the toast or waits for the next started activity.
     */
    private static ChangePinActivity enter(String oldPin, String newPin, String newPin1) {
        ChangePinActivity activity = Robolectric.buildActivity(ChangePinActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editOldPin)).setText(oldPin);
        ((EditText) activity.findViewById(R.id.editNewPin)).setText(newPin);
        ((EditText) activity.findViewById(R.id.editNewPin1)).setText(newPin1);
        activity.findViewById(R.id.btn_pass_reset).performClick();
        return activity;
    }
}
