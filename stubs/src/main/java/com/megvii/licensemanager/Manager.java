// Stand-in for the Megvii (Face++) licence manager library (com.megvii.licensemanager.Manager):
// the licence server stand-in always refuses, so takeLicenseFromNetwork stores no licence.
package com.megvii.licensemanager;

import android.content.Context;

public class Manager {

    public Manager(Context context) {
    }

    public void registerLicenseManager(ILicenseManager licenseManager) {
    }

    /** Asks for a licence for this device; the answer is always a refusal, nothing is stored. */
    public void takeLicenseFromNetwork(String uuid) {
    }
}
