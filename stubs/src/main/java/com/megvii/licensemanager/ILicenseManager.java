// Stand-in for the Megvii (Face++) licence manager library (com.megvii.licensemanager): what
// Manager.registerLicenseManager takes, the liveness and the ID-card licence managers.
package com.megvii.licensemanager;

public interface ILicenseManager {

    /** The cached licence's expiry; 0 when no licence is held. */
    long checkCachedLicense();
}
