package com.g4b.unifysdk.dialog;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.activity.LoginActivity;
import com.g4b.unifysdk.R;
import com.g4b.unifysdk.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class CreateAuthCodeDialogTest {

    @Test
    public void aWrongSlideIsRefusedAndTheRightOneSendsTheSmsAndStartsTheCountdown() throws Exception {
        StubServer server = TestSupport.server();
        String mobile = TestAccounts.newMobile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginSign", "personalLogin");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(com.g4b.shiminrenzheng.R.id.editUser)).setText(mobile);
        login.findViewById(com.g4b.shiminrenzheng.R.id.btnAuthCode).performClick();

        CreateAuthCodeDialog dialog = (CreateAuthCodeDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.sb_progress);
        TestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) dialog.findViewById(R.id.imgPuzzle)).getDrawable());
        String ticket = ReflectionHelpers.getField(dialog, "ticket");
        bar.setProgress(server.puzzleX(ticket) > 150 ? 0 : bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestSupport.waitFor(() -> "验证失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals(0, bar.getProgress());
        assertNull(server.lastSms(mobile));
        TestSupport.waitFor(() -> !ticket.equals(ReflectionHelpers.getField(dialog, "ticket")));

        TestAccounts.passCaptcha(server);
        assertNotNull(server.lastSms(mobile));
        Button btnAuthCode = (Button) login.findViewById(com.g4b.shiminrenzheng.R.id.btnAuthCode);
        TestSupport.waitFor(() -> "获取验证码29".equals(btnAuthCode.getText().toString()));
        assertTrue(!btnAuthCode.isEnabled());
    }

    @Test
    public void aPuzzleArrivingBeforeTheFirstLayoutIsScaledOnceLaidOut() throws Exception {
        TestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("loginSign", "personalLogin");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        CreateAuthCodeDialog dialog = new CreateAuthCodeDialog(login, TestAccounts.newMobile());
        dialog.create();
        TestSupport.waitFor(() -> ReflectionHelpers.getField(dialog, "ticket") != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.show();
        TestSupport.waitFor(() -> dialog.findViewById(R.id.sb_progress).getVisibility() == View.VISIBLE);
        assertEquals(dialog.findViewById(R.id.create_user_dialog_view).getWidth(),
                ((ImageView) dialog.findViewById(R.id.imgPuzzle)).getDrawable().getIntrinsicWidth());
    }
}
