/*
 * Creates accounts and logs them in for the account-screen tests. Registration and identity checks
 * are plain HTTP calls to StubServer through a client of its own. The login helpers drive the
 * SDK's and the app's login screens and wait until the outcome is visible. passCaptcha reads
 * fields of the captcha dialog by reflection to aim the slider. A test calls newUser first,
 * optionally verifyIdentity with an ID from newIdNumber, then one of the login helpers.
 */
package com.g4b.unifysdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.g4b.shiminrenzheng.TestSupport;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.unifysdk.activity.LoginActivity;
import com.g4b.unifysdk.dialog.CreateAuthCodeDialog;
import com.g4b.unifysdk.model.Error;
import com.g4b.unifysdk.unify.openamhandle.LoginHandle;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Users, logins and the captcha slide shared by the account-screen tests. */
public final class TestAccounts {

    /**
     * Unseeded, so mobiles and ID numbers differ between runs and registrations rarely collide.
     */
    private static final Random RND = new Random();
    /**
     * This is a separate client object from the one a test installs with OkHttpUtils.initClient,
     * so interceptors added there do not affect these setup calls.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private TestAccounts() {
    }

    public static String newMobile() {
        // The random part is padded to eight digits, so nextInt 4521 gives "13900004521" and every
        // number has eleven digits.
        return "139" + String.format("%08d", RND.nextInt(100000000));
    }

    /** Registers a user through the stand-in's SMS and register endpoints; returns the mobile. */
    public static String newUser(StubServer server, String password) throws Exception {
        String mobile = newMobile();
        // The SMS is requested first so that server.lastSms has a code for this mobile at
        // registration.
        post(server.base() + "/cau/rest/sms/sendsms", null, new JSONObject().put("mobileNo", mobile));
        JSONObject r = post(server.base() + "/cau/rest/mobile/register", null, new JSONObject()
                .put("mobile", mobile).put("password", password).put("mobileCode", server.lastSms(mobile)));
        // The whole response is the assertion message, so a refusal shows the server's reason.
        assertEquals(r.toString(), "1", r.getString("resultCode"));
        return mobile;
    }

    /** A valid 18-digit resident ID number not used before (with high probability). */
    public static String newIdNumber() {
        // Six fixed digits, a birth year from 1960 to 1999, a month, a day from 1 to 28 so every
        // month is valid, and a three-digit sequence make up the 17 digits the check character is
        // computed over.
        String s = "110101" + (1960 + RND.nextInt(40)) + String.format("%02d%02d%03d", 1 + RND.nextInt(12), 1 + RND.nextInt(28), RND.nextInt(1000));
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        // The weighted digit sum modulo 11 indexes this string, so a remainder of 0 gives '1' and
        // a remainder of 2 gives 'X'.
        return s + "10X98765432".charAt(sum % 11);
    }

    /** Real-name and real-person checks of a user, straight on the stand-in with a token of its own. */
    public static void verifyIdentity(StubServer server, String mobile, String password, String idNo, String name) throws Exception {
        String ts = String.valueOf(System.currentTimeMillis());
        Request token = new Request.Builder().url(server.base() + "/caunion/oauth2/access_token")
                .post(new FormBody.Builder().add("grant_type", "password").add("auth_comp_expr", "ac_unifyac")
                        .add("username", mobile).add("timestamp", ts)
                        .add("password", MD5Util.string2MD5(MD5Util.string2MD5(password) + ts)).build()).build();
        // The password is sent as the MD5 of its MD5 followed by ts, with the same ts also sent as
        // timestamp.
        String accessToken = new JSONObject(HTTP.newCall(token).execute().body().string()).getString("access_token");
        JSONObject person = new JSONObject().put("identityNum", idNo).put("fullName", name);
        // Real-name verification comes first. The real-person check then reuses the same object,
        // which put extends with the portrait, so it still carries the ID number and name.
        JSONObject r = post(server.base() + "/cau/rest/auth/realnameverifybytoken", accessToken, person);
        assertEquals(r.toString(), "1", r.getString("resultCode"));
        r = post(server.base() + "/cau/rest/auth/realmanverifybytoken", accessToken, person.put("portraitBase64", "AAEC"));
        assertEquals(r.toString(), "1", r.getString("resultCode"));
    }

