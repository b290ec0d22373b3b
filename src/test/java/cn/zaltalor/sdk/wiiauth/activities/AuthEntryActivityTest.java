/*
 * Tests AuthEntryActivity's gatekeeping and mode dispatch against the server that
 * TestSupport.server() starts, and holds helpers that the mode screens' tests reuse. Each helper
 * mirrors one step of the flow. request obtains a cert token for a random person, entryIntent
 * wraps it as the entry screen receives it, and entry loads it without running onCreate. launched
 * asks for the auth application and returns the screen intent the entry screen then starts. listen
 * collects result broadcasts so that assertions see what a caller would see.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.g4b.shiminrenzheng.TestSupport;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;
import cn.zaltalor.sdk.wiiauth.net.AuthApi;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.NiaAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.callback.ApiCallback2;
import cn.zaltalor.sdk.wiiauth.util.AuthHelper;
import cn.zaltalor.sdk.wiiauth.util.WaUtils;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthEntryActivityTest {

    /**
     * Supplies the random birth date and sequence digits of every generated ID number.
     */
    private static final SecureRandom RND = new SecureRandom();

    @Test
    public void logoCheckAnswers110ToTheCaller() throws Exception {
        TestSupport.server();
        List<AuthResultContent> results = listen(WaUtils.getWaReceiverAction());
        AuthRequestContent request = request(66);
        // The missing signature is the case under test: setup alone must produce the 110 report
        // and leave the activity finishing.
        request.setCertTokenSignature(null);
        AuthEntryActivity entry = Robolectric.buildActivity(AuthEntryActivity.class, entryIntent(request)).setup().get();
        TestSupport.waitFor(() -> results.size() == 1);
        assertEquals(110, results.get(0).getRetCode());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void behindTheLogoCheckTheLicenceIsRefused() throws Exception {
        TestSupport.server();
        List<AuthResultContent> auth = listen(WaUtils.getWaReceiverAction());
        List<AuthResultContent> nia = listen(AuthHelper.ACTION_NIA_RESULT);

        AuthRequestContent bad = request(66);
        // A token the server does not know must come back on the ID channel as 4001, with exactly
        // this message.
        bad.setCertToken("not-a-token");
        entry(bad).requestIdAuth(bad);
        TestSupport.waitFor(() -> auth.size() == 1);
        assertEquals(4001, auth.get(0).getRetCode());
        assertEquals("certToken无效或已过期", auth.get(0).getRetMessage());

        AuthRequestContent good = request(66);
        // A genuine token gets through to the licence step, which answers 10011 and echoes the
        // request's token back.
        entry(good).requestIdAuth(good);
        TestSupport.waitFor(() -> auth.size() == 2);
        assertEquals(10011, auth.get(1).getRetCode());
        assertEquals(good.getCertToken(), auth.get(1).getCertToken());

        AuthRequestContent niaMode = request(146);
        // Mode 146 goes through requestNiaAuth and answers on the separate NIA action, so its
        // result is counted in nia.
        entry(niaMode).requestNiaAuth(niaMode);
        TestSupport.waitFor(() -> nia.size() == 1);
        assertEquals(10011, nia.get(0).getRetCode());
    }

    @Test
    public void launchesTheScreenOfTheMode() throws Exception {
        TestSupport.server();
        // Each known mode, 66, 22, 146 and 144, must map to its own screen class.
        assertEquals(Auth66Activity.class.getName(), launched(request(66)).getComponent().getClassName());
        assertEquals(Auth22Activity.class.getName(), launched(request(22)).getComponent().getClassName());
        assertEquals(AuthNiaActivity.class.getName(), launched(request(146)).getComponent().getClassName());
        assertEquals(NiaSimpleAuthActivity.class.getName(), launched(request(144)).getComponent().getClassName());

        List<AuthResultContent> auth = listen(WaUtils.getWaReceiverAction());
        // Mode 5 maps to no screen, so launchIdActivity starts nothing and launched returns null.
        // A 4102 report is broadcast instead.
        AuthRequestContent unknown = request(5);
        assertEquals(null, launched(unknown));
        TestSupport.waitFor(() -> auth.size() == 1);
        assertEquals(4102, auth.get(0).getRetCode());
    }

    // ---- shared with the mode screens' tests ----

    /** Collects the SDK's results of one channel, received as its callers receive them. */
    static List<AuthResultContent> listen(String action) {
        // LocalBroadcastManager delivers on the main looper, so the list grows as broadcasts
        // arrive, and callers read it through TestSupport.waitFor.
        final List<AuthResultContent> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast carries one AuthResultContent parcelable under the key from
                // WaUtils.getKeyResult().
                results.add((AuthResultContent) intent.getParcelableExtra(WaUtils.getKeyResult()));
            }
        }, new IntentFilter(action));
        return results;
    }

    /** A request as RealManActivity builds it, with a cert token the stand-in issues for a new person. */
    static AuthRequestContent request(int mode) throws Exception {
        StubServer server = TestSupport.server();
        String idNum = idNumber(), name = "周小云";
        JSONObject body = new JSONObject().put("terminalId", "testterminalId").put("terminalKey", "testterminalKey")
                .put("idNum", idNum).put("fullName", name);
        Request post = new Request.Builder().url(server.base() + "/cau/rest/auth/gettokenByWjSource")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // Only the reply's gaAuthResult object is used, with certToken taken from its tokenInfo
        // and certTokenSignature read beside it. A missing key throws JSONException and fails the
        // test.
        JSONObject ga = new JSONObject(new OkHttpClient().newCall(post).execute().body().string()).getJSONObject("gaAuthResult");
        AuthRequestContent request = new AuthRequestContent();
        request.setCertToken(ga.getJSONObject("tokenInfo").getString("certToken"));
        request.setCertTokenSignature(ga.getString("certTokenSignature"));
        request.setMode(mode);
        request.setFullName(name);
        request.setIdNum(idNum);
        request.setIdStartDate("");
        request.setIdEndDate("");
        return request;
    }

    /** The intent WebActivity starts AuthEntryActivity with. */
    static Intent entryIntent(AuthRequestContent request) {
        Bundle bundle = new Bundle();
        // The request travels as Gson JSON under the "authRequestContent" key, and the extras are
        // what loadRequest reads back.
        bundle.putString("authRequestContent", new Gson().toJson(request));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthEntryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtras(bundle);
        return intent;
    }

    /** AuthEntryActivity with its request read, not created (its creation stops at the logo check). */
    private static AuthEntryActivity entry(AuthRequestContent request) {
        Intent intent = entryIntent(request);
        // Calling get() without setup() skips onCreate, so the logo check never runs and the tests
        // call the request methods directly. If loadRequest returns false, the test fails here.
        AuthEntryActivity entry = Robolectric.buildActivity(AuthEntryActivity.class, intent).get();
        assertTrue(entry.loadRequest(intent.getExtras()));
        return entry;
    }

    /**
     * The screen AuthEntryActivity starts once past its logo and licence checks: the stand-in's
     * idAuth or niaAuth answer handed to launchIdActivity or launchNiaActivity; null if none.
     */
    static Intent launched(AuthRequestContent request) throws Exception {
        final AuthEntryActivity entry = entry(request);
        // A one-element array is used because the anonymous callbacks can only write through a
        // final variable. waitFor polls it until a callback has run.
        final boolean[] done = new boolean[1];
        if (AuthHelper.isNiaMode(request)) {
            AuthApi.niaAuth(entry, request, new ApiCallback2<NiaAuthApplResp>() {
                @Override
                public void onResult(NiaAuthApplResp data, String message, int code) {
                    // Any non-zero code fails the test, with the server's message as the assertion
                    // text.
                    assertEquals(message, 0, code);
                    entry.launchNiaActivity(data);
                    done[0] = true;
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    // A transport failure is turned into an AssertionError.
                    throw new AssertionError(e);
                }
            });
        } else {
            AuthApi.idAuth(entry, request, new ApiCallback2<IDAuthApplResp>() {
                @Override
                public void onResult(IDAuthApplResp data, String message, int code) {
                    assertEquals(message, 0, code);
                    entry.launchIdActivity(data);
                    done[0] = true;
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
        TestSupport.waitFor(() -> done[0]);
        // Returns the activity that launchNiaActivity or launchIdActivity started, or null when
        // neither started one.
        return shadowOf(entry).getNextStartedActivity();
    }

    /**
     * Builds a valid 18-character ID number from a fixed prefix, a birth date and a check digit.
     * The birth year is 1960 to 1999 and the day is capped at 28 so the date is valid in every
     * month. A three-digit sequence follows the date.
     */
    private static String idNumber() {
        String s = "110101" + (1960 + RND.nextInt(40)) + String.format("%02d%02d%03d", 1 + RND.nextInt(12), 1 + RND.nextInt(28), RND.nextInt(1000));
        // For the check digit, each of the first 17 digits is multiplied by its weight and the
        // products are summed. The sum mod 11 picks a character from "10X98765432". For example,
        // 11010119800101001 sums to 100, and 100 mod 11 is 1, which gives '0', so the number is
        // 110101198001010010.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        return s + "10X98765432".charAt(sum % 11);
    }
}
