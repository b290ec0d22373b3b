/*
 * Wraps one private SharedPreferences file in static methods. Every call gets the file through
 * Global.mContext, so the Application or init must set that context before any read or write.
 * Otherwise getSp throws NullPointerException. Writes use commit, which blocks the calling thread
 * until the data is saved.
 */
package com.g4b.shiminrenzheng.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.g4b.shiminrenzheng.base.Global;

import java.util.HashSet;
import java.util.Set;

/**
 * 管理sharedpreferences读取值
 */
public class Sp {

    private static final String NAME = "user_Info";
    private static SharedPreferences mSp;

    /**
     * Fetched on every call. Android caches preferences by name, so this does not reload the file.
     */
    private static SharedPreferences getSp() {
        return Global.mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sets the context the preferences are read with when the Application has not set it yet.
     */
    public static void init(Context context) {
        // Only the first context is kept. Storing the application context keeps an Activity from
        // being held past its life.
        if (Global.mContext == null) {
            Global.mContext = context.getApplicationContext();
        }
    }

    /**
     * Returns commit's result, which is true only if the empty file was saved.
     */
    public static boolean clear() {
        return getSp().edit().clear().commit();
    }

    /**
     * A null value removes the key, as SharedPreferences.Editor treats null this way.
     */
    public static void putString(String key,String value ){
        getSp().edit().putString(key, value).commit();
    }

    public static String getString(String key , String defValue){
        return getSp().getString(key,defValue);
    }

    public static String getString(String key){
        return getSp().getString(key,null);
    }

    public static void putSet(String key, HashSet<String> set){
        getSp().edit().putStringSet(key, set).commit();
    }

    /**
     * The returned set must not be modified; copy it before changing it.
     */
    public static Set<String> getSet(String key, HashSet<String> defauSet){
        return getSp().getStringSet(key,defauSet);
    }

    /**
     * The Long is unboxed, so a null value throws NullPointerException.
     */
    public static void putLong(String key,Long value ){
        getSp().edit().putLong(key, value).commit();
    }

    /**
     * defValue is unboxed too, so null throws even when the key exists.
     */
    public static Long getLong(String key , Long defValue){
        return getSp().getLong(key,defValue);
    }

    /**
     * A missing key reads as 0.
     */
    public static Long getLong(String key){
        return getSp().getLong(key,0);
    }

    public static void removeValue(String key) {
        getSp().edit().remove(key).commit();
    }
}
