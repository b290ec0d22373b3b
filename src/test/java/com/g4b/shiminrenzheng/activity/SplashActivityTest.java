/*
 * Covers the start screen. It points the SDK's base addresses at the stub server, and its version
 * check offers a forced or optional update. It turns a clipboard hand-over into a single launch of
 * the signing bridge. It moves a certificate stored under the user id to the index keys and to a
 * file named after the id number, and it finishes when camera permission is refused. The splash
 * screen works asynchronously, so every test waits through next or dialog, which poll with
 * TestSupport.waitFor for the next started Intent or a showing dialog.
 */
package com.g4b.shiminrenzheng.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionActivity;
import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.G4BUnifyConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sameVersionGoesToMain() throws Exception {
        StubServer server = TestSupport.server();
        // Both addresses are set to another value first, so the assertions below can only pass if
        // the splash screen replaced them with the server base.
        G4BUnifyConfig.setCauBaseApi("http://127.0.0.1:1");
        G4BUnifyConfig.setOpenamBaseApi("http://127.0.0.1:1/caunion/oauth2");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(server.base(), G4BUnifyConfig.getCauBaseApi());
        assertEquals(server.base() + "/caunion/oauth2", G4BUnifyConfig.getOpenamBaseApi());
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWithTheForcedFlagItRead() throws Exception {
        StubServer server = TestSupport.server();
        // Version 9.9 is newer than the app's 1.0, so both launches in this test show the update
        // dialog.
        server.latestVersion = "9.9";
        try {
            server.forcedUpdate = "1";
            SplashActivity forced = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Dialog dialog = dialog();
            assertEquals("当前版本:1.0\n最新版本: 9.9", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            // With forcedUpdate "1" the negative button is hidden, leaving only the download.
            assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
            dialog.findViewById(R.id.positiveButton).performClick();
            Intent view = shadowOf(forced).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(server.base() + "/download/app-9.9.apk", view.getDataString());

            server.forcedUpdate = "0";
            SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Dialog optional = dialog();
            // With forcedUpdate "0" the dialog can be dismissed, and its negative button carries
            // on to MainActivity.
            optional.findViewById(R.id.negativeButton).performClick();
            assertEquals(MainActivity.class.getName(), next(later).getComponent().getClassName());
        } finally {
            server.latestVersion = "1.0";
            server.forcedUpdate = "0";
        }
    }

    @Test
    public void clipboardHandOverOpensTheSigningScreenOnce() throws Exception {
        StubServer server = TestSupport.server();
        // The server marks the hand-over key as pending, and clip then places a hand-over that
        // refers to that key on the clipboard.
        server.putKv("handover-1", "pending");
        clip("handover-1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent bridge = next(splash);
        // The hand-over becomes an Intent with action bridge.app carrying the id number and the
        // name. Its "resulthandle" extra comes from the "resulthandle1" field in params.
        assertEquals("bridge.app", bridge.getAction());
        assertEquals("110101199001011237", bridge.getStringExtra("idCardNumber"));
        assertEquals("李四", bridge.getStringExtra("userName"));
        assertEquals("handle-1", bridge.getStringExtra("resulthandle"));
        // The action is resolved through the package manager, so this check confirms the manifest
        // routes it to Bridge3AppActivity.
        assertEquals(Bridge3AppActivity.class.getName(),
                app.getPackageManager().resolveActivity(bridge, 0).activityInfo.name);

        // A second launch goes straight to MainActivity, which shows the hand-over is acted on
        // only once.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void storedUserCertificateMovesToTheIndexKeys() throws Exception {
        TestSupport.server();
        byte[] keystore = {1, 2, 3, 4};
        // The data is stored the older way, under keys built from a user id and in a file named
        // after that id, which the splash screen is expected to migrate.
        OpenamStorage.saveUnifyUserId("uid-7");
        Sp.putString(Common.certSn("uid-7"), "ENC-7");
        Sp.putString(Common.identCertNo("uid-7"), "110101199001011237");
        try (FileOutputStream out = app.openFileOutput("uid-7", Context.MODE_PRIVATE)) {
            out.write(keystore);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals("ENC-7", Sp.getString(Common.certSn(Common.index)));
        assertEquals("110101199001011237", Sp.getString(Common.certIdcNum(Common.index)));
        // The old entry is removed rather than emptied, so it reads back as null.
        assertNull(Sp.getString(Common.certSn("uid-7")));
        try (FileInputStream in = app.openFileInput("110101199001011237")) {
            // The buffer is larger than the four stored bytes, and copyOf trims it to the count
            // read, so the equality proves the copied file holds exactly those bytes.
            byte[] copied = new byte[8];
            assertArrayEquals(keystore, Arrays.copyOf(copied, in.read(copied)));
        }
    }

    @Test
    public void refusedPermissionFinishes() throws Exception {
        TestSupport.server();
        // Camera permission is denied, so the splash screen asks for it through PermissionActivity
        // instead of moving on.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // The permission result is delivered by hand with request code 1, standing for the user
        // refusing camera access.
        permission.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = dialog();
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("访问摄像头"));
        // The refusal dialog names the camera, and its negative button finishes the splash screen.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertTrue(splash.isFinishing());
        // Only the permission request that PermissionActivity started remains queued, so after it
        // nothing else was started, not even MainActivity.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Polls until the activity starts something and returns that first Intent;
     * getNextStartedActivity also removes it from the queue, so each call sees the next one.
     */
    private static Intent next(SplashActivity splash) throws Exception {
        final ShadowActivity shadow = shadowOf(splash);
        final Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Returns the latest dialog once it is showing; unlike the settings test's check, it does not
     * skip an earlier dialog, so it is only used for the first dialog a launch shows.
     */
    private static Dialog dialog() throws Exception {
        final Dialog[] shown = new Dialog[1];
        TestSupport.waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].isShowing());
        return shown[0];
    }

    /** What a calling app leaves on the clipboard: "sdk缓存key:" and its request as JSON. */
    private void clip(String key) throws Exception {
        // The "resulthandle1" field here is what the bridge Intent later carries as
        // "resulthandle".
        JSONObject params = new JSONObject().put("authzInfo", "{}").put("sigFileInfo", "{}")
                .put("resulthandle1", "handle-1").put("idCardNumber", "110101199001011237");
        String request = new JSONObject().put("action", "sign").put("userInfo", new JSONObject())
                .put("params", params).toString();
        // The request travels as a JSON string in the "Json" field rather than as a nested object,
        // next to the user details and the key the server marked as pending.
        JSONObject handOver = new JSONObject().put("key", key).put("Json", request)
                .put("idCardNumber", "110101199001011237").put("userName", "李四").put("userMobile", "13900000000")
                .put("credibleOrgAcc", "gzsgs").put("signature", "").put("timstamp", "1");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard text is the marker prefix followed directly by the hand-over JSON.
        cm.setPrimaryClip(ClipData.newPlainText("handover", "sdk缓存key:" + handOver));
    }
}
