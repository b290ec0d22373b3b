/*
 * Writes strings into one private shared-preferences file, which it opens through the app context
 * that AuthHelper holds.
 */
package cn.zaltalor.sdk.wiiauth.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("wiiauth", Context.MODE_PRIVATE);
    }

    public static PrefsStore getDefault() {
        // Each call builds a new wrapper, but every wrapper opens the same named preferences file.
        return new PrefsStore(AuthHelper.getAppContext());
    }

    public void putString3(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so no success or
        // failure is reported.
        prefs.edit().putString(key, value).apply();
    }
}
