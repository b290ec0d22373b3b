/*
 * Tests the mode-146 NIA screen through its three camera outcomes. Each test starts from the
 * intent AuthEntryActivityTest.launched returns and listens on AuthHelper.ACTION_NIA_RESULT. A
 * captured portrait must show 成功, report 10000 with the request's cert token and finish the
 * screen. Empty portrait bytes must show 失败 and report some other code. A cancelled capture must
 * let the button restart the camera, and back plus confirm must report 10005 and finish the
 * screen.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.g4b.shiminrenzheng.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;
import cn.zaltalor.sdk.wiiauth.senseid.SenseIdCaptureActivity;
import cn.zaltalor.sdk.wiiauth.senseid.SenseIdStore;
import cn.zaltalor.sdk.wiiauth.util.AuthHelper;
import cn.zaltalor.sdk.wiiauth.widget.ExitConfirmDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthNiaActivityTest {

    @Test
    public void capturedPortraitIsCheckedAndReported() throws Exception {
        TestSupport.server();
        List<AuthResultContent> nia = AuthEntryActivityTest.listen(AuthHelper.ACTION_NIA_RESULT);
        AuthRequestContent request = AuthEntryActivityTest.request(146);
        AuthNiaActivity screen = Robolectric.buildActivity(AuthNiaActivity.class, AuthEntryActivityTest.launched(request)).setup().get();

        Intent camera = shadowOf(screen).getNextStartedActivity();
        // The screen must open SenseIdCaptureActivity as soon as it is set up.
        assertEquals(SenseIdCaptureActivity.class.getName(), camera.getComponent().getClassName());
        ByteArrayOutputStream portrait = new ByteArrayOutputStream();
        // A 16×16 ARGB bitmap compressed to PNG gives real image bytes for the server to check.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, portrait);
        SenseIdStore.setData(portrait.toByteArray());
        // The result Intent is empty, so the screen has to take the portrait from SenseIdStore.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());

        TestSupport.waitFor(() -> screen.findViewById(R.id.tv_first) != null);
        assertEquals("成功", ((TextView) screen.findViewById(R.id.tv_first)).getText().toString());
        screen.findViewById(R.id.btn).performClick();
        TestSupport.waitFor(() -> nia.size() == 1);
        assertEquals(10000, nia.get(0).getRetCode());
        // The reported token must be the one the request carried, so that a result can be tied to
        // its request.
        assertEquals(request.getCertToken(), nia.get(0).getCertToken());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void portraitTheServerFailsIsReportedAsItsFailure() throws Exception {
        TestSupport.server();
        List<AuthResultContent> nia = AuthEntryActivityTest.listen(AuthHelper.ACTION_NIA_RESULT);
        AuthNiaActivity screen = Robolectric.buildActivity(AuthNiaActivity.class,
                AuthEntryActivityTest.launched(AuthEntryActivityTest.request(146))).setup().get();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // Zero bytes is the failing portrait here. The result page must still appear, showing 失败,
        // and the report must not carry the success code.
        SenseIdStore.setData(new byte[0]);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());

        TestSupport.waitFor(() -> screen.findViewById(R.id.tv_first) != null);
        assertEquals("失败", ((TextView) screen.findViewById(R.id.tv_first)).getText().toString());
        screen.findViewById(R.id.btn).performClick();
        TestSupport.waitFor(() -> nia.size() == 1);
        assertNotEquals(10000, nia.get(0).getRetCode());
    }

    @Test
    public void cancelledCaptureShowsTheFailPageAndExitReports10005() throws Exception {
        TestSupport.server();
        List<AuthResultContent> nia = AuthEntryActivityTest.listen(AuthHelper.ACTION_NIA_RESULT);
        AuthNiaActivity screen = Robolectric.buildActivity(AuthNiaActivity.class,
                AuthEntryActivityTest.launched(AuthEntryActivityTest.request(146))).setup().get();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // A cancelled capture delivers a null Intent. The page it leaves behind must offer btn,
        // and pressing it restarts the capture.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);

        screen.findViewById(R.id.btn).performClick();
        assertEquals(SenseIdCaptureActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The back arrow does not leave the screen at once. It opens the exit dialog, and the
        // 10005 report and the finish come from the dialog's confirm button.
        screen.findViewById(R.id.navbar_back).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitConfirmDialog);
        exit.findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(() -> nia.size() == 1);
        assertEquals(10005, nia.get(0).getRetCode());
        assertTrue(screen.isFinishing());
    }
}
