/*
 * Tests the liveness ("real man") and real-name checks that G4BUnifyCore starts. The terminal
 * check passes a name and ID number and opens RealManActivity. The token check uses the logged-in
 * user and opens RealManTokenActivity. The server's realVerifyChannel picks the route: on "1" the
 * screen ends with a licence error, and a liveness result can still be delivered through
 * onActivityResult; on "2" it starts the wiiauth AuthEntryActivity and completes on an auth
 * result. Every outcome goes to a handle that writes "Error " or "Success " plus the message into
 * a one-element array, which tests poll with TestSupport.waitFor and reset to null between steps.
 */
package com.g4b.unifysdk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.R;
import com.g4b.unifysdk.TestAccounts;
import com.g4b.unifysdk.unify.handle.GetInfoHandle;
import com.g4b.unifysdk.unify.handle.RealManVerifyHandle;
import com.g4b.unifysdk.unify.handle.RealNameVerifyHandle;
import com.g4b.unifysdk.unify.openammodel.ErrorResp;
import com.google.gson.Gson;
import com.megvii.livenesslib.AvcEncoder;
import com.megvii.livenesslib.LivenessActivity;
import com.qq.youtu.youtuyundemo.ResultActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import cn.zaltalor.sdk.wiiauth.activities.AuthEntryActivity;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.util.AuthHelper;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RealManActivityTest {

    /**
     * Used in every request; the tests check that it reaches the auth request and stays out of the
     * log.
     */
    private static final String NAME = "赵六";

    @Test
    public void wiiauthResultBroadcastReachesTheCaller() throws Exception {
        StubServer server = TestSupport.server();
        // Channel "2" sends the check to AuthEntryActivity. The finally block restores "1", so
        // later code using this server takes the liveness route again.
        server.realVerifyChannel = "2";
        try {
            String id = TestAccounts.newIdNumber();
            String[] outcome = new String[1];
            RealManActivity screen = Robolectric.buildActivity(RealManActivity.class, startTerminalCheck(id, outcome)).setup().get();
            // The request travels as JSON in the AuthEntryActivity intent, and its fields must
            // match what was passed to the check.
            AuthRequestContent request = authRequest();
            assertEquals(id, request.getIdNum());
            assertEquals(NAME, request.getFullName());
            assertEquals(66, request.getMode());
            // Sending a result for the request's certToken completes the check; the screen then
            // reports success and finishes.
            AuthHelper.sendAuthResult(request.getCertToken(), 10000);
            TestSupport.waitFor(() -> outcome[0] != null);
            assertEquals("Success 成功", outcome[0]);
            assertTrue(screen.isFinishing());

            // In the second round, AuthEntryActivity itself is built and set up and no result is
            // sent for its token. The caller therefore gets an error carrying 110 instead of
            // success.
            outcome[0] = null;
            Robolectric.buildActivity(RealManActivity.class, startTerminalCheck(id, outcome)).setup();
            Intent entry = startedAuthEntry();
            Robolectric.buildActivity(AuthEntryActivity.class, entry).setup();
            TestSupport.waitFor(() -> outcome[0] != null);
            assertEquals("Error 110", outcome[0]);
        } finally {
            server.realVerifyChannel = "1";
        }
    }

    @Test
    public void failedLivenessShowsTheResultScreen() throws Exception {
        TestSupport.server();
        String id = TestAccounts.newIdNumber();
        String[] outcome = new String[1];
        RealManActivity screen = Robolectric.buildActivity(RealManActivity.class, startTerminalCheck(id, outcome)).setup().get();
        TestSupport.waitFor(() -> outcome[0] != null);   // the licence server refuses
        // On channel "1" the caller first gets this error and the screen finishes, all before any
        // liveness result is delivered.
        assertEquals("Error 联网授权失败", outcome[0]);
        assertTrue(screen.isFinishing());
        outcome[0] = null;
        // The result code is one above R.string.verify_success, so it cannot equal it and counts
        // as a failed liveness.
        deliverLiveness(screen, video(1), R.string.verify_success + 1);
        // A failed liveness opens ResultActivity with the raw result JSON instead of calling the
        // handle, which is why outcome stays null below.
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, shown).setup().get();
        assertEquals(new JSONObject().put("resultcode", R.string.verify_success + 1).toString(),
                ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
        result.findViewById(R.id.btnBack).performClick();
        assertTrue(result.isFinishing());
        assertNull(outcome[0]);
        // The failed check leaves the ID unverified on the server.
        assertFalse(TestSupport.server().realManVerified(id));
    }

    @Test
    public void tokenChecksVerifyTheLoggedInUser() throws Exception {
        StubServer server = TestSupport.server();
        // Registers and logs in a user, because the token check works on the logged-in account
        // rather than on a name and ID passed in.
        String mobile = TestAccounts.newUser(server, "abc12345");
        TestAccounts.sdkLogin(mobile, "abc12345");
        String id = TestAccounts.newIdNumber();
        String[] outcome = new String[1];
        // realNameVerify ties NAME and id to the logged-in account on the server.
        G4BUnifyCore.realNameVerify(app(), NAME, id, realNameHandle(outcome));
        TestSupport.waitFor(() -> outcome[0] != null);
        assertEquals("Success 实名认证成功！", outcome[0]);
        assertTrue(server.realNameVerified(id));
        HashMap[] info = new HashMap[1];
        // getInfo is run so that the verified ID number gets stored locally, as the assertion
        // after the wait checks.
        G4BUnifyCore.getInfo(app(), new GetInfoHandle() {
            @Override
            public void Error(ErrorResp errorResp) {
            }

            @Override
            public void Success(HashMap userInfo) {
                info[0] = userInfo;
            }
        });
        TestSupport.waitFor(() -> info[0] != null);
        assertEquals(id, OpenamStorage.readIdnetCertNo());

        outcome[0] = null;
        RealManTokenActivity screen = Robolectric.buildActivity(RealManTokenActivity.class, startTokenCheck(outcome)).setup().get();
        File file = video(2);
        deliverLiveness(screen, file, R.string.verify_success);
        // As in the terminal check, the licence error reaches the caller first, so outcome already
        // holds it when deliverLiveness returns.
        assertEquals("Error 联网授权失败", outcome[0]);
        // Cleared so that the wait below sees only the liveness result.
        outcome[0] = null;
        TestSupport.waitFor(() -> outcome[0] != null);
        assertEquals("Success 成功", outcome[0]);
        // A successful result marks the ID as liveness-verified and uploads the recorded video,
        // which assertUploaded checks chunk by chunk.
        assertTrue(server.realManVerified(id));
        assertUploaded(server, file);

        // Runs the same token check on channel "2", completed through a wiiauth auth result
        // instead of the liveness capture.
        server.realVerifyChannel = "2";
        try {
            outcome[0] = null;
            Robolectric.buildActivity(RealManTokenActivity.class, startTokenCheck(outcome)).setup();
            AuthRequestContent request = authRequest();
            assertEquals(id, request.getIdNum());
            AuthHelper.sendAuthResult(request.getCertToken(), 10000);
            TestSupport.waitFor(() -> outcome[0] != null);
            assertEquals("Success 成功", outcome[0]);
        } finally {
            server.realVerifyChannel = "1";
        }
    }

    @Test
    public void expiredLoginReachesTheCallerWithTheServersMessage() throws Exception {
        TestSupport.server();
        // Stores an access token that the server answers with its login-expired message.
        OpenamStorage.saveAccessToken("expired-token");
        String[] outcome = new String[1];
        G4BUnifyCore.realNameVerify(app(), NAME, TestAccounts.newIdNumber(), realNameHandle(outcome));
        TestSupport.waitFor(() -> outcome[0] != null);
        // The server's message reaches the caller unchanged, both from realNameVerify here and
        // from the token screen below.
        assertEquals("Error 登录已失效，请重新登录", outcome[0]);

        outcome[0] = null;
        RealManTokenActivity screen = Robolectric.buildActivity(RealManTokenActivity.class, startTokenCheck(outcome)).setup().get();
        TestSupport.waitFor(() -> outcome[0] != null);
        assertEquals("Error 登录已失效，请重新登录", outcome[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void terminalRealNameCheckKeepsTheIdentityOutOfTheLog() throws Exception {
        TestSupport.server();
        String id = TestAccounts.newIdNumber();
        String[] outcome = new String[1];
        // G4BUnify_realNameVerify takes the name and ID directly and needs no login.
        G4BUnifyCore.G4BUnify_realNameVerify(app(), NAME, id, realNameHandle(outcome));
        TestSupport.waitFor(() -> outcome[0] != null);
        assertEquals("Success 实名认证成功！", outcome[0]);
        // Neither the ID number nor the name may appear in log entries under the
        // realNameVerifyUtil tag.
        assertTrue(ShadowLog.getLogsForTag("realNameVerifyUtil").stream().noneMatch(l -> l.msg.contains(id) || l.msg.contains(NAME)));
    }

    @Test
    public void refusedPermissionEndsTheCheckWithAnError() throws Exception {
        TestSupport.server();
        // Denies CAMERA for the whole application, and both screens below request it during setup.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        String[] outcome = new String[1];
        // Both screens are built first, and their permission requests are answered in turn in the
        // loop.
        Activity[] screens = {
                Robolectric.buildActivity(RealManActivity.class, startTerminalCheck(TestAccounts.newIdNumber(), outcome)).setup().get(),
                Robolectric.buildActivity(RealManTokenActivity.class, startTokenCheck(outcome)).setup().get()};
        for (Activity screen : screens) {
            outcome[0] = null;
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
            // The test calls onRequestPermissionsResult itself with a denial, using the request
            // code the screen asked with.
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals("Error 权限被拒绝", outcome[0]);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void refusedCertTokenReachesTheCaller() throws Exception {
        StubServer server = TestSupport.server();
        server.realVerifyChannel = "2";
        try {
            String id = TestAccounts.newIdNumber();
            // Changes only the 18th character, 0 to 1 and anything else to 0, so the ID differs
            // from the generated one only in its last character.
            String typo = id.substring(0, 17) + (id.charAt(17) == '0' ? '1' : '0');
            String[] outcome = new String[1];
            RealManActivity screen = Robolectric.buildActivity(RealManActivity.class, startTerminalCheck(typo, outcome)).setup().get();
            TestSupport.waitFor(() -> outcome[0] != null);
            // The refusal ends the screen with this error, and no auth result is ever sent.
            assertEquals("Error 身份信息不正确", outcome[0]);
            assertTrue(screen.isFinishing());

            // The token check then uses a new user whose identity was never verified, and gets the
            // same refusal.
            TestAccounts.sdkLogin(TestAccounts.newUser(server, "abc12345"), "abc12345");
            outcome[0] = null;
            RealManTokenActivity tokenScreen = Robolectric.buildActivity(RealManTokenActivity.class, startTokenCheck(outcome)).setup().get();
            TestSupport.waitFor(() -> outcome[0] != null);
            assertEquals("Error 身份信息不正确", outcome[0]);
            assertTrue(tokenScreen.isFinishing());
        } finally {
            server.realVerifyChannel = "1";
        }
    }

    /**
     * Waits for the stand-in licence server's refusal to end the screen (its caller is told), then, from behind the
     * licence, leaves what the liveness capture leaves (face, best frame, check data, recorded video) and gives its result.
     */
    public static void deliverLiveness(Activity screen, File video, int resultcode) throws Exception {
        // Waits until the licence error has finished the screen, so that error reaches the caller
        // before the result below is delivered.
        TestSupport.waitFor(screen::isFinishing);
        // These static fields of LivenessActivity and AvcEncoder hold what the capture would leave
        // behind. They are set before the result is delivered, with AvcEncoder's name and path
        // pointing at the given video file.
        LivenessActivity.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        LivenessActivity.imageBestData = new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        LivenessActivity.delta = "delta";
        AvcEncoder.name = video.getName();
        AvcEncoder.path = video.getPath();
        // The result extra is JSON with a single resultcode field; the tests pass
        // R.string.verify_success for a successful liveness and any other value for a failure.
        Intent result = new Intent().putExtra("result", new JSONObject().put("resultcode", resultcode).toString());
        // Delivers the result under request code 100 with RESULT_OK, as if the capture activity
        // had returned.
        shadowOf(screen).callOnActivityResult(100, Activity.RESULT_OK, result);
    }

    /** A recorded face video of 50000 bytes (three upload chunks). */
    public static File video(int seed) throws Exception {
        // Seeding Random makes the content repeatable for a given seed. The seed also names the
        // file, so seeds 1 and 2 give two distinct files.
        byte[] data = new byte[50000];
        new Random(seed).nextBytes(data);
        File file = new File(app().getFilesDir(), "face" + seed + ".h264");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** The server holds every chunk of the file and they join to its bytes. */
    public static void assertUploaded(StubServer server, File file) throws Exception {
        // The upload is keyed by the MD5 of the whole file, written as lowercase hex with two
        // digits per byte. Masking with 0xff stops negative bytes from printing as more than two
        // digits.
        byte[] data = java.nio.file.Files.readAllBytes(file.toPath());
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            md5.append(String.format("%02x", b & 0xff));
        }
        // Integer division gives 50000 / 20480 = 2, plus 1 makes 3 chunks, sized 20480, 20480 and
        // 9040 bytes.
        int chunks = data.length / 20480 + 1;
        // The upload may still be running when the check reports success, so this polls until the
        // expected number of chunks is stored.
        TestSupport.waitFor(() -> server.uploadedChunks(md5.toString()).size() == chunks);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // Joins the chunks in the order the server's map returns them. Matching bytes show that no
        // chunk is missing, repeated or out of place.
        for (Map.Entry<Integer, byte[]> chunk : server.uploadedChunks(md5.toString()).entrySet()) {
            joined.write(chunk.getValue());
        }
        assertArrayEquals(data, joined.toByteArray());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the terminal check from the application, so no host activity is needed. The started
     * intent is checked and returned for building the screen.
     */
    private static Intent startTerminalCheck(String id, String[] outcome) {
        G4BUnifyCore.G4BUntify_realManVerify(NAME, id, handle(outcome));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(RealManActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Starts the token check the same way and returns the intent for RealManTokenActivity.
     */
    private static Intent startTokenCheck(String[] outcome) {
        G4BUnifyCore.realManVerify(handle(outcome));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(RealManTokenActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * realNameHandle and handle format messages the same way, so one outcome array serves both
     * kinds of check.
     */
    private static RealNameVerifyHandle realNameHandle(String[] outcome) {
        return new RealNameVerifyHandle() {
            @Override
            public void Error(String s) {
                outcome[0] = "Error " + s;
            }

            @Override
            public void Success(String s) {
                outcome[0] = "Success " + s;
            }
        };
    }

    private static RealManVerifyHandle handle(String[] outcome) {
        return new RealManVerifyHandle() {
            @Override
            public void Error(String s) {
                outcome[0] = "Error " + s;
            }

            @Override
            public void Success(String s) {
                outcome[0] = "Success " + s;
            }
        };
    }

    private static Intent startedAuthEntry() throws Exception {
        Intent[] entry = new Intent[1];
        // Each poll takes the next started intent off the queue and keeps it. The loop ends on the
        // first activity started, and the check below rejects anything other than
        // AuthEntryActivity.
        TestSupport.waitFor(() -> (entry[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(AuthEntryActivity.class.getName(), entry[0].getComponent().getClassName());
        return entry[0];
    }

    private static AuthRequestContent authRequest() throws Exception {
        // The authRequestContent extra holds the request as JSON, and Gson turns it back into an
        // AuthRequestContent.
        return new Gson().fromJson(startedAuthEntry().getStringExtra("authRequestContent"), AuthRequestContent.class);
    }
}
