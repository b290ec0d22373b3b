/*
 * Robolectric tests that drive WebActivity through its "QRCodeUrl" extra and read results from the
 * shadow WebView's last loaded URL. Both page loads and the activity's
 * "javascript:ids3rdSDK.…Response(...)" callbacks land in that URL. Each test fires onPageStarted
 * itself to get the SigCertPki bridge, which is looked up under the name "". It then calls bridge
 * methods and waits for one of three outcomes: a callback URL, a NewPinDialog2, or a started
 * activity. TestSupport.server() supplies the backend, CertUser prepares certified users and types
 * PINs into dialogs, and jsArgs splits callback URLs into their arguments.
 */
package com.g4b.shiminrenzheng.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.g4b.shiminrenzheng.CertUser;
import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.dialog.NewPinDialog2;
import com.g4b.shiminrenzheng.g4bpki.SigCertPki;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.google.gson.Gson;
import com.megvii.livenesslib.LivenessActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import cn.zaltalor.sdk.wiiauth.activities.AuthEntryActivity;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;
import cn.zaltalor.sdk.wiiauth.util.WaUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * HASH holds the raw SHA-1 digest bytes. FILE sends them Base64-encoded as fileHash, and the
     * signing test checks the returned signature against these same raw bytes.
     */
    private static final byte[] HASH = sha1("web contract");
    private static final String AUTHZ = "{\"picAuthz\":{\"picHash\":\"9e107d9d372bb6826bd81d3542a419d6\"}}";
    private static final String FILE = "{\"fileId\":\"web-1\",\"fileHash\":\"" + Base64.getEncoder().encodeToString(HASH) + "\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadsThePageItIsGiven() throws Exception {
        StubServer server = TestSupport.server();
        // "register" resolves to the service items page under the stub server's base.
        assertEquals(server.base() + "/ecert/webstatic/html/serviceItems.html", page(open("register")).getLastLoadedUrl());
        // "1" loads the sign API with empty targetNo and targetName appended.
        assertEquals(WebActivity.readSignApi() + "&targetNo=&targetName=", page(open("1")).getLastLoadedUrl());
        // A full URL is loaded unchanged.
        assertEquals(server.base() + "/sign/box.html", page(open(server.base() + "/sign/box.html")).getLastLoadedUrl());
        WebActivity facepass = open("facepass");
        // "facepass" loads the bare sign API. Once that page finishes, the activity itself issues
        // a packSigTokenResponse callback, which replaces the last loaded URL.
        assertEquals(WebActivity.readSignApi(), page(facepass).getLastLoadedUrl());
        page(facepass).getWebViewClient().onPageFinished(facepass.webView, WebActivity.readSignApi());
        assertTrue(page(facepass).getLastLoadedUrl().startsWith("javascript:ids3rdSDK.packSigTokenResponse("));
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheBridgeWhichAsksForThePinOnTheMainThread() throws Exception {
        StubServer server = TestSupport.server();
        // The server base appears only inside a query parameter here. The host is a different one,
        // so onPageStarted must not attach the bridge.
        WebActivity scanned = open("http://other.invalid/sign?targetUrl=" + server.base());
        page(scanned).getWebViewClient().onPageStarted(scanned.webView, page(scanned).getLastLoadedUrl(), null);
        assertNull(page(scanned).getJavascriptInterface(""));

        WebActivity web = open("register");
        final ShadowWebView page = page(web);
        page.getWebViewClient().onPageStarted(web.webView, page.getLastLoadedUrl(), null);
        final SigCertPki pki = (SigCertPki) page.getJavascriptInterface("");
        pki.getPhoneNum("phone-1");
        TestSupport.waitFor(() -> page.getLastLoadedUrl().contains("getPhoneNumResponse"));
        // No user has been set up in this test, so the phone-number callback carries -1 among its
        // arguments.
        assertTrue(page.getLastLoadedUrl().contains(",-1,'"));
        // The bridge is called off the main thread, as the WebView's script thread would call it.
        // After join, the wait checks that the PIN dialog still comes up and is showing.
        Thread bridge = new Thread(() -> pki.requestSigTokenWithoutPackage(AUTHZ, FILE, "sign-1"));
        bridge.start();
        bridge.join();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewPinDialog2 && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signBoxFromTheHomeScreenSignsWithThePinAndGetsItsAnswers() throws Exception {
        StubServer server = TestSupport.server();
        CertUser user = CertUser.certified(server);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgQianshuxian).performClick();
        // The intent MainActivity started is reused, so WebActivity sees exactly the extras the
        // home screen put in it.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ShadowWebView page = page(web);
        assertEquals(server.base() + "/certbao/SingleSign/signBox.do?signType=CS&targetNo=&targetName=", page.getLastLoadedUrl());
        page.getWebViewClient().onPageStarted(web.webView, page.getLastLoadedUrl(), null);
        SigCertPki pki = (SigCertPki) page.getJavascriptInterface("");

        // The first PIN "000000" is wrong. The daily counter, keyed by the unify user id and
        // today, goes to "1", and the toast text contains "5次".
        pki.requestSigTokenWithoutPackage(AUTHZ, FILE, "sign-1");
        CertUser.confirmPin(ShadowDialog.getLatestDialog(), "000000");
        String times = Common.changePinTimes(OpenamStorage.readUnifyUserId(), CertUser.today());
        assertEquals("1", Sp.getString(times));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("5次"));

        pki.requestSigTokenWithoutPackage(AUTHZ, FILE, "sign-2");
        CertUser.confirmPin(ShadowDialog.getLatestDialog(), user.pin());
        TestSupport.waitFor(() -> page.getLastLoadedUrl().startsWith("javascript:ids3rdSDK.requestSigTokenWithoutPackageResponse("));
        // For requestSigTokenWithoutPackageResponse the arguments are: index 0 the signature, 1
        // the status ("0" here), 3 the caller's request id.
        List<String> answer = jsArgs(page.getLastLoadedUrl());
        assertEquals("0", answer.get(1));
        assertEquals("sign-2", answer.get(3));
        assertTrue(CertUser.signs(answer.get(0), HASH));
        // A correct PIN resets the same counter to "0".
        assertEquals("0", Sp.getString(times));

        // An empty fileHash is answered with status "-1", matched on the request id 'sign-3'.
        pki.requestSigTokenWithoutPackage(AUTHZ, "{\"fileId\":\"web-2\",\"fileHash\":\"\"}", "sign-3");
        CertUser.confirmPin(ShadowDialog.getLatestDialog(), user.pin());
        TestSupport.waitFor(() -> page.getLastLoadedUrl().contains("'sign-3'"));
        assertEquals("-1", jsArgs(page.getLastLoadedUrl()).get(1));

        pki.getSignCertInfo("info-1");
        TestSupport.waitFor(() -> page.getLastLoadedUrl().contains("getSignCertInfoResponse"));
        JSONObject info = new JSONObject(jsArgs(page.getLastLoadedUrl()).get(0));
        assertEquals(user.name, info.getString("certOwner"));
        // certB64 must equal the signing certificate stored under
        // Common.Base64signcertx509(Common.index), and the certB64 bridge call must return the
        // same text.
        assertEquals(Sp.getString(Common.Base64signcertx509(Common.index)), info.getString("certB64"));
        pki.certB64("b64-1");
        TestSupport.waitFor(() -> page.getLastLoadedUrl().contains("certB64Response"));
        assertEquals(info.getString("certB64"), jsArgs(page.getLastLoadedUrl()).get(0));
        pki.getPhoneNum("phone-1");
        TestSupport.waitFor(() -> page.getLastLoadedUrl().contains("getPhoneNumResponse"));
        assertEquals(user.mobile, jsArgs(page.getLastLoadedUrl()).get(0));
        // popView starts MainActivity; the wait is needed because the start is not immediate.
        pki.popView();
        TestSupport.waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void realManCheckByEitherChannelLeadsToThePin() throws Exception {
        StubServer server = TestSupport.server();
        CertUser.certified(server);
        WebActivity web = open("register");
        ShadowWebView page = page(web);
        page.getWebViewClient().onPageStarted(web.webView, page.getLastLoadedUrl(), null);
        ((SigCertPki) page.getJavascriptInterface("")).requestSigTokenWithoutPackage(AUTHZ, FILE, "sign-1");
        // The first PIN dialog is kept and dismissed so that the later dialogs can be told apart
        // from it by identity.
        final Dialog asked = ShadowDialog.getLatestDialog();
        asked.dismiss();

        // The stub server's realVerifyChannel is set to "2" before the permission result with
        // request code 8 (CAMERA, 0 meaning granted). That result is the one that leads to
        // AuthEntryActivity. The channel goes back to "1" once the start has been seen.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        server.realVerifyChannel = "2";
        web.onRequestPermissionsResult(8, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        final Intent[] auth = new Intent[1];
        TestSupport.waitFor(() -> (auth[0] = shadowOf(web).getNextStartedActivity()) != null);
        server.realVerifyChannel = "1";
        assertEquals(AuthEntryActivity.class.getName(), auth[0].getComponent().getClassName());
        // The certToken travels as Gson-encoded authRequestContent. The same token is echoed back
        // in the result broadcast with code 10000.
        String certToken = new Gson().fromJson(auth[0].getStringExtra("authRequestContent"), AuthRequestContent.class).getCertToken();
        assertFalse(certToken.isEmpty());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(WaUtils.getWaReceiverAction())
                .putExtra(WaUtils.getKeyResult(), new AuthResultContent(certToken, 10000, "成功")));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewPinDialog2 && ShadowDialog.getLatestDialog() != asked);
        final Dialog afterWiiauth = ShadowDialog.getLatestDialog();
        afterWiiauth.dismiss();

        // LivenessActivity's static capture fields are filled before startFaceVideo, and its
        // result is delivered through the shadow's receiveResult.
        LivenessActivity.bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        LivenessActivity.imageBestData = new byte[]{1, 2, 3};
        LivenessActivity.delta = "delta";
        web.startFaceVideo();
        Intent liveness = shadowOf(web).getNextStartedActivity();
        shadowOf(web).receiveResult(liveness, Activity.RESULT_OK,
                new Intent().putExtra("result", "{\"resultcode\":" + R.string.verify_success + "}"));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewPinDialog2 && ShadowDialog.getLatestDialog() != afterWiiauth);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void grantingThePhoneStatePermissionGoesOnToTheLicenceWhoseRefusalIsShown() throws Exception {
        StubServer server = TestSupport.server();
        // The account is logged in through LoginActivity with loginSign "bridge3appLogin" before
        // WebActivity opens.
        CertUser.account(server).login(new Intent(app, LoginActivity.class).putExtra("loginSign", "bridge3appLogin"));
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        final WebActivity web = open("register");
        // Request code 12 reports both permissions granted, but the shadow application still
        // denies READ_PHONE_STATE. The activity therefore asks again with request code 9 while a
        // progress dialog shows.
        web.onRequestPermissionsResult(12, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, new int[]{0, 0});
        TestSupport.waitFor(() -> shadowOf(web).getLastRequestedPermission() != null);
        assertEquals(9, shadowOf(web).getLastRequestedPermission().requestCode);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission really is granted and code 9 is answered, the flow goes on. It ends
        // in the "联网授权失败" toast with the progress dialog dismissed.
        web.onRequestPermissionsResult(9, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        TestSupport.waitFor(() -> "联网授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    private static WebActivity open(String qrCodeUrl) {
        // setup() runs the activity through create, start and resume, so webView exists before the
        // shadow is read.
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("QRCodeUrl", qrCodeUrl)).setup().get();
    }

    private static ShadowWebView page(WebActivity web) {
        return shadowOf(web.webView);
    }

    /** The arguments of a "javascript:f(...)" call, quoted ones unescaped (SigCertPki writes \\uXXXX for all but [A-Za-z0-9_.-]). */
    private static List<String> jsArgs(String url) {
        List<String> out = new ArrayList<>();
        // Takes the text between the first '(' and the last ')'. Splitting on commas is sound only
        // because of the escaping the comment above describes. Unquoted arguments such as 0 or -1
        // are kept as trimmed text.
        for (String a : url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')).split(",")) {
            a = a.trim();
            if (a.startsWith("'")) {
                StringBuilder s = new StringBuilder();
                for (int i = 1; i < a.length() - 1; i++) {
                    if (a.startsWith("\\u", i)) {
                        s.append((char) Integer.parseInt(a.substring(i + 2, i + 6), 16));
                        i += 5;
                    } else {
                        s.append(a.charAt(i));
                    }
                }
                a = s.toString();
            }
            out.add(a);
        }
        return out;
    }

    /**
     * Checked exceptions are wrapped so the helper can initialise the static HASH field.
     */
    private static byte[] sha1(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
