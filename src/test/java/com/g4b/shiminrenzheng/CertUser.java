/*
 * Builds test people with a random mobile, ID number and name, and walks them through the app's
 * flows. account() registers one over the StubServer's HTTP endpoints. certified() then chains
 * login, realName, face and cert on the app's real screens, and each step opens the screen that
 * the previous one started. Screens are found through Robolectric's record of started activities,
 * and progress is read back from Sp and OpenamStorage. The PIN, day-key and signature helpers let
 * signing tests compare against what the app stored.
 */
package com.g4b.shiminrenzheng;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.g4b.shiminrenzheng.activity.Bridge3AppActivity;
import com.g4b.shiminrenzheng.activity.CreatCert1;
import com.g4b.shiminrenzheng.activity.CreatCert2;
import com.g4b.shiminrenzheng.activity.IdCardOcrActivity;
import com.g4b.shiminrenzheng.activity.IdCardOcrActivityTest;
import com.g4b.shiminrenzheng.activity.LoginActivity;
import com.g4b.shiminrenzheng.activity.faceActivity;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.TestAccounts;
import com.g4b.unifysdk.activity.RealManActivity;
import com.g4b.unifysdk.activity.RealManActivityTest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A person for the signing tests: registered on the stand-in server over its HTTP endpoints; logged
 * in, checked by real name and face and given a certificate through the app's own screens.
 */
public final class CertUser {

    /**
     * One SecureRandom is shared by every instance and used only by digits().
     */
    private static final SecureRandom RND = new SecureRandom();

    /**
     * Field initialisers run per instance, so each person gets fresh values: "17" plus nine random
     * digits gives an 11-character mobile.
     */
    public final String mobile = "17" + digits(9);
    public final String idNo = TestAccounts.newIdNumber();
    /**
     * A fixed character plus three random digits; leading zeros are kept because digits() returns
     * text, e.g. 张042.
     */
    public final String name = "张" + digits(3);
    /**
     * The same password is sent to the register endpoint and typed into LoginActivity, so the two
     * must stay equal.
     */
    public final String password = "abc12345";

    private CertUser() {
    }

    /** Someone the server has not seen yet. */
    public static CertUser person() {
        return new CertUser();
    }

    /** An account registered on the stand-in with an SMS code, not logged in. */
    public static CertUser account(StubServer server) throws Exception {
        CertUser u = new CertUser();
        // The SMS must be requested first, because the register call reads the code back with
        // server.lastSms. Each post throws AssertionError unless the answer carries resultCode
        // "1".
        post(server, "/cau/rest/sms/sendsms", "mobileNo", u.mobile);
        post(server, "/cau/rest/mobile/register", "mobile", u.mobile, "password", u.password, "mobileCode", server.lastSms(u.mobile));
        return u;
    }

    /** An account that, in the app, logged in, passed real name and face and got a certificate (default PIN); still logged in. */
    public static CertUser certified(StubServer server) throws Exception {
        CertUser u = account(server);
        // The order matters: realName builds its own intent, but face and cert look for the
        // screens that realName and face started, so skipping a step makes the next started() time
        // out.
        u.login(new Intent(app(), LoginActivity.class).putExtra("loginSign", "bridge3appLogin"));
        u.realName(new Intent(app(), IdCardOcrActivity.class).putExtra("realNameSign", "realNameSign"));
        u.face(started(faceActivity.class));
        u.cert(started(CreatCert1.class));
        return u;
    }

    /** Types name and ID on IdCardOcrActivity (past its licence) and waits for the passed check to finish the screen. */
    public IdCardOcrActivity realName(Intent started) throws Exception {
        IdCardOcrActivity screen = Robolectric.buildActivity(IdCardOcrActivity.class, started).setup().get();
        IdCardOcrActivityTest.enter(screen, name, idNo);
        TestSupport.waitFor(screen::isFinishing);
        return screen;
    }

    /** Checks that faceActivity opens with this person, then passes the face check from behind the liveness licence (after its refusal). */
    public faceActivity face(Intent started) throws Exception {
        faceActivity face = Robolectric.buildActivity(faceActivity.class, started).setup().get();
        face.findViewById(R.id.btnFaceVerify).performClick();
        Intent check = started(RealManActivity.class);
        assertEquals(idNo, check.getStringExtra("idCardNumber"));
        assertEquals(name, check.getStringExtra("idCardName"));
        RealManActivity realMan = Robolectric.buildActivity(RealManActivity.class, check).setup().get();
        // The video is seeded from the ID number's hash, so the same person always delivers the
        // same video; verify_success is the outcome passed in.
        RealManActivityTest.deliverLiveness(realMan, RealManActivityTest.video(idNo.hashCode()), com.g4b.unifysdk.R.string.verify_success);
        TestSupport.waitFor(() -> "实人认证成功".equals(ShadowToast.getTextOfLatestToast()));
        return face;
    }

