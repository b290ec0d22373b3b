/*
 * Robolectric tests for the ID-card entry screen, opened with a realNameSign route and signText
 * "auth-1". In these tests the licence step fails unless enter() posts message 1 to mHandler. That
 * unlocks the form, after which the tests type a name and number and press btnToFace. Each test
 * checks the licence retry, where each route leads after a valid check, local refusals of bad
 * input, and recovery after a failed front-image upload. check builds on enter by also waiting for
 * the next started activity.
 */
package com.g4b.shiminrenzheng.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.unifysdk.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IdCardOcrActivityTest {

    private static final String NAME = "李四";

    @Test
    public void licenceRefusalShowsItsMessageAndRetries() throws Exception {
        TestSupport.server();
        IdCardOcrActivity screen = open("realNameSign");
        TextView text = (TextView) screen.findViewById(R.id.loading_layout_WarrantyText);
        View retry = screen.findViewById(R.id.loading_layout_againWarrantyBtn);
        // The licence answer arrives asynchronously, so the test polls for the retry button.
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("联网授权失败，请点击按钮重新授权", text.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btnToFace).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnFront).getVisibility());

        retry.performClick();
        assertEquals("正在联网授权...", text.getText().toString());
        assertEquals(View.GONE, retry.getVisibility());
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("联网授权失败，请点击按钮重新授权", text.getText().toString());
    }

    @Test
    public void validIdPassesAndReachesEachRoute() throws Exception {
        StubServer server = TestSupport.server();
        String id = TestAccounts.newIdNumber();
        // Each pair is the route passed in and the "cert1" extra expected on faceActivity; for
        // example "realNameSign" becomes "cert1".
        String[][] faceRoutes = {
                {"realNameSign", "cert1"}, {"register", "register"},
                {"QRcodeCertLogin", "QRcodeCertLogin"}, {"dataSignActivity", "dataSignActivity"}};
        for (String[] route : faceRoutes) {
            // The name is typed with a space, but the cardName forwarded must equal NAME without
            // it, so the screen drops the space.
            Intent next = check(open(route[0]), "李 四", id);
            assertEquals(faceActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(route[1], next.getStringExtra("cert1"));
            assertEquals(NAME, next.getStringExtra("cardName"));
            assertEquals(id, next.getStringExtra("cardNumber"));
        }
        // The server must have recorded the real-name check for this id.
        assertTrue(server.realNameVerified(id));

        // Login routes go to ConfirmLoginActivity with a route-specific label and the original
        // signText.
        String[][] loginRoutes = {{"faceLogin", "ac_facedect"}, {"QRcodeLogin", "ac_accesstoken"}};
        for (String[] route : loginRoutes) {
            Intent next = check(open(route[0]), NAME, id);
            assertEquals(ConfirmLoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(route[1], next.getStringExtra("label"));
            assertEquals("auth-1", next.getStringExtra("signText"));
        }
        assertEquals(MainActivity.class.getName(), check(open("mainActivity"), NAME, id).getComponent().getClassName());

        // These two routes start nothing and finish with result code 12.
        for (String sign : new String[]{"confirmIdCard", "bridge3appIdCard"}) {
            IdCardOcrActivity screen = open(sign);
            enter(screen, NAME, id);
            TestSupport.waitFor(screen::isFinishing);
            assertEquals(12, shadowOf(screen).getResultCode());
        }

        // The id is already bound to NAME above, so a different name must be refused: MainActivity
        // starts, the mismatch toast is shown, and the screen stays open.
        IdCardOcrActivity other = open("confirmIdCard");
        assertEquals(MainActivity.class.getName(), check(other, "王五", id).getComponent().getClassName());
        assertEquals("实名认证姓名与身份证号码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
    }

    @Test
    public void screenRefusesWrongCheckDigitAndEmptyName() throws Exception {
        TestSupport.server();
        String id = TestAccounts.newIdNumber();
        // Changes the 18th character (index 17) to '0', or to '1' if it already was '0', so the
        // number always differs from the valid one in its last digit.
        String wrong = id.substring(0, 17) + (id.charAt(17) == '0' ? '1' : '0');
        IdCardOcrActivity screen = open("confirmIdCard");
        enter(screen, NAME, wrong);
        assertEquals("请输入正确的身份证号码!", ShadowToast.getTextOfLatestToast());
        enter(screen, "", id);
        assertEquals("请拍摄或输入身份证资料!", ShadowToast.getTextOfLatestToast());
        // Draining the main looper before the checks shows that neither refusal started a screen
        // or finished this one.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void failedFrontUploadLetsGoOfTheScreen() throws Exception {
        TestSupport.server();
        IdCardOcrActivity screen = open("realNameSign");
        screen.onRequestPermissionsResult(6, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("idcardImg", new byte[]{1, 2, 3}));
        // Taken right after the result, while the upload is still pending, so the check below sees
        // the same dialog dismissed.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    private static IdCardOcrActivity open(String realNameSign) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, IdCardOcrActivity.class)
                .putExtra("realNameSign", realNameSign).putExtra("signText", "auth-1");
        return Robolectric.buildActivity(IdCardOcrActivity.class, intent).setup().get();
    }

    /** Lets the screen past the licence as a granted licence would, then types and checks. */
    public static void enter(IdCardOcrActivity screen, String name, String number) {
        // Idling the main looper runs the handler message before the button's visibility is read.
        screen.mHandler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnToFace).getVisibility());
        ((EditText) screen.findViewById(R.id.editIdCardName)).setText(name);
        ((EditText) screen.findViewById(R.id.editIdCardNumber)).setText(number);
        screen.findViewById(R.id.btnToFace).performClick();
    }

    /**
     * Waits because the screen starts its next activity only after the asynchronous check
     * completes.
     */
    private static Intent check(IdCardOcrActivity screen, String name, String number) throws Exception {
        enter(screen, name, number);
        ShadowActivity shadow = shadowOf(screen);
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadow.getNextStartedActivity()) != null);
        return next[0];
    }
}
