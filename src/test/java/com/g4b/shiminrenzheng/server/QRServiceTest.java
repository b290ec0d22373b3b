/*
 * Binds QRService in-process and registers a callback that collects the JSON replies. SignData is
 * called with a session id, and each call starts ConfirmLoginActivity. confirm types the
 * certificate PIN from ConfirmLoginActivityTest into its dialog. Replies arrive asynchronously, so
 * the test waits on the list size before reading each one.
 */
package com.g4b.shiminrenzheng.server;

import android.content.Intent;

import com.g4b.Bridge3appQRInterface;
import com.g4b.ITaskQRCallback;
import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.activity.ConfirmLoginActivity;
import com.g4b.shiminrenzheng.activity.ConfirmLoginActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRServiceTest {

    @Test
    public void signDataAnswersTheRegisteredCallback() throws Exception {
        StubServer server = TestSupport.server();
        String pin = ConfirmLoginActivityTest.certificate();
        QRService service = Robolectric.setupService(QRService.class);
        Bridge3appQRInterface qr = Bridge3appQRInterface.Stub.asInterface(service.onBind(new Intent()));
        final List<String> results = new ArrayList<>();
        qr.registerQRCallback(new ITaskQRCallback.Stub() {
            @Override
            public void actionQRPerformed(String result) {
                results.add(result);
            }
        });

        // An unknown session still opens the confirm screen, and only after the PIN is the reply
        // code "0".
        qr.SignData("no-such-session");
        confirm(service, pin);
        TestSupport.waitFor(() -> results.size() == 1);
        assertEquals("0", new JSONObject(results.get(0)).getString("code"));

        String url = server.newQrSession("ac_mobilecert");
        // The auth id is everything after "auth_id=", whose eight characters give the +8 offset.
        String authId = url.substring(url.indexOf("auth_id=") + 8);
        qr.SignData(authId);
        confirm(service, pin);
        TestSupport.waitFor(() -> results.size() == 2);
        JSONObject answer = new JSONObject(results.get(1));
        assertEquals("1", answer.getString("code"));
        assertEquals("登录成功!", answer.getString("msg"));
        // Besides the reply, the stub server must itself record the session as logged in.
        assertTrue(server.qrLoggedIn(authId));
    }

    private static void confirm(QRService service, String pin) throws Exception {
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(ConfirmLoginActivity.class.getName(), started.getComponent().getClassName());
        // The "serviceSign" extra "service" marks the confirm screen as started by the bound
        // service.
        assertEquals("service", started.getStringExtra("serviceSign"));
        ConfirmLoginActivity confirm = Robolectric.buildActivity(ConfirmLoginActivity.class, started).setup().get();
        ConfirmLoginActivityTest.enter(ConfirmLoginActivityTest.openPinDialog(confirm), pin);
    }
}
