/*
 * Tests for the bound services DataSignService and GetSignCertInfoService. Each service is created
 * in-process, bound through onBind and Bridge3appInterface.Stub.asInterface, and given a callback
 * that appends every JSON reply to a list. dataSign receives a request from
 * SignServiceTest.request plus a name, ID number, organisation secret and timestamp.
 * DataSignService then starts a "dataSign.app" screen in the app's own package, and applyAndSign
 * walks DataSignActivity through the default-PIN dialog, the certificate apply and the
 * PIN-and-button signing. Replies are {"code","msg"} JSON: code "1" with the signature in msg, or
 * "0" with a message.
 */
package com.g4b.shiminrenzheng.server;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.EditText;

import com.g4b.Bridge3appInterface;
import com.g4b.ITaskCallback;
import com.g4b.shiminrenzheng.CertUser;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.activity.DataSignActivity;
import com.g4b.shiminrenzheng.activity.IdCardOcrActivity;
import com.g4b.shiminrenzheng.activity.LoginActivity;
import com.g4b.shiminrenzheng.activity.faceActivity;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataSignServiceTest {

    /**
     * Copy-on-write lists, because callbacks can be added from other threads while the test polls
     * them.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * A second list, so a test can prove a reply went only to the service that was called.
     */
    private final List<String> dataSignResults = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dataSignAppliesInPlaceThenSignsAndRefusesAnotherId() throws Exception {
        TestSupport.server();
        CertUser user = CertUser.person();
        Bridge3appInterface api = bind(DataSignService.class, results);

        api.dataSign(SignServiceTest.request(user.idNo), user.name, user.idNo, "", "");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("dataSign.app", started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
        applyAndSign(started, user);
        TestSupport.waitFor(() -> !results.isEmpty());
        JSONObject answer = new JSONObject(results.get(0));
        assertEquals("1", answer.getString("code"));
        assertTrue(CertUser.signs(answer.getString("msg"), SignServiceTest.HASH));

        // A second person on the same device is refused as soon as DataSignActivity is set up,
        // with no apply or PIN needed.
        CertUser other = CertUser.person();
        api.dataSign(SignServiceTest.request(other.idNo), other.name, other.idNo, "", "");
        Robolectric.buildActivity(DataSignActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TestSupport.waitFor(() -> results.size() == 2);
        assertEquals("{\"code\":\"0\",\"msg\":\"身份信息不一致\"}", results.get(1));
    }

    @Test
    public void getSignCertInfoLogsInByIdAndAnswersItsOwnCaller() throws Exception {
        StubServer server = TestSupport.server();
        CertUser user = CertUser.person();
        bind(DataSignService.class, dataSignResults);
        Bridge3appInterface api = bind(GetSignCertInfoService.class, results);
        // The stub server derives the organisation secret from the ID number and this timestamp.
        // Both must match for the login by ID to succeed.
        String timestamp = String.valueOf(System.currentTimeMillis());

        api.dataSign(SignServiceTest.request(user.idNo), user.name, user.idNo, server.credibleOrgSecret(user.idNo, timestamp), timestamp);
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("dataSign.app", started[0].getAction());
        assertEquals(app.getPackageName(), started[0].getPackage());
        String uid = OpenamStorage.readUnifyUserId();
        // The login by ID stores the ID number and a real-man-verified flag of "1" under the unify
        // user id.
        assertEquals(user.idNo, Sp.getString(Common.identCertNo(uid)));
        assertEquals("1", Sp.getString(Common.realManVerified(uid)));
        applyAndSign(started[0], user);
        TestSupport.waitFor(() -> !results.isEmpty());
        JSONObject answer = new JSONObject(results.get(0));
        assertEquals("1", answer.getString("code"));
        assertTrue(CertUser.signs(answer.getString("msg"), SignServiceTest.HASH));
        // The DataSignService bound earlier gets none of this reply.
        assertTrue(dataSignResults.isEmpty());

        CertUser other = CertUser.person();
        api.dataSign(SignServiceTest.request(other.idNo), other.name, other.idNo, "", timestamp);
        // Asserted without waiting, because this refusal arrives before dataSign returns.
        assertEquals("{\"code\":\"0\",\"msg\":\"不是同一个用户\"}", results.get(1));
    }

    @Test
    public void getSignCertInfoRefusesASecretTheOrganisationDidNotGive() throws Exception {
        StubServer server = TestSupport.server();
        CertUser user = CertUser.person();
        Bridge3appInterface api = bind(GetSignCertInfoService.class, results);
        String timestamp = String.valueOf(System.currentTimeMillis());

        // The secret is made for timestamp "1" but sent with the current one. Login fails, no
        // token is kept and no screen starts.
        api.dataSign(SignServiceTest.request(user.idNo), user.name, user.idNo, server.credibleOrgSecret(user.idNo, "1"), timestamp);
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals("{\"code\":\"0\",\"msg\":\"登录失败\"}", results.get(0));
        assertEquals(null, OpenamStorage.readAccssToken());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void malformedRequestIsAnsweredWithItsErrorAndStartsNoScreen() throws Exception {
        TestSupport.server();
        JSONObject request = new JSONObject(SignServiceTest.request("110101199001011234"));
        // Without sigFileInfo the request is malformed. Both services answer with the same error
        // straight away.
        request.getJSONObject("params").remove("sigFileInfo");

        bind(DataSignService.class, results).dataSign(request.toString(), "张三", "", "", "");
        bind(GetSignCertInfoService.class, results).dataSign(request.toString(), "张三", "", "", "");
        assertEquals(2, results.size());
        assertEquals("{\"code\":\"0\",\"msg\":\"请求的参数数据出现问题！\"}", results.get(1));
        assertEquals(results.get(0), results.get(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void getSignCertInfoTellsALoggedInAccountWithNoIdNumberItIsAnotherUser() throws Exception {
        StubServer server = TestSupport.server();
        CertUser user = CertUser.account(server);
        // This account is logged in without an ID number, so GetSignCertInfoService treats the
        // caller as a different user.
        user.login(new Intent(app, LoginActivity.class).putExtra("loginSign", "bridge3appLogin"));

        bind(GetSignCertInfoService.class, results).dataSign(SignServiceTest.request(user.idNo), user.name, user.idNo, "", "");
        assertEquals("{\"code\":\"0\",\"msg\":\"不是同一个用户\"}", results.get(0));
    }

    @Test
    public void noRealNameGoesFromTheIdCardResultOnToTheFaceCheck() throws Exception {
        TestSupport.server();
        bind(DataSignService.class, results).dataSign(SignServiceTest.request(""), "", "", "", "");
        DataSignActivity screen = Robolectric.buildActivity(DataSignActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent gate = CertUser.started(IdCardOcrActivity.class);
        // A result code of 12 from the ID-card screen leads on to faceActivity, tagged with cert1
        // "dataSignActivity".
        shadowOf(screen).receiveResult(gate, 12, null);
        assertEquals("dataSignActivity", CertUser.started(faceActivity.class).getStringExtra("cert1"));
    }

    @Test
    public void unreachableSignServerIsAnsweredWithAnError() throws Exception {
        TestSupport.server();
        CertUser user = CertUser.person();
        Bridge3appInterface api = bind(DataSignService.class, results);
        api.dataSign(SignServiceTest.request(user.idNo), user.name, user.idNo, "", "");
        // The HTTP client is swapped after dataSign, and the unreachable endpoint is only the
        // signature one. The apply in applyAndSign still completes, but signing answers code "0".
        OkHttpUtils.initClient(SignServiceTest.unreachable("mc_genSignFileSignature"));
        applyAndSign(shadowOf(app).getNextStartedActivity(), user);
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals("0", new JSONObject(results.get(0)).getString("code"));
    }

    @Test
    public void certificateCancelledOnTheServerIsOfferedAgain() throws Exception {
        StubServer server = TestSupport.server();
        CertUser user = CertUser.person();
        bind(DataSignService.class, results).dataSign(SignServiceTest.request(user.idNo), user.name, user.idNo, "", "");
        DataSignActivity screen = Robolectric.buildActivity(DataSignActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The first dialog is the default-PIN prompt. Its positive button starts the apply.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.positiveButton).performClick();
        TestSupport.waitFor(() -> Sp.getString(Common.signcertSn(Common.index)) != null);
        // Both serial numbers of the freshly applied pair are posted to the stub's mc_cancelcerts
        // so the server holds them as cancelled.
        String cancel = new JSONObject().put("encCertSn", Sp.getString(Common.certSn(Common.index)))
                .put("signCertSn", Sp.getString(Common.signcertSn(Common.index))).toString();
        new OkHttpClient().newCall(new Request.Builder().url(server.base() + "/cau/rest/mobileapp/cert/mc_cancelcerts")
                .post(RequestBody.create(MediaType.parse("application/json"), cancel)).build()).execute().close();

        ((EditText) screen.findViewById(R.id.ed_text)).setText(user.pin());
        screen.findViewById(R.id.btn_bridgeSign).performClick();
        // After the button, a new showing dialog with a positive button must appear: the offer to
        // apply again.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
    }

    private Bridge3appInterface bind(Class<? extends Service> type, final List<String> into) throws Exception {
        // create() runs onCreate before binding, and an empty Intent is enough for onBind here.
        Service service = Robolectric.buildService(type).create().get();
        IBinder binder = service.onBind(new Intent());
        Bridge3appInterface api = Bridge3appInterface.Stub.asInterface(binder);
        api.registerCallback(new ITaskCallback.Stub() {
            @Override
            public void actionPerformed(String result) {
                into.add(result);
            }
        });
        return api;
    }

    /** DataSignActivity with no certificate here: "不需要" (the default PIN), the apply, then the PIN typed and the button. */
    private static void applyAndSign(Intent started, CertUser user) throws Exception {
        DataSignActivity screen = Robolectric.buildActivity(DataSignActivity.class, started).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The wait makes sure the apply has stored the signing certificate serial before the PIN
        // is typed and the button pressed.
        TestSupport.waitFor(() -> Sp.getString(Common.signcertSn(Common.index)) != null);
        ((EditText) screen.findViewById(R.id.ed_text)).setText(user.pin());
        screen.findViewById(R.id.btn_bridgeSign).performClick();
    }
}
