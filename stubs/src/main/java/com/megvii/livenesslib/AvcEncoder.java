// Stand-in for the video recorder of the Megvii (Face++) liveness capture
// (com.megvii.livenesslib.AvcEncoder): the name and path of the last recorded H.264 file. The
// camera stand-in records nothing, so they stay unset.
package com.megvii.livenesslib;

public class AvcEncoder {

    public static String name;
    public static String path;
}
