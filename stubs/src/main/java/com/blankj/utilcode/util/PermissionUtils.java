// Stand-in for the Blankj utilcode library (com.blankj.utilcode.util.PermissionUtils): the
// manifest's permissions from PackageManager, checks through ContextCompat, and requests through
// ActivityCompat from PermissionActivity, which hands the answer back to the callback.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionUtils {

    /** The request PermissionActivity is asking for; one at a time. */
    static PermissionUtils sPending;

    final String[] permissions;
    private FullCallback callback;

    private PermissionUtils(String... permissions) {
        this.permissions = permissions;
    }

    /** The permissions the manifest requests. */
    public static List<String> getPermissions() {
        Context app = Utils.getApp();
        List<String> list = new ArrayList<>();
        try {
            PackageInfo info = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                list.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Utils.getApp(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Permission names are kept as given here, while Blankj's PermissionUtils expands permission
     * groups and keeps only the permissions the manifest declares.
     */
    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Calls onGranted at once when everything is granted; otherwise asks the user. */
    public void request() {
        if (isGranted(permissions)) {
            // A null callback throws here and in onResult, while Blankj's PermissionUtils checks
            // for a null callback and skips the call.
            callback.onGranted(new ArrayList<>(Arrays.asList(permissions)));
            return;
        }
        sPending = this;
        ActivityUtils.startActivity(new Intent(Utils.getApp(), PermissionActivity.class));
    }

    /** The answer PermissionActivity got; denied holds every refused permission, deniedForever
     * those of them the system will not ask for again. */
    void onResult(Activity activity) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    deniedForever.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(deniedForever, denied);
        }
    }

    public static void openAppSettings() {
        Context app = Utils.getApp();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + app.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
