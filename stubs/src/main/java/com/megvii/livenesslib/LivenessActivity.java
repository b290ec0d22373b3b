// Stand-in for the Megvii (Face++) liveness capture screen (com.megvii.livenesslib.LivenessActivity):
// a camera device stand-in. There is no camera, so it finishes at once with RESULT_CANCELED and
// leaves the capture fields as they are.
package com.megvii.livenesslib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

public class LivenessActivity extends Activity {

    /** The face picture of the last capture. */
    public static Bitmap bitmap;
    /** The best frame of the last capture, as JPEG bytes. */
    public static byte[] imageBestData;
    /** The capture's check data for the verify server. */
    public static String delta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
