/*
 * Groups the application ID, secret ID and secret key as public string constants.
 */
package com.common;

public class Config {

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String SECRET_ID = "YOUR_SECRET_ID";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
}
