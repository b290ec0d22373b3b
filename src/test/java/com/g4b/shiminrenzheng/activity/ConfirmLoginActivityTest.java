/*
 * Robolectric tests of QR-scan login. MainActivity's scan icon starts the zxing SCAN intent, and
 * the test sends back the scanned text as that intent's result. Depending on the QR session label
 * ("ac_mobilecert" or "ac_facedect") and on whether a login and a certificate exist, the app then
 * starts ConfirmLoginActivity, LoginActivity, IdCardOcrActivity or the SDK login. A certificate
 * login asks for the PIN in NewPinDialog2, and the server then records "cert:" plus the serial; a
 * face login goes through RealManActivity and records "face:" plus the unify user id.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.g4b.shiminrenzheng.CertUser;
import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.custom.CustomDialog;
import com.g4b.shiminrenzheng.dialog.NewPinDialog2;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.activity.RealManActivity;
import com.g4b.unifysdk.activity.RealManActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.SecureRandom;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmLoginActivityTest {

    /**
     * Used as cardName when certificate() applies on CreatCert1.
     */
    private static final String NAME = "李小红";
    private static final SecureRandom RND = new SecureRandom();

    @Test
    public void certificateLoginByScan() throws Exception {
        StubServer server = TestSupport.server();
        String pin = certificate();
        String url = server.newQrSession("ac_mobilecert");
        // The auth id is everything after "auth_id="; adding 8 skips exactly those eight
        // characters, so "...?auth_id=abc" gives "abc".
        String authId = url.substring(url.indexOf("auth_id=") + 8);

        // After a scan, ConfirmLoginActivity receives the label and the auth id, the latter as
        // signText.
        Intent next = waitStarted(scan(url));
        assertEquals(ConfirmLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ac_mobilecert", next.getStringExtra("label"));
        assertEquals(authId, next.getStringExtra("signText"));
        ConfirmLoginActivity confirm = Robolectric.buildActivity(ConfirmLoginActivity.class, next).setup().get();

        Dialog dialog = openPinDialog(confirm);
        // The PIN has six characters, so dropping the first leaves five; the length check refuses
        // that and keeps the dialog open.
        enter(dialog, pin.substring(1));
        assertEquals("请输入六至八位数PIN码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Seven characters pass the length check but not the key, and the server session stays not
        // logged in.
        enter(dialog, "a" + pin);
        assertEquals("PIN码输入错误", ShadowToast.getTextOfLatestToast());
        assertFalse(server.qrLoggedIn(authId));

        // A fresh dialog is needed after the wrong PIN; openPinDialog waits for a new one.
        enter(openPinDialog(confirm), pin);
        Intent home = waitStarted(confirm);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        // The server records the certificate serial that the app stored at Common.index.
        assertEquals("cert:" + Sp.getString(Common.certSn(Common.index)), server.qrStatus(authId));
    }

    @Test
    public void scanWithoutLoginOrCertificate() throws Exception {
        StubServer server = TestSupport.server();
        String portal = server.base() + "/portal?targetUrl=" + server.base();
        // A portal QR scanned with no login in place leads to the app's LoginActivity.
        Intent login = waitStarted(scan(portal));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        String url = server.newQrSession("ac_mobilecert");
        MainActivity main = scan(url);
        clickPositive(main);
        // Without a certificate, the dialog's positive button starts ID-card OCR, which carries
        // the "QRcodeCertLogin" sign and the auth id so that applying can continue the login.
        Intent idCard = waitStarted(main);
        assertEquals(IdCardOcrActivity.class.getName(), idCard.getComponent().getClassName());
        assertEquals("QRcodeCertLogin", idCard.getStringExtra("realNameSign"));
        assertEquals(url.substring(url.indexOf("auth_id=") + 8), idCard.getStringExtra("signText"));

        main = scan(server.newQrSession("ac_facedect"));
        clickPositive(main);
        Intent sdkLogin = waitStarted(main);
        // A face session without a login opens the SDK's LoginActivity, not the app's.
        assertEquals(com.g4b.unifysdk.activity.LoginActivity.class.getName(), sdkLogin.getComponent().getClassName());
    }

    @Test
    public void faceLoginByScan() throws Exception {
        StubServer server = TestSupport.server();
        CertUser user = CertUser.certified(server);
        String url = server.newQrSession("ac_facedect");
        String authId = url.substring(url.indexOf("auth_id=") + 8);

        Intent next = waitStarted(scan(url));
        assertEquals("ac_facedect", next.getStringExtra("label"));
        ConfirmLoginActivity confirm = Robolectric.buildActivity(ConfirmLoginActivity.class, next).setup().get();
        // For the face label, the confirm button goes straight to RealManActivity, with the user's
        // ID number and name and no PIN dialog.
        confirm.findViewById(R.id.btnConfirmLogin).performClick();
        Intent face = waitStarted(confirm);
        assertEquals(RealManActivity.class.getName(), face.getComponent().getClassName());
        assertEquals(user.idNo, face.getStringExtra("idCardNumber"));
        assertEquals(user.name, face.getStringExtra("idCardName"));

        RealManActivity realMan = Robolectric.buildActivity(RealManActivity.class, face).setup().get();
        RealManActivityTest.deliverLiveness(realMan, RealManActivityTest.video(5), com.g4b.unifysdk.R.string.verify_success);
        assertEquals(MainActivity.class.getName(), waitStarted(confirm).getComponent().getClassName());   // the licence refusal's "刷脸失败"
        // A second MainActivity start, read here, follows the successful login and comes with the
        // success toast.
        Intent home = waitStarted(confirm);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        // The server records the face login against the logged-in unify user id.
        assertEquals("face:" + OpenamStorage.readUnifyUserId(), server.qrStatus(authId));
    }

    @Test
    public void failedCertificateListLetsGoOfTheScreen() throws Exception {
        TestSupport.server();
        CauAPI.getInstant();   // made while the address is the stand-in's: it keeps it for its other calls
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmLoginActivity.class)
                .putExtra("label", "ac_mobilecert").putExtra("serviceSign", "activity").putExtra("signText", "auth-1");
        ConfirmLoginActivity confirm = Robolectric.buildActivity(ConfirmLoginActivity.class, intent).setup().get();
        // The unreachable address is saved only after the screen is built, so the failure happens
        // on the click.
        OpenamStorage.saveCauApi("http://127.0.0.1:1");   // the CAU server can't be reached
        confirm.findViewById(R.id.btnConfirmLogin).performClick();
        // The progress dialog shown by the click is captured now. Once the toast moves past the
        // checking message, the dialog must be closed, so a failed certificate list does not leave
        // the screen blocked.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !"检测证书有效性".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    // ---- shared with QRServiceTest ----

    /** A certificate for a new person, applied on CreatCert1 with the default PIN; returns the PIN. */
    public static String certificate() throws Exception {
        // A random valid ID number gives each run a new person.
        String id = idNumber();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatCert1.class)
                .putExtra("sign", "sign").putExtra("cardName", NAME).putExtra("cardNumber", id);
        CreatCert1 apply = Robolectric.buildActivity(CreatCert1.class, intent).setup().get();
        // The positive button applies with the default PIN.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(CreatCert2.class.getName(), waitStarted(apply).getComponent().getClassName());
        // The default PIN is the last six characters of the 18-character ID number, the same value
        // the keystore checks in CreatCert1Test open with.
        return id.substring(12);
    }

    /** Taps the confirm button and returns the PIN dialog opened once the certificate is found valid. */
    public static Dialog openPinDialog(ConfirmLoginActivity confirm) throws Exception {
        // The dialog that was latest before the click is kept, so the wait accepts only a newly
        // opened NewPinDialog2 and not one left from an earlier attempt.
        final Dialog before = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnConfirmLogin).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewPinDialog2 && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Only fills the field and clicks confirm; the caller reads the toast or waits for what
     * follows.
     */
    public static void enter(Dialog pin, String text) {
        ((EditText) pin.findViewById(R.id.ed_text)).setText(text);
        pin.findViewById(R.id.btnConfirm).performClick();
    }

    /** The home screen, its scan icon tapped and the scanner's answer delivered as the zxing scanner gives it. */
    static MainActivity scan(String text) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgSaoyisao).performClick();
        Intent scanner = shadowOf(main).getNextStartedActivity();
        // The scanner intent must use the SCAN action and be pinned to the app's own package.
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        assertEquals(main.getPackageName(), scanner.getPackage());
        // The result is sent as RESULT_OK with the text in the SCAN_RESULT extra.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
        return main;
    }

    private static void clickPositive(MainActivity main) throws Exception {
        // The CustomDialog appears asynchronously after the scan, so the test polls until it is
        // showing before pressing its button.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    static Intent waitStarted(Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so the lambda stores
        // it in the array; a second call would return the next start or null.
        TestSupport.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /** A valid resident ID number (birth date and check digit). */
    private static String idNumber() {
        // The 17 base characters are a fixed six-digit prefix, a year from 1960 to 1999, a month
        // from 01 to 12, a day from 01 to 28 (valid in every month) and a three-digit sequence.
        String s = "110101" + (1960 + RND.nextInt(40)) + String.format("%02d%02d%03d", 1 + RND.nextInt(12), 1 + RND.nextInt(28), RND.nextInt(1000));
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        // Each digit times its weight is summed, and sum % 11 picks the check character; for
        // example, a sum of 200 gives 200 % 11 = 2, which picks 'X'.
        return s + "10X98765432".charAt(sum % 11);
    }
}
