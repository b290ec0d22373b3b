package com.g4b.unifysdk;

import android.webkit.WebView;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.unifysdk.utils.UnifyJSBridage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterCertEnvTest {

    @Test
    public void pageGetsTheBridgeAndLoadsFromTheConfiguredServer() throws Exception {
        String base = TestSupport.server().base();
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        G4BUnifyCore.registerCertEnv(RuntimeEnvironment.getApplication(), webView, "110101199001011234", "张三");
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(shadow.getLastLoadedUrl().startsWith(base + "/certbao/SingleSign/usbSign.do?"));
        UnifyJSBridage bridge = (UnifyJSBridage) shadow.getJavascriptInterface("ids3rdSDKCore");
        assertEquals("110101199001011234", bridge.getIdCardNo());
        assertEquals("张三", bridge.getUserRealName());
    }
}
