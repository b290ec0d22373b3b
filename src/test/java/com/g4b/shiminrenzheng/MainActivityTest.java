/*
 * Exercises MainActivity against the StubServer. The tests cover icon routing with and without a
 * stored login, the hidden eight-tap path to server settings, the camera permission before
 * scanning, failed QR fetches, the identity icon, the notice bar's certificate states, and
 * resuming a video upload at start-up. Each test first calls TestSupport.server. The click helper
 * drains earlier started intents, so it returns only what the tap itself started. Notice states
 * are staged by writing Sp keys or by cancelling the certificate on the server, and then building
 * a fresh MainActivity.
 */
package com.g4b.shiminrenzheng;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.g4b.shiminrenzheng.activity.ChangeBaseApi;
import com.g4b.shiminrenzheng.activity.ChangePinActivity;
import com.g4b.shiminrenzheng.activity.CreatCert1;
import com.g4b.shiminrenzheng.activity.LoginActivity;
import com.g4b.shiminrenzheng.activity.PersonCertActivity;
import com.g4b.shiminrenzheng.activity.SettingActivity;
import com.g4b.shiminrenzheng.activity.faceActivity;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.DeleteCertRespHandle;
import com.g4b.shiminrenzheng.cau.model.DeleteCertRequestParam;
import com.g4b.shiminrenzheng.cau.model.DeleteCertResp;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.server.SendVideoService;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.TestAccounts;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This Application is used for permission changes and for its app-wide queue of started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void iconsOpenTheirScreensAndCertificatesAskForLogin() throws Exception {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing stored yet, the notice bar stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.ll_notice).getVisibility());

        assertEquals(SettingActivity.class.getName(), click(main, R.id.imgDocument).getComponent().getClassName());
        // Without a stored token, both certificate-related icons lead to LoginActivity.
        assertEquals(LoginActivity.class.getName(), click(main, R.id.imgQianshuxian).getComponent().getClassName());
        Intent login = click(main, R.id.imgZhengshuguanli);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("baseLogin", login.getStringExtra("loginSign"));

        // A stored token and user id are enough for the certificate icon to route to
        // PersonCertActivity; no server call is awaited before the tap.
        OpenamStorage.saveAccessToken("token-1");
        OpenamStorage.saveUnifyUserId("uid-1");
        Intent certs = click(main, R.id.imgZhengshuguanli);
        assertEquals(PersonCertActivity.class.getName(), certs.getComponent().getClassName());
        assertEquals("personCertSign", certs.getStringExtra("delete"));
    }

    @Test
    public void eightQuickTapsOnTheBannerOpenServerSettings() throws Exception {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper clock is moved a minute ahead before tapping. The taps below show that seven
        // taps start nothing, a three-second pause discards them, and the eighth tap of a new run
        // opens ChangeBaseApi.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMinutes(1));
        for (int i = 0; i < 7; i++) {
            assertNull(click(main, R.id.index_back));
        }
        // This gap separates the first seven taps from the next run, so they do not count toward
        // it.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(click(main, R.id.index_back));
        for (int i = 0; i < 6; i++) {
            assertNull(click(main, R.id.index_back));
        }
        assertEquals(ChangeBaseApi.class.getName(), click(main, R.id.index_back).getComponent().getClassName());
    }

    @Test
    public void scanAsksForTheCameraThenStartsTheScanner() throws Exception {
        TestSupport.server();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgSaoyisao).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Any pending started-for-result intent is drained, so the null check after the denial
        // sees only what the denial produced.
        shadowOf(main).getNextStartedActivityForResult();
        // The activity's callback is called directly, with the request code it asked with and a
        // denied result.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The permission is also granted on the shadow, so any permission check made inside the
        // callback agrees with the granted result passed in.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        assertEquals(app.getPackageName(), scan.getPackage());
        // The scan intent is an implicit action limited to this package, and here it resolves to
        // CaptureActivity.
        assertEquals(CaptureActivity.class.getName(), app.getPackageManager().resolveActivity(scan, 0).activityInfo.name);
    }

    @Test
    public void aQrFetchThatFailsActsOnNothingLeftFromTheScanBefore() throws Exception {
        StubServer server = TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A valid QR session brings up a dialog. That dialog is kept so the later failed scans can
        // be shown to open no new one.
        scan(main, server.newQrSession("ac_mobilecert"));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        // Port 1 on the loopback address is expected to refuse the connection, which leads to the
        // timeout toast below.
        scan(main, "http://127.0.0.1:1/qr");
        TestSupport.waitFor(() -> "请求时间超时!请查看您手机的网络信号！".equals(ShadowToast.getTextOfLatestToast()));
        // The pause and the idle give a late callback from the failed fetch time to post and run
        // before the dialog is compared.
        Thread.sleep(200);
        shadowOf(main.getMainLooper()).idle();
        assertSame(first, ShadowDialog.getLatestDialog());

        // The previous handler is kept and restored in finally, so later tests see it unchanged.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crashed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashed[0] = e);   // on Android it ends the app
        try {
            // This text is not a web address; crashed records an uncaught throw from any thread
            // during the scan.
            scan(main, "not a web address");
            Thread.sleep(200);
            shadowOf(main.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertNull(crashed[0]);
        assertSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void identityIconShowsTheUserOrAsksToLogInAgain() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc12345");
        TestAccounts.appLogin(mobile, "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgShenfenbangding).performClick();
        TestSupport.waitFor(() -> "获取用户信息成功".equals(ShadowToast.getTextOfLatestToast()));
        // The account's mobile number must not appear in MainActivity's log output.
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().noneMatch(l -> l.msg.contains(mobile)));
        assertEquals(com.g4b.unifysdk.activity.PersonalAcitvity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An unknown token replaces the good one, so the next identity fetch is refused and the
        // re-login toast appears.
        OpenamStorage.saveAccessToken("expired-token");
        main.findViewById(R.id.imgShenfenbangding).performClick();
        TestSupport.waitFor(() -> "获取用户信息失败,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void noticeBarTellsOfDefaultPinLockAndLostCertificateThenFaceChecksItsHolder() throws Exception {
        TestSupport.server();
        CertUser user = CertUser.person();
        user.applyCert();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("您的证书Pin为默认Pin码，建议修改，点击进入修改页面", notice(main));
        assertEquals(ChangePinActivity.class.getName(), click(main, R.id.ll_notice).getComponent().getClassName());

        // A wrong-PIN count of 6 under today's key makes the next MainActivity show the lock
        // notice instead of the default-PIN one.
        Sp.putString(Common.changePinTimes(Common.index, CertUser.today()), "6");
        MainActivity locked = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("您今天的PIN码输入错误次数超过限制已被锁定，锁定时间为1天；可点击重新下载证书来重置PIN码", notice(locked));
        // While locked, the notice starts faceActivity with "deleteCert1"; passing the face check
        // then leads on to PersonCertActivity.
        Intent face = click(locked, R.id.ll_notice);
        assertEquals(faceActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("deleteCert1", face.getStringExtra("cert1"));
        user.face(face);
        CertUser.started(PersonCertActivity.class);

        // The certificate is cancelled on the server, so the next MainActivity reports it invalid
        // and clears the locally stored certificate serial.
        cancelOnServer();
        MainActivity lost = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("您的证书已失效,请重新申请", notice(lost));
        assertNull(Sp.getString(Common.certSn(Common.index)));
        // This tap starts nothing directly; it shows a dialog, and that dialog's positive button
        // opens faceActivity with "appli".
        assertNull(click(lost, R.id.ll_notice));
        Dialog apply = ShadowDialog.getLatestDialog();
        apply.findViewById(R.id.positiveButton).performClick();
        Intent realMan = shadowOf(lost).getNextStartedActivity();
        assertEquals(faceActivity.class.getName(), realMan.getComponent().getClassName());
        assertEquals("appli", realMan.getStringExtra("cert1"));
        user.face(realMan);
        // After the face check, CreatCert1 receives the same ID number the person applied with.
        assertEquals(user.idNo, CertUser.started(CreatCert1.class).getStringExtra("cardNumber"));
    }

    @Test
    public void recordedVideoUploadResumesWithTheMissingChunks() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc12345");
        TestAccounts.appLogin(mobile, "abc12345");
        // A seeded 50000-byte video splits into 20480-byte chunks: 0–20480, 20480–40960 and
        // 40960–50000, so there are three chunks and the last holds 9040 bytes.
        byte[] video = new byte[50000];
        new Random(7).nextBytes(video);
        File file = new File(app.getFilesDir(), "face.h264");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(video);
        }
        String md5 = SendVideoService.getMd5ByFile(file);
        // Only the first 20480 bytes are uploaded, so the server holds one of the three chunks
        // before MainActivity starts.
        new SendVideoService().uploadSave("face.h264", "3", "0", md5, Arrays.copyOf(video, 20480));
        assertEquals(1, server.uploadedChunks(md5).size());
        // The stored name and path are what the assertions below rely on MainActivity reading at
        // start-up to find the file.
        Sp.putString(Common.H264FileName, "face.h264");
        Sp.putString(Common.H264FilePath, file.getPath());

        Robolectric.buildActivity(MainActivity.class).setup();
        // The resumed upload runs off the main thread, so the test waits until the server holds
        // all three chunks.
        TestSupport.waitFor(() -> server.uploadedChunks(md5).size() == 3);
        Map<Integer, byte[]> chunks = server.uploadedChunks(md5);
        assertArrayEquals(Arrays.copyOfRange(video, 20480, 40960), chunks.get(1));
        assertArrayEquals(Arrays.copyOfRange(video, 40960, 50000), chunks.get(2));
    }

    /** Taps the scan icon and hands back the text as the zxing scanner gives it. */
    private static void scan(MainActivity main, String text) {
        main.findViewById(R.id.imgSaoyisao).performClick();
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        // The result is delivered to the activity as the answer to the scanner intent it started.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    /** Clicks a view; returns the screen it started, or null. */
    private Intent click(MainActivity main, int id) {
        // The loop's work is in its condition: it empties the app-wide queue, so the value
        // returned below comes only from this tap.
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }
        main.findViewById(id).performClick();
        // Returns null when the tap started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String notice(MainActivity main) throws Exception {
        final View bar = main.findViewById(R.id.ll_notice);
        // The bar may be filled only after asynchronous checks, so its visibility is waited for
        // before the text is read.
        TestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        return ((TextView) main.findViewById(R.id.txtNotice)).getText().toString();
    }

    private static void cancelOnServer() throws Exception {
        DeleteCertRequestParam param = new DeleteCertRequestParam();
        param.setCertSn(Sp.getString(Common.certSn(Common.index)));
        param.setSignCertSn(Sp.getString(Common.signcertSn(Common.index)));
        final boolean[] done = new boolean[1];
        // Calls the app's CauAPI directly with the stored certificate serials, so the cancellation
        // does not go through any screen.
        CauAPI.getInstant().deleteCert(RuntimeEnvironment.getApplication(), param, new DeleteCertRespHandle() {
            @Override
            public void onSuccess(DeleteCertResp resp) {
                done[0] = true;
            }

            @Override
            public void onError(ErrorResp errorResp) {
                throw new AssertionError(errorResp.getMsg());
            }
        });
        // Returns only after the success callback has set the flag.
        TestSupport.waitFor(() -> done[0]);
    }
}
