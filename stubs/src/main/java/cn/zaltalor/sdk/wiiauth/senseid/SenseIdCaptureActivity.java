/*
 * Stand-in for the SenseID portrait capture device (the camera liveness capture that
 * BasePageActivity.openCamera() starts with requestCode 60). This machine has no camera: the
 * screen finishes at once with RESULT_CANCELED and puts nothing in SenseIdStore. A run or test
 * that needs a captured portrait puts the bytes in SenseIdStore itself and delivers RESULT_OK.
 */
package cn.zaltalor.sdk.wiiauth.senseid;

import android.app.Activity;
import android.os.Bundle;

public class SenseIdCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
