// Stand-in for the Megvii (Face++) liveness SDK's licence manager
// (com.megvii.livenessdetection.LivenessLicenseManager): no licence is ever cached, so
// checkCachedLicense() is 0.
package com.megvii.livenessdetection;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class LivenessLicenseManager implements ILicenseManager {

    public LivenessLicenseManager(Context context) {
    }

    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