    private static JSONObject post(String url, String bearer, JSONObject body) throws Exception {
        Request.Builder b = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        if (bearer != null) {
            b.addHeader("Authorization", "Bearer " + bearer);
        }
        // The body is parsed whatever the HTTP status, so callers judge success by resultCode.
        return new JSONObject(HTTP.newCall(b.build()).execute().body().string());
    }

    /** Opens the SDK's login screen the way G4BUnifyCore.login does, from a host activity. */
    public static LoginActivity openLogin(LoginHandle handle) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        G4BUnifyCore.login(host, handle);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Building the screen from the started intent keeps the extras that login put on it.
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
    }

    public static void fillLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.editUser)).setText(user);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        // Both fields are set before the click so the login uses the new values.
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs in through G4BUnifyCore.login and the SDK's login screen; returns the user map, null if refused. */
    public static HashMap sdkLogin(String mobile, String password) throws Exception {
        final HashMap[] user = new HashMap[1];
        final boolean[] refused = new boolean[1];
        LoginActivity login = openLogin(new LoginHandle() {
            @Override
            public void Error(Error error) {
                refused[0] = true;
            }

            @Override
            public void Success(HashMap userInfo) {
                user[0] = userInfo;
            }
        });
        fillLogin(login, mobile, password);
        // Waiting on either outcome keeps a refused login from hanging; the returned map is then
        // null.
        TestSupport.waitFor(() -> user[0] != null || refused[0]);
        return user[0];
    }

    /** Password login through the app's own login screen (loginSign "personalLogin"); waits for its user keys. */
    public static void appLogin(String mobile, String password) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.g4b.shiminrenzheng.activity.LoginActivity.class)
                .putExtra("loginSign", "personalLogin");
        Activity login = Robolectric.buildActivity(com.g4b.shiminrenzheng.activity.LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(com.g4b.shiminrenzheng.R.id.editUser)).setText(mobile);
        ((EditText) login.findViewById(com.g4b.shiminrenzheng.R.id.editPassword)).setText(password);
        login.findViewById(com.g4b.shiminrenzheng.R.id.btnLogin).performClick();
        // Completion means a user ID is stored and the mobile saved in Sp under that ID's key
        // matches the one just entered.
        TestSupport.waitFor(() -> !OpenamStorage.readUnifyUserId().isEmpty()
                && mobile.equals(Sp.getString(Common.mobile(OpenamStorage.readUnifyUserId()))));
    }

    /** Slides the open captcha dialog's piece to where the stand-in expects it and lets it go. */
    public static void passCaptcha(StubServer server) throws Exception {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CreateAuthCodeDialog);
        final SeekBar bar = (SeekBar) dialog.findViewById(R.id.sb_progress);
        // The dialog's ticket and scale fields are read only after the slider has become visible.
        TestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        int x = server.puzzleX((String) field(dialog, "ticket"));
        float scale = (Float) field(dialog, "scale");
        // Integer division: a view 650 pixels wide gives a step of 6.
        int step = dialog.findViewById(R.id.create_user_dialog_view).getWidth() / 100;
        int best = 0;
        // Tries every progress value and keeps the one whose position, step*p/scale cut to an int,
        // lies nearest x; the strict comparison keeps the lowest on a tie. With step 6, scale 1.5
        // and x 100, p 25 gives exactly 100.
        for (int p = 0; p <= bar.getMax(); p++) {
            if (Math.abs((int) (step * p / scale) - x) < Math.abs((int) (step * best / scale) - x)) {
                best = p;
            }
        }
        bar.setProgress(best);
        // setProgress alone does not call onStopTrackingTouch, so the release is sent directly;
        // the dialog closing is taken as a passed captcha.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        TestSupport.waitFor(() -> !dialog.isShowing());
    }

    private static Object field(Object o, String name) throws Exception {
        // The field is always looked up on CreateAuthCodeDialog, whatever the runtime class of o,
        // and setAccessible lets it be read even when it is not public.
        Field f = CreateAuthCodeDialog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
