/*
 * Gathers shared setup for these tests. server() starts one StubServer per sandbox and points the
 * app's stored API addresses and password key at it. waitFor polls a condition while draining the
 * main looper, and fails after 20 seconds. Tests call server() before building screens, and use
 * waitFor wherever work finishes off the main thread.
 */
package com.g4b.shiminrenzheng;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.g4b.shiminrenzheng.openam.OpenamStorage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the job tests: the stand-in server and the app's settings pointed at it. */
public final class TestSupport {

    /**
     * Being static, the server is reused by every later call in the same sandbox.
     */
    private static StubServer server;

    private TestSupport() {
    }

    /**
     * Starts the stand-in server once per Robolectric sandbox (the app's API classes keep the first
     * address they read), saves the app's server settings as ChangeBaseApi does and grants the
     * manifest's permissions. Call it first in each test.
     */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; base() then gives the resulting address.
            server = StubServer.start(0);
        }
        // Saved through OpenamStorage (what saveBaseApi does): CauAPI/OpenamAPI build their URLs
        // when first loaded, so they must not be loaded before the addresses are stored.
        OpenamStorage.saveCauApi(server.base());
        OpenamStorage.saveOpApi(server.base() + "/caunion/oauth2");
        OpenamStorage.saveSignApi(server.base() + "/certbao/SingleSign/signBox.do?signType=CS");
        OpenamStorage.savePasswordKey(server.passwordPublicKey());
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission the manifest requests is granted, so flows are not stopped by
        // permission prompts; tests that need a denial revoke it afterwards.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        return server;
    }

    /** Runs the main looper until the condition holds (worker threads post their results there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds. Each round idles the looper, checks the condition, and
        // sleeps 20 ms so worker threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // The latest toast is added to the failure message, since the app reports most errors that
        // way.
        fail("timed out waiting; latest toast: " + ShadowToast.getTextOfLatestToast());
    }
}
