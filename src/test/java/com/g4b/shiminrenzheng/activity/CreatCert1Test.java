/*
 * Robolectric tests of certificate application on CreatCert1, its routing by the "sign" extra, the
 * faceActivity gate and SdkCreatCert1's silent apply. CreatCert1 opens a dialog whose positive
 * button applies with a default PIN and whose negative button asks for the user's own PIN. After
 * the server issues the certificates, the app stores serials and key material in Sp, writes a
 * keystore file named by the ID number and adds a certList.txt entry, then starts the next screen.
 * The helpers below are shared with other tests: loginUser registers and logs in through direct
 * posts and OpenamAPI, start and applyCert drive the screen, and keyStore, assertNotLogged and
 * printing check what was left behind.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.cau.CertStorage;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.handle.AccessTokenRespHandle;
import com.g4b.shiminrenzheng.openam.handle.GetInfoRespHandle;
import com.g4b.shiminrenzheng.openam.model.AccessTokenRequestParam;
import com.g4b.shiminrenzheng.openam.model.AccessTokenResp;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.openam.model.GetInfoRequestParam;
import com.g4b.shiminrenzheng.openam.model.GetInfoResp;
import com.g4b.shiminrenzheng.server.DataSignService;
import com.g4b.shiminrenzheng.util.CaCSRUtil;
import com.g4b.shiminrenzheng.util.FileService;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.unify.handle.RealManVerifyHandle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import Interface.onServerHandler;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreatCert1Test {

    /**
     * Sent as cardName and as the real-name fullName, so the screens and the server's answers echo
     * it back.
     */
    static final String NAME = "王小明";
    private static final SecureRandom RND = new SecureRandom();

    @Test
    public void appliesWithOwnPinThenDefaultPin() throws Exception {
        StubServer server = TestSupport.server();
        String id = loginUser(server, true);

        Intent shown = applyCert(id, "abc12345", "sign");
        assertEquals(CreatCert2.class.getName(), shown.getComponent().getClassName());
        // Both the encryption serial and the signing serial are stored at Common.index, and both
        // must be live on the server.
        String encSn = Sp.getString(Common.certSn(Common.index));
        String signSn = Sp.getString(Common.signcertSn(Common.index));
        assertTrue(server.liveCertSerials(id).contains(encSn));
        assertTrue(server.liveCertSerials(id).contains(signSn));
        // isChangePin holds "0" after an own-PIN apply and "1" after the default-PIN apply below.
        assertEquals("0", Sp.getString(Common.isChangePin(Common.index)));
        // The certificate list file gains an entry of the form "|" + id + ";,".
        assertTrue(new FileService(app()).read("certList.txt").contains("|" + id + ";,"));
        KeyStore ks = keyStore(id, "abc12345");
        PrivateKey key = (PrivateKey) ks.getKey("CertSign", "abc12345".toCharArray());
        // A SHA1withRSA signature made with the stored private key must verify with the stored
        // certificate's public key, which proves that key and certificate belong together.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key);
        s.update(id.getBytes());
        byte[] sig = s.sign();
        s.initVerify(ks.getCertificate("CertSign").getPublicKey());
        s.update(id.getBytes());
        assertTrue(s.verify(sig));

        CreatCert2 cert2 = Robolectric.buildActivity(CreatCert2.class, shown).setup().get();
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        // The certificate-number field shows the signing serial, not the encryption serial.
        assertEquals(signSn, text(cert2, R.id.tv_id));
        assertEquals(id, text(cert2, R.id.tv_userid));
        assertEquals(NAME, text(cert2, R.id.tv_name));
        assertEquals(today, text(cert2, R.id.tv_start_time));
        assertEquals(Sp.getString(Common.certValidEnd(Common.index)), text(cert2, R.id.tv_stop_time));

        // Applying again with the default PIN replaces the certificate: the old encryption serial
        // is no longer live, and the keystore now opens with the last six ID characters.
        CreatCert1 again = start(id, "sign");
        click(ShadowDialog.getLatestDialog(), R.id.positiveButton);
        waitStarted(again);
        assertEquals("1", Sp.getString(Common.isChangePin(Common.index)));
        assertFalse(server.liveCertSerials(id).contains(encSn));
        assertTrue(server.liveCertSerials(id).contains(Sp.getString(Common.certSn(Common.index))));
        keyStore(id, id.substring(12));
    }

    @Test
    public void pinBreakingTheRulesIsRefused() throws Exception {
        StubServer server = TestSupport.server();
        String id = loginUser(server, true);
        CreatCert1 activity = start(id, "sign");
        click(ShadowDialog.getLatestDialog(), R.id.negativeButton);
        Dialog pin = ShadowDialog.getLatestDialog();
        // Each row holds the first entry, the repeat and the expected toast: a mismatch, digits
        // only, five characters and nine characters.
        for (String[] bad : new String[][]{{"abc12345", "abc12346", "请输入两次相同的PIN码"},
                {"123456", "123456", "请输入同时包含字母和数字的6-8位的新PIN码"},
                {"abc12", "abc12", "请输入同时包含字母和数字的6-8位的新PIN码"},
                {"abc123456", "abc123456", "请输入同时包含字母和数字的6-8位的新PIN码"}}) {
            ((EditText) pin.findViewById(R.id.ed_text)).setText(bad[0]);
            ((EditText) pin.findViewById(R.id.ed_text_two)).setText(bad[1]);
            click(pin, R.id.btnConfirm);
            assertEquals(bad[2], ShadowToast.getTextOfLatestToast());
        }
        // Refused PINs keep the dialog open, start nothing and issue no certificate on the server.
        assertTrue(pin.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.liveCertSerials(id).isEmpty());
    }

    @Test
    public void routesBySign() throws Exception {
        StubServer server = TestSupport.server();
        String id = loginUser(server, true);

        Intent qr = applyCert(id, "abc12345", "QRcodeCertLogin", "auth-1");
        assertEquals("auth-1", qr.getStringExtra("signText"));
        CreatCert2 cert2 = Robolectric.buildActivity(CreatCert2.class, qr).setup().get();
        // During setup, CreatCert2 starts ConfirmLoginActivity with the mobile-cert label and the
        // same auth id, then finishes.
        Intent confirm = shadowOf(cert2).getNextStartedActivity();
        assertEquals(ConfirmLoginActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("ac_mobilecert", confirm.getStringExtra("label"));
        assertEquals("auth-1", confirm.getStringExtra("signText"));
        assertTrue(cert2.isFinishing());

        final String[] answer = new String[1];
        // onServerHandler is a static hook, so it is set before this apply and reset to null
        // afterwards; otherwise later tests would still call it.
        DataSignService.onServerHandler = new onServerHandler() {
            @Override
            public void Success(String json) {
                answer[0] = json;
            }

            @Override
            public void Error(String json) {
            }
        };
        CreatCert1 services = start(id, "dataSignServices");
        click(ShadowDialog.getLatestDialog(), R.id.positiveButton);
        TestSupport.waitFor(services::isFinishing);
        DataSignService.onServerHandler = null;
        JSONObject json = new JSONObject(answer[0]);
        assertEquals("1", json.getString("code"));
        // msg is itself a JSON string, parsed again to reach the certificate serial and owner.
        JSONObject info = new JSONObject(json.getString("msg"));
        assertEquals(Sp.getString(Common.signcertSn(Common.index)), info.getString("certSN"));
        assertEquals(NAME, info.getString("certOwner"));
        assertEquals("申请证书成功", ShadowToast.getTextOfLatestToast());

        // Starts queued by the earlier steps are dropped, so the read below sees only this
        // screen's start.
        shadowOf(app()).clearNextStartedActivities();
        CreatCert1 confirmSign = start(id, "confirmCertSign");
        String before = Sp.getString(Common.certSn(Common.index));
        click(ShadowDialog.getLatestDialog(), R.id.positiveButton);
        // The application is done once the stored encryption serial has changed.
        TestSupport.waitFor(() -> !before.equals(Sp.getString(Common.certSn(Common.index))));
        assertTrue(server.liveCertSerials(id).contains(Sp.getString(Common.signcertSn(Common.index))));
        Intent shown = shadowOf(confirmSign).getNextStartedActivity();
        assertEquals(CreatCert2.class.getName(), shown.getComponent().getClassName());
        assertEquals("confirmCertSign", shown.getStringExtra("sign"));
        // The forward-result flag hands CreatCert2's result to whoever started CreatCert1.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(confirmSign.isFinishing());
        CreatCert2 result = Robolectric.buildActivity(CreatCert2.class, shown).setup().get();
        assertFalse(result.isFinishing());
        // Advancing the main looper 1500 ms lets CreatCert2's delayed step set result 13 and
        // finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertEquals(13, shadowOf(result).getResultCode());
        assertTrue(result.isFinishing());
    }

    @Test
    public void faceGateWithoutCardAppliesForTheLoggedInUser() throws Exception {
        StubServer server = TestSupport.server();
        String id = loginUser(server, true);
        // Without card extras, the gate has to use the logged-in user's own identity.
        Intent intent = new Intent(app(), faceActivity.class).putExtra("cert1", "appli");
        faceActivity face = Robolectric.buildActivity(faceActivity.class, intent).setup().get();
        face.findViewById(R.id.btnFaceVerify).performClick();
        Intent check = shadowOf(app()).getNextStartedActivity();
        assertEquals(id, check.getStringExtra("idCardNumber"));
        ((RealManVerifyHandle) G4BUnifyCore.getHandle(check.getStringExtra("requestCode"))).Success("实人认证成功");
        Intent apply = waitStarted(face);
        assertEquals(id, apply.getStringExtra("cardNumber"));
        assertEquals(NAME, apply.getStringExtra("cardName"));
        CreatCert1 activity = Robolectric.buildActivity(CreatCert1.class, apply).setup().get();
        click(ShadowDialog.getLatestDialog(), R.id.positiveButton);
        waitStarted(activity);
        assertTrue(server.liveCertSerials(id).contains(Sp.getString(Common.certSn(Common.index))));
    }

    @Test
    public void sdkSilentApply() throws Exception {
        StubServer server = TestSupport.server();
        String id = loginUser(server, true);
        Intent intent = new Intent(app(), SdkCreatCert1.class).putExtra("idCardNum", id);
        StringBuilder printed = new StringBuilder();
        SdkCreatCert1 sdk = printing(printed, () -> {
            SdkCreatCert1 screen = Robolectric.buildActivity(SdkCreatCert1.class, intent).setup().get();
            TestSupport.waitFor(screen::isFinishing);
            return screen;
        });
        // Result 14 marks the silent apply as done; the refused case below gives 15 and the
        // failure toast.
        assertEquals(14, shadowOf(sdk).getResultCode());
        String uid = OpenamStorage.readUnifyUserId();
        // SdkCreatCert1 stores under keys derived from the unify user id, not under Common.index.
        assertTrue(server.liveCertSerials(id).contains(Sp.getString(Common.signcertSn(uid))));
        keyStore(id, id.substring(12));
        // No log line under these tags may contain the ID, the name, the P12 data or the private
        // signing key.
        assertNotLogged(new String[]{"SdkCreatCert1", "CreatCert1"}, id, NAME, Sp.getString(Common.p12_Date(uid)), Sp.getString(Common.private_cert_sign(uid)));
        assertFalse(printed.toString().contains(id));

        // The newly logged-in user has no real-name check, while the intent still carries the
        // first user's ID, so the apply is refused.
        loginUser(server, false);
        SdkCreatCert1 refused = Robolectric.buildActivity(SdkCreatCert1.class, intent).setup().get();
        TestSupport.waitFor(refused::isFinishing);
        assertEquals(15, shadowOf(refused).getResultCode());
        assertEquals("申请证书失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void encryptionCertificateStoredReadsBack() throws Exception {
        String id = loginUser(TestSupport.server(), true);
        applyCert(id, "abc12345", "sign");
        X509Certificate cert = CaCSRUtil.getCertificate(Sp.getString(Common.encX509Cert(Common.index)));
        CertStorage.saveEncX509Cert(cert);
        // The encryption certificate saved through CertStorage must read back equal to the one
        // parsed from Sp.
        assertEquals(cert, CaCSRUtil.getCertificate(CertStorage.readEncX509Cert()));
    }

    // ---- shared with PersonCertActivityTest and ChangePinActivityTest ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a user on the stand-in server, logs in through OpenamAPI, optionally passes the real-name check; returns the ID number. */
    static String loginUser(StubServer server, boolean realName) throws Exception {
        // Produces an 11-digit number: "13" followed by a value from 100000000 to 999999999.
        String mobile = "13" + (100000000 + RND.nextInt(900000000));
        post(server, "/cau/rest/sms/sendsms", null, "mobileNo", mobile);
        // Registration uses the SMS code that the server recorded for this number.
        post(server, "/cau/rest/mobile/register", null, "mobile", mobile, "password", "pass1234", "mobileCode", server.lastSms(mobile));
        String ts = String.valueOf(System.currentTimeMillis());
        AccessTokenRequestParam param = new AccessTokenRequestParam();
        param.setRealm("/tyrz/mobile");
        param.setUsername(mobile);
        param.setTimestamp(ts);
        param.setScope("sn");
        // The password is MD5(MD5(password) + ts), using the same timestamp that is set in the
        // request.
        param.setPassword(MD5Util.string2MD5(MD5Util.string2MD5("pass1234") + ts));
        param.setAuthCompExpr("ac_unifyac");
        param.setGrantType("password");
        // The two slots are filled by the callbacks, and waitFor polls for each in turn.
        final Object[] done = new Object[2];
        OpenamAPI.getInstance().accessToken(app(), param, new AccessTokenRespHandle() {
            @Override
            public void onSucc(AccessTokenResp resp) {
                done[0] = resp;
            }

            @Override
            public void onError(ErrorResp errorResp) {
                throw new AssertionError(errorResp.getDescription());
            }
        });
        TestSupport.waitFor(() -> done[0] != null);
        String id = newIdNumber();
        if (realName) {
            // The real-name check uses the token the login just saved, and it must run before
            // getInfo so that the loaded user info includes it.
            post(server, "/cau/rest/auth/realnameverifybytoken", OpenamStorage.readAccssToken(), "identityNum", id, "fullName", NAME);
        }
        OpenamAPI.getInstance().getInfo(app(), new GetInfoRequestParam(), new GetInfoRespHandle() {
            @Override
            public void onSucc(GetInfoResp resp) {
                done[1] = resp;
            }

            @Override
            public void onError(ErrorResp errorResp) {
                throw new AssertionError(errorResp.getDescription());
            }
        });
        TestSupport.waitFor(() -> done[1] != null);
        return id;
    }

    /** CreatCert1 started as faceActivity starts it for this sign. */
    static CreatCert1 start(String id, String sign, String... signText) {
        Intent intent = new Intent(app(), CreatCert1.class).putExtra("sign", sign)
                .putExtra("cardName", NAME).putExtra("cardNumber", id);
        // Only the first extra value is used; with none, the intent carries no signText.
        if (signText.length > 0) {
            intent.putExtra("signText", signText[0]);
        }
        return Robolectric.buildActivity(CreatCert1.class, intent).setup().get();
    }

    /** Applies with a PIN of the user's own; returns the intent of the screen CreatCert1 opens. */
    static Intent applyCert(String id, String pin, String sign, String... signText) throws Exception {
        CreatCert1 activity = start(id, sign, signText);
        // The negative button opens the own-PIN dialog, and the same PIN goes in both fields.
        click(ShadowDialog.getLatestDialog(), R.id.negativeButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_text)).setText(pin);
        ((EditText) dialog.findViewById(R.id.ed_text_two)).setText(pin);
        click(dialog, R.id.btnConfirm);
        return waitStarted(activity);
    }

    static Intent waitStarted(Activity activity) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling the main looper runs the work posted by the click before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** No log line of these screens' tags carries any of the values (ID number, name, key material). */
    static void assertNotLogged(String[] tags, String... values) {
        for (String tag : tags) {
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(tag)) {
                for (String value : values) {
                    // A failure message names the tag and the log line that leaked the value.
                    assertFalse(tag + ": " + log.msg, log.msg.contains(value));
                }
            }
        }
    }

    /** Runs the steps with System.out, which Android writes to the system log, kept in printed; returns their result. */
    static <T> T printing(StringBuilder printed, Callable<T> steps) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream autoflushes, so output is in the buffer as soon as it is printed.
        System.setOut(new PrintStream(out, true));
        try {
            return steps.call();
        } finally {
            // System.out is restored in finally even if the steps throw, and the captured text is
            // appended after that.
            System.setOut(stdout);
            printed.append(out.toString());
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The keystore saved under the ID number, opened with the PIN (throws on a wrong one). */
    static KeyStore keyStore(String id, String pin) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // The file is opened from the app's private files by the ID number; load throws
        // IOException when the PIN is wrong.
        try (FileInputStream in = app().openFileInput(id)) {
            ks.load(in, pin.toCharArray());
        }
        // The private key and the certificate must both sit under the alias "CertSign".
        assertTrue(ks.getKey("CertSign", pin.toCharArray()) instanceof PrivateKey);
        Certificate cert = ks.getCertificate("CertSign");
        assertTrue(cert != null);
        return ks;
    }

    static void post(StubServer server, String path, String token, String... kv) throws Exception {
        JSONObject body = new JSONObject();
        // kv alternates key and value, so it must have an even length.
        for (int i = 0; i < kv.length; i += 2) {
            body.put(kv[i], kv[i + 1]);
        }
        Request.Builder b = new Request.Builder().url(server.base() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        // The bearer header is added only when a token is passed; the register calls send none.
        if (token != null) {
            b.addHeader("Authorization", "Bearer " + token);
        }
        String reply = new OkHttpClient().newCall(b.build()).execute().body().string();
        // Any reply whose resultCode is not "1" fails the test, with the whole reply as the
        // message.
        assertEquals(reply, "1", new JSONObject(reply).getString("resultCode"));
    }

    /** A valid 18-digit resident ID number (birth date and check digit). */
    static String newIdNumber() {
        // Built the same way as in ConfirmLoginActivityTest: a fixed prefix, a year from 1960 to
        // 1999, a month, a day up to 28 and a three-digit sequence, followed by the weighted
        // mod-11 check character.
        String s = "110101" + (1960 + RND.nextInt(40)) + String.format("%02d%02d", 1 + RND.nextInt(12), 1 + RND.nextInt(28))
                + String.format("%03d", RND.nextInt(1000));
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        return s + "10X98765432".charAt(sum % 11);
    }
}
