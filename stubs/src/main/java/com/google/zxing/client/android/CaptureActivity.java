// Stand-in for the zxing barcode scanner screen (com.google.zxing.client.android.CaptureActivity),
// the one IntentIntegrator starts in this package (action com.google.zxing.client.android.SCAN): a
// camera device stand-in. There is no camera, so it finishes at once with RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
