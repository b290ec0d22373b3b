// Stand-in for the Megvii (Face++) ID-card capture screen (com.megvii.idcardlib.IDCardScanActivity):
// a camera device stand-in. There is no camera, so it finishes at once with RESULT_CANCELED.
package com.megvii.idcardlib;

import android.app.Activity;
import android.os.Bundle;

public class IDCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