    /** "不需要" on CreatCert1 (the default PIN); waits for CreatCert2 and for the app to read the account's identity again. */
    public void cert(Intent started) throws Exception {
        Robolectric.buildActivity(CreatCert1.class, started).setup();
        // The latest dialog has to be the one CreatCert1 showed during setup; its positive button
        // selects the default PIN.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        started(CreatCert2.class);
        // Completion is detected when Sp holds this ID number under the identity key derived from
        // the stored unify user id.
        TestSupport.waitFor(() -> idNo.equals(Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId()))));
    }

    /** The latest screen started of this class (waits for it). */
    public static Intent started(Class<?> screen) throws Exception {
        // The one-element array lets the lambda keep the intent it polled. Each poll removes one
        // intent from the app's queue, so intents for other classes that come before the wanted
        // one are discarded until the wanted one is found or waitFor times out.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The default PIN of a certificate applied for without one: the last six of the ID number. */
    public String pin() {
        // This takes the last six characters, e.g. an ID ending in "12345X" gives "12345X". The ID
        // number must be at least six characters long.
        return idNo.substring(idNo.length() - 6);
    }

    /** Logs in on the app's LoginActivity started with this intent; it finishes once logged in. */
    public LoginActivity login(Intent loginIntent) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.editUser)).setText(mobile);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(login::isFinishing);
        return login;
    }

    /** Applies in place on Bridge3AppActivity with the default PIN. */
    public Bridge3AppActivity applyCert() throws Exception {
        // An implicit intent with action "bridge.app" that carries this person's ID number and
        // name.
        return applyCert(new Intent("bridge.app").putExtra("idCardNumber", idNo).putExtra("userName", name));
    }

    /** Bridge3AppActivity started with this intent and no certificate here: "不需要" (the default PIN). */
    public Bridge3AppActivity applyCert(Intent started) throws Exception {
        Bridge3AppActivity screen = Robolectric.buildActivity(Bridge3AppActivity.class, started).setup().get();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.positiveButton).performClick();
        // The certificate counts as applied once a signing-certificate serial is stored for
        // Common.index.
        TestSupport.waitFor(() -> Sp.getString(Common.signcertSn(Common.index)) != null);
        return screen;
    }

    /** Types the PIN into a NewPinDialog2 and confirms. */
    public static void confirmPin(Dialog pinDialog, String pin) {
        ((EditText) pinDialog.findViewById(R.id.ed_text)).setText(pin);
        pinDialog.findViewById(R.id.btnConfirm).performClick();
    }

    /** The day key of the app's wrong-PIN counters (year, month, day without padding). */
    public static String today() {
        Calendar c = Calendar.getInstance();
        // The parts are concatenated without padding, so month 1 day 12 and month 11 day 2 of the
        // same year both give the year followed by "112".
        return "" + c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) + 1) + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Whether a Base64 signature verifies over the hash with the signing certificate stored here. */
    public static boolean signs(String signature, byte[] hash) throws Exception {
        // The MIME decoder tolerates line breaks in the stored Base64 certificate, and in the
        // signature decoded below.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getMimeDecoder().decode(Sp.getString(Common.Base64signcertx509(Common.index)))));
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initVerify(cert.getPublicKey());
        // The passed hash is fed in as data, so SHA1withRSA hashes it once more before checking;
        // the signature must have been made over the hash bytes in the same way.
        s.update(hash);
        return s.verify(Base64.getMimeDecoder().decode(signature));
    }

    private static void post(StubServer server, String path, String... kv) throws Exception {
        JSONObject body = new JSONObject();
        // kv holds key-value pairs in turn; an odd length makes kv[i + 1] throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            body.put(kv[i], kv[i + 1]);
        }
        Request request = new Request.Builder().url(server.base() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        String answer = new OkHttpClient().newCall(request).execute().body().string();
        // This is a plain text match on "resultCode":"1" exactly as serialised, with no JSON
        // parsing; any other answer fails with the path and the body.
        if (!answer.contains("\"resultCode\":\"1\"")) {
            throw new AssertionError(path + ": " + answer);
        }
    }

    private static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Each step appends one digit from 0 to 9.
            s.append(RND.nextInt(10));
        }
        return s.toString();
    }
}
