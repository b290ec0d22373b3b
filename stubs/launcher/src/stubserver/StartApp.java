/*
 * Starts the app as a device would (this stands in for the Android host): it starts the stand-in
 * server, saves the app's own server settings pointing at it, grants the manifest's permissions,
 * launches the launcher activity under Robolectric and follows every screen it opens, printing
 * each screen's texts and saving a PNG of it under <build dir>/screens/. Not part of the test run:
 *   mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlatest=9.9]
 */
package stubserver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.g4b.shiminrenzheng.openam.OpenamStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        if (System.getProperty("latest") != null) {
            server.latestVersion = System.getProperty("latest");
        }
        // what ChangeBaseApi saves and the password server's key, stored before the API classes first read it
        OpenamStorage.saveCauApi(server.base());
        OpenamStorage.saveOpApi(server.base() + "/caunion/oauth2");
        OpenamStorage.saveSignApi(server.base() + "/certbao/SingleSign/signBox.do?signType=CS");
        OpenamStorage.savePasswordKey(server.passwordPublicKey());
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);

        Intent next = new Intent(RuntimeEnvironment.getApplication(),
                Class.forName("com.g4b.shiminrenzheng.activity.SplashActivity"));
        Dialog shown = null;
        for (int screen = 1; next != null && screen <= 8; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != shown && dialog.isShowing()) {
                    shown = dialog;
                    show("dialog" + screen, dialog.getWindow().getDecorView());
                }
                if (next == null) {
                    Thread.sleep(50);
                }
            }
            show(screen + "-" + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            while (next != null && next.getComponent() == null) {
                System.out.println("  intent to another app: " + next);
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        server.stop();
    }

    private static void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name + ": " + texts);
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("screens", System.getProperty("bdir", "target") + "/screens"), name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
