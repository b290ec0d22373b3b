// Stand-in for the Megvii (Face++) ID-card SDK's licence manager
// (com.megvii.idcardquality.IDCardQualityLicenseManager): no licence is ever cached, so
// checkCachedLicense() is 0.
package com.megvii.idcardquality;

import android.content.Context;

import com.megvii.licensemanager.ILicenseManager;

public class IDCardQualityLicenseManager implements ILicenseManager {

    public IDCardQualityLicenseManager(Context context) {
    }

    @Override
    public long checkCachedLicense() {
        return 0;
    }
}
