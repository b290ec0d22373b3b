/*
 * Drives NiaSimpleAuthActivity with a mode-144 request. It waits until the content panel is shown
 * with its first line filled, taps the button, and then expects one broadcast on
 * AuthHelper.ACTION_NIA_RESULT with code 10000 and the screen closing. The launching intent and
 * the broadcast listener come from AuthEntryActivityTest helpers.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.view.View;
import android.widget.TextView;

import com.g4b.shiminrenzheng.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;
import cn.zaltalor.sdk.wiiauth.util.AuthHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NiaSimpleAuthActivityTest {

    @Test
    public void submitsAtOnceAndReportsTheServersAnswer() throws Exception {
        TestSupport.server();
        List<AuthResultContent> nia = AuthEntryActivityTest.listen(AuthHelper.ACTION_NIA_RESULT);
        AuthRequestContent request = AuthEntryActivityTest.request(144);
        NiaSimpleAuthActivity screen = Robolectric.buildActivity(NiaSimpleAuthActivity.class, AuthEntryActivityTest.launched(request)).setup().get();
        // The panel is not checked right after setup; waitFor keeps idling the main looper so that
        // results posted there by worker threads have run first.
        TestSupport.waitFor(() -> screen.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE);
        assertEquals("成功", ((TextView) screen.findViewById(R.id.tv_first)).getText().toString());
        screen.findViewById(R.id.btn).performClick();
        // The tap submits the request, and the answer arrives asynchronously, so the broadcast
        // count is polled rather than read once.
        TestSupport.waitFor(() -> nia.size() == 1);
        assertEquals(10000, nia.get(0).getRetCode());
        assertTrue(screen.isFinishing());
    }
}
