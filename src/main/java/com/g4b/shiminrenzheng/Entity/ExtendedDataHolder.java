/*
 * A single shared map of named values, reached through getInstance(). Reads are synchronized on
 * the instance, so any thread may call them.
 */
package com.g4b.shiminrenzheng.Entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder for data too large for an Intent extra (e.g. the ID-card picture bytes under
 * "idCard").
 */
public class ExtendedDataHolder {

    private static final ExtendedDataHolder INSTANCE = new ExtendedDataHolder();

    private final Map<String, Object> extras = new HashMap<String, Object>();

    private ExtendedDataHolder() {
    }

    public static ExtendedDataHolder getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasExtra(String name) {
        return extras.containsKey(name);
    }

    /**
     * Returns null both for a missing name and for a name stored with null; hasExtra tells the two
     * apart.
     */
    public synchronized Object getExtra(String name) {
        return extras.get(name);
    }
}
