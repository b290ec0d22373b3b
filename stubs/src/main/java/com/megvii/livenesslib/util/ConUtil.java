// Stand-in for the Megvii (Face++) liveness helpers (com.megvii.livenesslib.util.ConUtil): the
// device id sent with a licence request, made once and kept in the app's preferences.
package com.megvii.livenesslib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ConUtil {

    private static final String PREFS = "megvii_stand_in";
    private static final String KEY_UUID = "uuid";

    public static String getUUIDString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
