// Stand-in for the Blankj utilcode library: the transparent screen PermissionUtils.request() asks
// the permissions from (ActivityCompat.requestPermissions) and whose answer it hands back.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int REQUEST_CODE = 1;

    private PermissionUtils request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = PermissionUtils.sPending;
        if (request == null) {
            finish();
            return;
        }
        // A screen re-created while the question is open gets the answer without asking again.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, request.permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
        PermissionUtils.sPending = null;
        request.onResult(this);
    }
}
