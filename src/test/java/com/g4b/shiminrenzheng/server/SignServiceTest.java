/*
 * Drives SignService the way a calling app does. A JSON request goes in through SignFile or
 * SignFile2 on the bound Bridge3appInterface, and the service starts a signing screen in this
 * package. The test clicks sign and supplies the PIN, and the {code, msg} answer comes back
 * through the registered ITaskCallback into results, or as a broadcast when there is no caller.
 * Code "1" carries a signature that CertUser.signs checks against the hash sent, and code "0"
 * carries an error. CertUser fixtures supply accounts at different stages, and the wrong-PIN
 * counter persists in Sp between requests.
 */
package com.g4b.shiminrenzheng.server;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.g4b.Bridge3appInterface;
import com.g4b.ITaskCallback;
import com.g4b.shiminrenzheng.CertUser;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.activity.Bridge3AppActivity;
import com.g4b.shiminrenzheng.activity.Bridge3AppActivity2;
import com.g4b.shiminrenzheng.activity.CreatCert1;
import com.g4b.shiminrenzheng.activity.IdCardOcrActivity;
import com.g4b.shiminrenzheng.activity.LoginActivity;
import com.g4b.shiminrenzheng.activity.faceActivity;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.dialog.NewPinDialog2;
import com.g4b.shiminrenzheng.util.Sp;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignServiceTest {

    /**
     * Computed in a static initializer, which is why sha1 wraps its checked exceptions; the
     * 20-byte digest travels Base64-encoded as fileHash.
     */
    static final byte[] HASH = sha1("合同正文");

    /**
     * The callback may add from another thread while waitFor reads on the test thread, so a
     * copy-on-write list is used.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signFileSignsTwoDocumentsForTheCertifiedUserAndRefusesAnotherId() throws Exception {
        StubServer server = TestSupport.server();
        CertUser user = CertUser.certified(server);
        Bridge3appInterface api = bind();
        // Each hash is a separate request that must start a fresh Bridge3AppActivity2 and end in
        // its own answer, so two successive signings by the same account are checked.
        for (byte[] hash : new byte[][]{HASH, sha1("第二份合同")}) {
            api.SignFile(request(user.idNo, hash));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals("bridge2.app", started.getAction());
            assertEquals(app.getPackageName(), started.getPackage());
            Bridge3AppActivity2 screen = Robolectric.buildActivity(Bridge3AppActivity2.class, started).setup().get();
            screen.findViewById(R.id.btn_bridgeSign).performClick();
            assertSigned(user, hash);
        }

        // CertUser.person() gives a different ID number from the logged-in certified user; the
        // refusal only shows a toast, so the count of answers must stay at two.
        api.SignFile(request(CertUser.person().idNo, HASH));
        Bridge3AppActivity2 other = Robolectric.buildActivity(Bridge3AppActivity2.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        other.findViewById(R.id.btn_bridgeSign).performClick();
        TestSupport.waitFor(() -> "请使用对应的账号登录!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, results.size());
    }

    @Test
    public void newPersonPassesLoginRealNameFaceAndCertificateGatesThenSigns() throws Exception {
        StubServer server = TestSupport.server();
        CertUser user = CertUser.account(server);
        bind().SignFile(request(user.idNo, HASH));
        Bridge3AppActivity2 screen = Robolectric.buildActivity(Bridge3AppActivity2.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btn_bridgeSign).performClick();
        // Each gate is answered in the order the screen starts them: login, then ID card reading
        // with the real-name result intent, then the face check. 11, 12 and 13 are passed as
        // result codes, and the face screen's own result code is forwarded unchanged.
        Intent gate = CertUser.started(LoginActivity.class);
        user.login(gate);
        shadowOf(screen).receiveResult(gate, 11, null);
        gate = CertUser.started(IdCardOcrActivity.class);
        shadowOf(screen).receiveResult(gate, 12, shadowOf(user.realName(gate)).getResultIntent());
        gate = CertUser.started(faceActivity.class);
        shadowOf(screen).receiveResult(gate, shadowOf(user.face(gate)).getResultCode(), null);
        // A second face screen is started with cert1 set to "bridge3appCertSign"; after it,
        // CreatCert1 is started and completed, and result 13 then brings the screen on to the PIN
        // dialog.
        gate = CertUser.started(faceActivity.class);
        assertEquals("bridge3appCertSign", gate.getStringExtra("cert1"));
        user.face(gate);
        user.cert(CertUser.started(CreatCert1.class));
        shadowOf(screen).receiveResult(gate, 13, null);
        assertSigned(user, HASH);
    }

    /** The PIN dialog is up; the default PIN gives the caller a signature of the hash by the certificate. */
    private void assertSigned(CertUser user, byte[] hash) throws Exception {
        // Counting from the size before the PIN lets the helper check the second signing in a loop
        // without reading the first answer again.
        int before = results.size();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewPinDialog2 && ShadowDialog.getLatestDialog().isShowing());
        CertUser.confirmPin(ShadowDialog.getLatestDialog(), user.pin());
        TestSupport.waitFor(() -> results.size() > before);
        JSONObject answer = new JSONObject(results.get(before));
        assertEquals("1", answer.getString("code"));
        assertTrue(CertUser.signs(answer.getString("msg"), hash));
    }

    @Test
    public void unreachableSignServerIsAnsweredWithAnError() throws Exception {
        StubServer server = TestSupport.server();
        CertUser user = CertUser.certified(server);
        bind().SignFile(request(user.idNo));
        Bridge3AppActivity2 screen = Robolectric.buildActivity(Bridge3AppActivity2.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btn_bridgeSign).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewPinDialog2 && ShadowDialog.getLatestDialog().isShowing());
        // The client is swapped only once the PIN dialog is up, so every earlier request still
        // reaches the server and only the signature request fails.
        OkHttpUtils.initClient(unreachable("genSignFileSignature"));
        CertUser.confirmPin(ShadowDialog.getLatestDialog(), user.pin());
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals("0", new JSONObject(results.get(0)).getString("code"));
    }

    /** A client for which the server is unreachable on paths ending so (the others reach it). */
    static OkHttpClient unreachable(String pathEnd) {
        // The interceptor throws before the request leaves, so any path ending in pathEnd fails
        // with an IOException while every other request proceeds unchanged.
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith(pathEnd)) {
                throw new IOException("unreachable");
            }
            return chain.proceed(chain.request());
        }).build();
    }

    @Test
    public void signFile2AppliesInPlaceThenSignsForTheCaller() throws Exception {
        TestSupport.server();
        CertUser user = CertUser.person();
        Bridge3appInterface api = bind();

        // The four empty strings fill the remaining arguments of SignFile2. Unlike SignFile, this
        // path starts Bridge3AppActivity with action "bridge.app", and user.applyCert obtains the
        // certificate on that screen itself.
        api.SignFile2(request(user.idNo), user.idNo, user.name, "", "", "", "");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("bridge.app", started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
        Bridge3AppActivity screen = user.applyCert(started);
        enterPin(screen, user.pin());
        TestSupport.waitFor(() -> !results.isEmpty());
        JSONObject answer = new JSONObject(results.get(0));
        assertEquals("1", answer.getString("code"));
        assertTrue(CertUser.signs(answer.getString("msg"), HASH));
    }

    @Test
    public void handOverWithNoCallerBroadcastsTheResult() throws Exception {
        TestSupport.server();
        // With the static handler cleared and the service built directly rather than bound, no
        // callback is registered, so the answer can only arrive as the "THIS_IS" broadcast with
        // its JSON in "signResult".
        SignService.onServerHandler = null;
        CertUser user = CertUser.person();

        new SignService(app).signFile2(request(user.idNo), user.idNo, user.name, "", "", "", "");
        Bridge3AppActivity screen = user.applyCert(shadowOf(app).getNextStartedActivity());
        enterPin(screen, user.pin());
        final Intent[] result = new Intent[1];
        // Assigning inside the lambda lets one poll both find the broadcast and keep it for the
        // assertions below.
        TestSupport.waitFor(() -> (result[0] = broadcast("THIS_IS")) != null);
        JSONObject answer = new JSONObject(result[0].getStringExtra("signResult"));
        assertEquals("1", answer.getString("code"));
        assertTrue(CertUser.signs(answer.getString("msg"), HASH));
    }

    @Test
    public void wrongPinIsCountedThenLocksAndAnotherIdIsRefused() throws Exception {
        TestSupport.server();
        CertUser user = CertUser.person();
        Bridge3appInterface api = bind();
        api.SignFile2(request(user.idNo), user.idNo, user.name, "", "", "", "");
        Bridge3AppActivity screen = user.applyCert(shadowOf(app).getNextStartedActivity());
        // The wrong-PIN counter is stored in Sp under a key built from Common.index and today's
        // date, so it carries across screens opened the same day.
        String times = Common.changePinTimes(Common.index, CertUser.today());

        enterPin(screen, "000000");
        TestSupport.waitFor(() -> !results.isEmpty());
        JSONObject answer = new JSONObject(results.get(0));
        assertEquals("0", answer.getString("code"));
        assertTrue(answer.getString("msg").contains("5次"));
        assertEquals("1", Sp.getString(times));

        // Setting the counter to 5 makes the next wrong PIN the sixth. That try locks the sign
        // button and sends no further answer, so results stays at one.
        Sp.putString(times, "5");
        api.SignFile2(request(user.idNo), user.idNo, user.name, "", "", "", "");
        Bridge3AppActivity again = Robolectric.buildActivity(Bridge3AppActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        enterPin(again, "000000");
        TestSupport.waitFor(() -> "6".equals(Sp.getString(times)));
        assertFalse(again.findViewById(R.id.btn_bridgeSign).isEnabled());
        assertEquals(1, results.size());
        api.SignFile2(request(user.idNo), user.idNo, user.name, "", "", "", "");
        // A newly opened screen reads the stored counter, so it starts with the button already
        // disabled.
        Bridge3AppActivity reopened = Robolectric.buildActivity(Bridge3AppActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertFalse(reopened.findViewById(R.id.btn_bridgeSign).isEnabled());

        CertUser other = CertUser.person();
        // A second person's ID number is answered with the mismatch error without any PIN being
        // entered.
        api.SignFile2(request(other.idNo), other.idNo, other.name, "", "", "", "");
        Robolectric.buildActivity(Bridge3AppActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TestSupport.waitFor(() -> results.size() == 2);
        assertEquals("{\"code\":\"0\",\"msg\":\"身份信息不一致\"}", results.get(1));
    }

    @Test
    public void malformedRequestIsAnsweredWithItsErrorAndStartsNoScreen() throws Exception {
        TestSupport.server();
        Bridge3appInterface api = bind();
        JSONObject request = new JSONObject(request("110101199001011234"));
        // Without idCardNumber, both entry points give the same error answer and start no screen,
        // which the null next activity below confirms.
        request.getJSONObject("params").remove("idCardNumber");

        api.SignFile2(request.toString(), "110101199001011234", "张三", "", "", "", "");
        api.SignFile(request.toString());
        assertEquals(2, results.size());
        assertEquals("{\"code\":\"0\",\"msg\":\"请求的参数数据出现问题！\"}", results.get(1));
        assertEquals(results.get(0), results.get(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Bridge3appInterface bind() throws Exception {
        // Robolectric creates the service in-process, so Stub.asInterface returns the local object
        // and calls run directly rather than across processes.
        SignService service = Robolectric.buildService(SignService.class).create().get();
        Bridge3appInterface api = Bridge3appInterface.Stub.asInterface(service.onBind(new Intent()));
        api.registerCallback(new ITaskCallback.Stub() {
            @Override
            public void actionPerformed(String result) {
                results.add(result);
            }
        });
        return api;
    }

    private Intent broadcast(String action) {
        // Returns the first matching broadcast sent so far, or null so that waitFor keeps polling.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** What a calling app sends: {action, userInfo, params:{authzInfo, sigFileInfo, resulthandle1, idCardNumber}}. */
    static String request(String idNo) throws Exception {
        return request(idNo, HASH);
    }

    static String request(String idNo, byte[] hash) throws Exception {
        // fileHash is the Base64 of the given hash, the value the returned signature is checked
        // against; the other params are fixed values.
        JSONObject params = new JSONObject()
                .put("authzInfo", new JSONObject().put("picAuthz", new JSONObject().put("picHash", "d41d8cd98f00b204e9800998ecf8427e")))
                .put("sigFileInfo", new JSONObject().put("fileId", "contract-1").put("fileHash", Base64.getEncoder().encodeToString(hash)))
                .put("resulthandle1", "handle-1")
                .put("idCardNumber", idNo);
        return new JSONObject().put("action", "sign").put("userInfo", new JSONObject()).put("params", params).toString();
    }

    private static void enterPin(Bridge3AppActivity screen, String pin) {
        ((EditText) screen.findViewById(R.id.ed_text)).setText(pin);
        // The PIN is typed into ed_text first so the sign click that follows acts on it.
        screen.findViewById(R.id.btn_bridgeSign).performClick();
    }

    private static byte[] sha1(String text) {
        try {
            // UTF-8 fixes the bytes of the Chinese text, so the digest does not depend on the
            // platform's default charset.
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
