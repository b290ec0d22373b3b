/*
 * Robolectric test that drives the mode-66 screen from launch to report. It builds the screen from
 * the intent AuthEntryActivityTest.launched returns and answers its camera request with a small
 * PNG portrait. It then checks that the page shows 成功 and that the button broadcasts retCode 10000
 * on the WaUtils receiver action.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.g4b.shiminrenzheng.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;
import cn.zaltalor.sdk.wiiauth.senseid.SenseIdStore;
import cn.zaltalor.sdk.wiiauth.util.WaUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Auth66ActivityTest {

    @Test
    public void portraitAndIdInfoAreCheckedAndReported() throws Exception {
        TestSupport.server();
        List<AuthResultContent> auth = AuthEntryActivityTest.listen(WaUtils.getWaReceiverAction());
        AuthRequestContent request = AuthEntryActivityTest.request(66);
        Auth66Activity screen = Robolectric.buildActivity(Auth66Activity.class, AuthEntryActivityTest.launched(request)).setup().get();
        // The screen starts the camera as soon as it is set up. Keeping that intent lets the test
        // send the result back against it.
        Intent camera = shadowOf(screen).getNextStartedActivity();
        ByteArrayOutputStream portrait = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, portrait);
        // The result Intent is empty, so SenseIdStore is the only place the screen can take the
        // portrait from. It must be set before the result is delivered.
        SenseIdStore.setData(portrait.toByteArray());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());

        // The portrait is checked asynchronously, so the test polls until the result page's view
        // exists.
        TestSupport.waitFor(() -> screen.findViewById(R.id.tv_first) != null);
        assertEquals("成功", ((TextView) screen.findViewById(R.id.tv_first)).getText().toString());
        screen.findViewById(R.id.btn).performClick();
        TestSupport.waitFor(() -> auth.size() == 1);
        assertEquals(10000, auth.get(0).getRetCode());
    }
}
