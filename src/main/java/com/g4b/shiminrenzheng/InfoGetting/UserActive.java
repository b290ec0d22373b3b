/*
 * Realm record tying a user id to two moments: when authentication happened and when the app went
 * into the background. AIC collects these records in its userActives list.
 */
package com.g4b.shiminrenzheng.InfoGetting;

import io.realm.RealmObject;

import java.util.Date;

public class UserActive extends RealmObject {
    String uid;
    Date authTime;
    Date enterBackgroundTime;

    public UserActive() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Date getAuthTime() {
        return authTime;
    }

    public void setAuthTime(Date authTime) {
        this.authTime = authTime;
    }

    public Date getEnterBackgroundTime() {
        return enterBackgroundTime;
    }

    public void setEnterBackgroundTime(Date enterBackgroundTime) {
        this.enterBackgroundTime = enterBackgroundTime;
    }
}
