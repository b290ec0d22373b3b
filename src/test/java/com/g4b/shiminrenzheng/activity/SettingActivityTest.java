/*
 * Checks the settings screen's version label and its update check against the stub server's
 * latestVersion and forcedUpdate fields. When the versions match, only a toast appears and no
 * dialog is shown. A newer version opens a dialog naming both versions, whose positive button
 * starts ACTION_VIEW on the download address. A forced update hides the negative button. The
 * server fields are changed inside try and restored in finally, so later tests see version 1.0 and
 * no forced update.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsTheVersionAndSaysItIsTheLatest() throws Exception {
        TestSupport.server();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The label shows the app's own version 1.0, which equals the server default, so the check
        // that follows finds nothing newer.
        assertEquals("v 1.0", ((TextView) setting.findViewById(R.id.txtVersion)).getText().toString());
        setting.findViewById(R.id.ll_banbengengxin).performClick();
        TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionOffersTheUpdateForcedOrNot() throws Exception {
        StubServer server = TestSupport.server();
        server.latestVersion = "2.0";
        try {
            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            Dialog optional = check(setting);
            // The message shows the installed version and then the server's, separated by a line
            // break.
            assertEquals("当前版本:1.0\n最新版本: 2.0", ((TextView) optional.findViewById(R.id.message)).getText().toString());
            assertEquals(View.VISIBLE, optional.findViewById(R.id.negativeButton).getVisibility());
            optional.findViewById(R.id.positiveButton).performClick();
            Intent view = shadowOf(setting).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The download address is the server base plus /download/app-2.0.apk, built from the
            // version the server reported.
            assertEquals(server.base() + "/download/app-2.0.apk", view.getDataString());

            // The forced flag changes halfway through; a second check on the same activity
            // reflects it, since each tap asks the server again.
            server.forcedUpdate = "1";
            Dialog forced = check(setting);
            assertEquals(View.GONE, forced.findViewById(R.id.negativeButton).getVisibility());
        } finally {
            server.latestVersion = "1.0";
            server.forcedUpdate = "0";
        }
    }

    /**
     * The dialog that is latest before the tap is remembered, so the wait ends only on a new
     * dialog that is showing and not on the one left by an earlier check.
     */
    private static Dialog check(SettingActivity setting) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        setting.findViewById(R.id.ll_banbengengxin).performClick();
        // A one-element array lets the lambda keep the dialog it found, since a lambda cannot
        // assign to a local variable.
        final Dialog[] shown = new Dialog[1];
        TestSupport.waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != before && shown[0].isShowing());
        return shown[0];
    }
}
