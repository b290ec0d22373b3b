/*
 * Checks that G4BUnifyCore.registerCertEnv loads the signing page into the given WebView with the
 * person's ID number and name Base64-encoded in the idCard and userName query parameters. It also
 * checks that the page gets a UnifyJSBridage under "ids3rdSDKCore" holding the same two values.
 */
package com.g4b.unifysdk;

import android.net.Uri;
import android.webkit.WebView;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.unifysdk.utils.UnifyJSBridage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterCertEnvTest {

    @Test
    public void eachPageGetsTheBridgeAndUrlOfItsOwnPerson() throws Exception {
        String base = TestSupport.server().base();
        // Two people, one ID ending in X and one four-character name, each get a new WebView,
        // which shows that every page receives its own person's values.
        assertPerson(base, "11010119900101123X", "张三");
        assertPerson(base, "445224199508040652", "欧阳娜娜");
    }

    private static void assertPerson(String base, String idNo, String name) {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        G4BUnifyCore.registerCertEnv(RuntimeEnvironment.getApplication(), webView, idNo, name);
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(shadow.getLastLoadedUrl().startsWith(base + "/certbao/SingleSign/usbSign.do?envelopId=86771509&token=YOUR_TOKEN"));
        Uri url = Uri.parse(shadow.getLastLoadedUrl());
        // Decoding as UTF-8 checks that the Chinese name survives the Base64 round trip.
        assertEquals(idNo, new String(Base64.getDecoder().decode(url.getQueryParameter("idCard")), StandardCharsets.UTF_8));
        assertEquals(name, new String(Base64.getDecoder().decode(url.getQueryParameter("userName")), StandardCharsets.UTF_8));
        UnifyJSBridage bridge = (UnifyJSBridage) shadow.getJavascriptInterface("ids3rdSDKCore");
        assertEquals(idNo, bridge.getIdCardNo());
        assertEquals(name, bridge.getUserRealName());
    }
}
