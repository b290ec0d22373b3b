// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader): loads the native library
// that the served org.openpnp:opencv package ships.
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
