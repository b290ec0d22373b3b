/*
 * Realm record holding a single application version string, which is read and written only through
 * a plain getter and setter.
 */
package com.g4b.shiminrenzheng.InfoGetting;

import io.realm.RealmObject;

public class ApplicationInfo extends RealmObject{
    public String applicationVersion;
    public ApplicationInfo(){
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }
}
