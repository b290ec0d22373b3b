package com.g4b.unifysdk.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.R;
import com.g4b.unifysdk.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class ForgetPasswordActivityTest {

    @Test
    public void loggedInUserChangesPasswordAndTheNewOneLogsIn() throws Exception {
        StubServer server = TestSupport.server();
        Field key = ForgetPasswordActivity.class.getDeclaredField("PUCLIC_KEY");
        key.setAccessible(true);
        key.set(null, server.passwordPublicKey());
        String mobile = TestAccounts.newUser(server, "Abc123");
        TestAccounts.sdkLogin(mobile, "Abc123");
        AccountManager manager = Robolectric.buildActivity(AccountManager.class).setup().get();
        manager.findViewById(R.id.ll_forget_password).performClick();
        ForgetPasswordActivity screen = Robolectric.buildActivity(ForgetPasswordActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        assertEquals("手机号:" + mobile, ((TextView) screen.findViewById(R.id.editPhoneNum)).getText().toString());
        screen.findViewById(R.id.btnAuthCode).performClick();
        TestAccounts.passCaptcha(server);
        ((EditText) screen.findViewById(R.id.editAuthCode)).setText(server.lastSms(mobile));
        ((EditText) screen.findViewById(R.id.editNewPsw)).setText("Xyz789");
        ((EditText) screen.findViewById(R.id.editNewPsw2)).setText("Xyz789");
        screen.findViewById(R.id.btnConfirm).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, TestAccounts.sdkLogin(mobile, "Xyz789").get("mobile"));
    }

    @Test
    public void loggedOutUserIsAskedToLogIn() throws Exception {
        TestSupport.server();
        G4BUnifyCore.init(RuntimeEnvironment.getApplication());
        AccountManager manager = Robolectric.buildActivity(AccountManager.class).setup().get();
        manager.findViewById(R.id.ll_forget_password).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manager).getNextStartedActivity());
    }
}
