/*
 * Checks how EntryActivity routes an auth request passed as JSON in the "authRequestContent"
 * extra. A request built with request(0) is answered by broadcast with code 10006 and the screen
 * closes. The same request with mode 66 is forwarded to Auth66Activity instead. The broadcast
 * listener and the request builder are borrowed from AuthEntryActivityTest, and TestSupport.server
 * runs first so the app's stored addresses point at the StubServer.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.content.Intent;

import com.g4b.shiminrenzheng.TestSupport;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;
import cn.zaltalor.sdk.wiiauth.util.WaUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

    @Test
    public void invalidRequestAnswers10006AndMode66ReachesItsScreen() throws Exception {
        TestSupport.server();
        // Listening starts before the activity is built, so a result broadcast sent during setup
        // is not missed.
        List<AuthResultContent> results = AuthEntryActivityTest.listen(WaUtils.getWaReceiverAction());
        AuthRequestContent request = AuthEntryActivityTest.request(0);
        EntryActivity invalid = Robolectric.buildActivity(EntryActivity.class, intent(request)).setup().get();
        TestSupport.waitFor(() -> results.size() == 1);
        assertEquals(10006, results.get(0).getRetCode());
        assertTrue(invalid.isFinishing());

        // The same request object is reused with only its mode changed, so the ID number looked
        // for in the forwarded extra is the one just sent.
        request.setMode(66);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, intent(request)).setup().get();
        TestSupport.waitFor(entry::isFinishing);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(Auth66Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("idAuthAppResp").contains(request.getIdNum()));
    }

    private static Intent intent(AuthRequestContent request) {
        return new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class)
                .putExtra("authRequestContent", new Gson().toJson(request));
    }
}
