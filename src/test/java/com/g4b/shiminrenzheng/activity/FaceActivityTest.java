/*
 * Robolectric tests that drive faceActivity through its face-check button and check where each
 * route leads. Each test starts by calling TestSupport.server(), then opens the screen with a
 * route extra ("cert1"), a card name, a card number and an optional signText. A click on
 * btnFaceVerify makes G4BUnifyCore start RealManActivity. From there a test either feeds a
 * liveness result into that SDK screen or calls the registered RealManVerifyHandle's Success
 * directly. Assertions then cover what faceActivity did next (started activity, request or result
 * code, toast, dialog) and what the stub server recorded. The helpers build on each other in the
 * order open, startRealMan, succeed, passed.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.TestAccounts;
import com.g4b.unifysdk.activity.RealManActivity;
import com.g4b.unifysdk.activity.RealManActivityTest;
import com.g4b.unifysdk.unify.handle.RealManVerifyHandle;
import com.g4b.unifysdk.unify.handle.RealNameVerifyHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceActivityTest {

    /**
     * Typed in as the card name and expected back unchanged as the cardName extra on the next
     * screen.
     */
    private static final String NAME = "孙七";

    @Test
    public void livenessResultVerifiesUploadsVideoAndGoesToApply() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc12345");
        TestAccounts.sdkLogin(mobile, "abc12345");
        String id = TestAccounts.newIdNumber();
        // A null signText still goes into the intent; the "cert1" route needs no auth id.
        faceActivity face = open("cert1", NAME, id, null);
        RealManActivity realMan = Robolectric.buildActivity(RealManActivity.class, startRealMan(face)).setup().get();
        File video = RealManActivityTest.video(3);
        RealManActivityTest.deliverLiveness(realMan, video, com.g4b.unifysdk.R.string.verify_success);

        // A one-element array lets the polling lambda hand the matched intent back out, since a
        // captured local must be effectively final.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Each poll pops the next started-for-result intent, so anything started before CreatCert1
        // is consumed and skipped; waitFor is needed because verification and upload finish
        // asynchronously.
        TestSupport.waitFor(() -> (next[0] = shadowOf(face).getNextStartedActivityForResult()) != null
                && CreatCert1.class.getName().equals(next[0].intent.getComponent().getClassName()));
        // CreatCert1 is expected to be started with request code 6.
        assertEquals(6, next[0].requestCode);
        assertEquals(id, next[0].intent.getStringExtra("cardNumber"));
        assertEquals(NAME, next[0].intent.getStringExtra("cardName"));
        // The SDK screen must finish itself once the result is handled.
        assertTrue(realMan.isFinishing());
        assertTrue(server.realManVerified(id));
        RealManActivityTest.assertUploaded(server, video);
        // The recorded video path is kept in Sp under Common.H264FilePath for later use.
        assertEquals(video.getPath(), Sp.getString(Common.H264FilePath));
    }

    @Test
    public void eachCert1RouteAfterThePassedCheck() throws Exception {
        TestSupport.server();
        String id = TestAccounts.newIdNumber();
        // Each pair is the route passed in and the "sign" extra expected on CreatCert1; for
        // example "appli" leads to sign "sign", while the others keep their own name.
        String[][] applyRoutes = {{"QRcodeCertLogin", "QRcodeCertLogin"}, {"appli", "sign"},
                {"confirmCertSign", "confirmCertSign"}, {"bridge3appCertSign", "bridge3appCertSign"},
                {"dataSignServices", "dataSignServices"}, {"dataSignActivity", "dataSignActivity"}};
        for (String[] route : applyRoutes) {
            // Every apply route is opened with signText "auth-2".
            Intent next = passed(open(route[0], NAME, id, "auth-2"));
            assertEquals(CreatCert1.class.getName(), next.getComponent().getClassName());
            assertEquals(route[1], next.getStringExtra("sign"));
            assertEquals(id, next.getStringExtra("cardNumber"));
        }
        assertEquals(CreatCert3.class.getName(), passed(open("cert3", NAME, id, null)).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), passed(open("register", NAME, id, null)).getComponent().getClassName());
        // The deleteCert1 route leads to PersonCertActivity and also stores "1" under a key
        // derived from the current unify user id.
        Intent delete = passed(open("deleteCert1", NAME, id, null));
        assertEquals(PersonCertActivity.class.getName(), delete.getComponent().getClassName());
        assertEquals("delete", delete.getStringExtra("delete"));
        assertEquals("1", Sp.getString(Common.getIsDeleteCertsSuccess(OpenamStorage.readUnifyUserId())));

        // The int codes box to Integer, so assertEquals(Object, Object) compares them with the
        // boxed getResultCode() value; for example deleteCert must finish with 11.
        Object[][] resultRoutes = {{"deleteCert", 11}, {"confirmFace", 13}, {"bridge3appFace", 13}};
        for (Object[] route : resultRoutes) {
            faceActivity face = open((String) route[0], NAME, id, null);
            succeed(face);
            assertTrue(face.isFinishing());
            assertEquals(route[1], shadowOf(face).getResultCode());
        }
        // For the "main" route only finishing is checked, not a result code.
        faceActivity main = open("main", NAME, id, null);
        succeed(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void qrRoutesEndTheWaitingLogin() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newUser(server, "abc12345");
        TestAccounts.sdkLogin(mobile, "abc12345");
        String uuid = OpenamStorage.readUnifyUserId();
        String[][] routes = {{"QRCode", "ac_mobilecert", "unify:"}, {"ac_facedect", "ac_facedect", "face:"}};
        for (String[] route : routes) {
            String url = server.newQrSession(route[1]);
            // Adding 8 skips the "auth_id=" marker itself, so the auth id is everything after it
            // to the end of the URL.
            String authId = url.substring(url.indexOf("auth_id=") + 8);
            faceActivity face = open(route[0], NAME, TestAccounts.newIdNumber(), authId);
            succeed(face);
            Intent[] next = new Intent[1];
            // The MainActivity start comes after an asynchronous status update, hence the wait.
            TestSupport.waitFor(() -> (next[0] = shadowOf(face).getNextStartedActivity()) != null);
            assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
            assertEquals(route[2] + uuid, server.qrStatus(authId));
        }
    }

    @Test
    public void refusedFaceCheckShowsItsErrorAndGoesHome() throws Exception {
        TestSupport.server();
        String id = TestAccounts.newIdNumber();
        // Set from the callback; Error leaves it false, so the wait below does not end early.
        boolean[] bound = new boolean[1];
        G4BUnifyCore.G4BUnify_realNameVerify(app(), NAME, id, new RealNameVerifyHandle() {
            @Override
            public void Success(String s) {
                bound[0] = true;
            }

            @Override
            public void Error(String s) {
            }
        });
        // The binding must be done before the face flow starts.
        TestSupport.waitFor(() -> bound[0]);

        // This name differs from the one bound to the id above.
        faceActivity face = open("cert1", "王五", id, null);
        RealManActivity realMan = Robolectric.buildActivity(RealManActivity.class, startRealMan(face)).setup().get();
        RealManActivityTest.deliverLiveness(realMan, RealManActivityTest.video(4), com.g4b.unifysdk.R.string.verify_success);
        // This first start is read at once, without waiting.
        assertEquals(MainActivity.class.getName(), shadowOf(face).getNextStartedActivity().getComponent().getClassName());   // the licence refusal
        Intent[] next = new Intent[1];
        // A second MainActivity start arrives later, after the server's refusal.
        TestSupport.waitFor(() -> (next[0] = shadowOf(face).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The same failure text must appear both as a toast and as the dialog message.
        assertEquals("失败", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("失败", shadowOf(dialog).getMessage().toString());
        assertTrue(realMan.isFinishing());
    }

    /**
     * Shared application context for building intents and reading application-level shadows.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup() runs the activity through create, start and resume. The cert1 parameter is the route
     * name, and signText may be null.
     */
    private static faceActivity open(String cert1, String name, String id, String signText) {
        Intent intent = new Intent(app(), faceActivity.class).putExtra("cert1", cert1)
                .putExtra("cardName", name).putExtra("cardNumber", id).putExtra("signText", signText);
        return Robolectric.buildActivity(faceActivity.class, intent).setup().get();
    }

    /** Clicks the face button; returns the SDK screen G4BUnifyCore starts for it. */
    private static Intent startRealMan(faceActivity face) {
        face.findViewById(R.id.btnFaceVerify).performClick();
        // The start is read from the application's shadow, which is where this SDK start is
        // recorded, not from faceActivity's.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(RealManActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The SDK screen's success, as RealManActivity reports it to faceActivity's handler. */
    private static void succeed(faceActivity face) {
        // The requestCode extra is the key under which G4BUnifyCore holds the handle; calling
        // Success skips the liveness screen entirely.
        String requestCode = startRealMan(face).getStringExtra("requestCode");
        ((RealManVerifyHandle) G4BUnifyCore.getHandle(requestCode)).Success("成功");
    }

    /**
     * The next start is read immediately with no waitFor, so this helper suits only routes that
     * start their screen while handling Success.
     */
    private static Intent passed(faceActivity face) {
        succeed(face);
        return shadowOf(face).getNextStartedActivity();
    }
}
