/*
 * Realm-stored container that groups four lists of records: caught failures, device descriptions,
 * application versions and user activity times. It has no logic of its own, and each list is read
 * and replaced whole through its getter and setter. Unlike the other three lists, applicationInfo
 * is also a public field.
 */
package com.g4b.shiminrenzheng.InfoGetting;

import io.realm.RealmList;
import io.realm.RealmObject;

public class AIC extends RealmObject{
    private RealmList<CatchInfo> catchInfos;
    private RealmList<DeviceInfo> deviceInfos;
    public RealmList<ApplicationInfo> applicationInfo;
    private RealmList<UserActive> userActives;

    /**
     * Realm creates instances by reflection, so this public no-argument constructor has to stay.
     */
    public AIC(){
    }
    public RealmList<CatchInfo> getCatchInfos() {
        return catchInfos;
    }

    public void setCatchInfos(RealmList<CatchInfo> catchInfos) {
        this.catchInfos = catchInfos;
    }

    public RealmList<DeviceInfo> getDeviceInfos() {
        return deviceInfos;
    }

    public void setDeviceInfos(RealmList<DeviceInfo> deviceInfos) {
        this.deviceInfos = deviceInfos;
    }

    public RealmList<ApplicationInfo> getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(RealmList<ApplicationInfo> applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public RealmList<UserActive> getUserActives() {
        return userActives;
    }

    public void setUserActives(RealmList<UserActive> userActives) {
        this.userActives = userActives;
    }
}
