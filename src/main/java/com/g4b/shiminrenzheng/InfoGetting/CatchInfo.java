/*
 * Realm record for one caught failure: the stack text, the device, system, platform, model and
 * application version it happened on, and a creation time. It only stores values, and every field
 * is filled through its setter. AIC keeps these records in its catchInfos list.
 */
package com.g4b.shiminrenzheng.InfoGetting;

import io.realm.RealmObject;

import java.util.Date;

public class CatchInfo extends RealmObject {
    /**
     * Fields are package-private, so other classes in InfoGetting can reach them without the
     * accessors.
     */
    String deviceProvider;
    String deviceId;
    String system;
    /**
     * The whole stack trace is held as a single string rather than split into frames.
     */
    String catchStack;
    String applicationVersion;
    String platform;
    String model;
    String systemVersion;
    /**
     * java.util.Date is a type Realm stores directly, so no conversion is needed for the creation
     * time.
     */
    Date createTime;

    /**
     * Realm needs a public no-argument constructor to build managed instances.
     */
    public CatchInfo() {
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceProvider() {
        return deviceProvider;
    }

    public void setDeviceProvider(String deviceProvider) {
        this.deviceProvider = deviceProvider;
    }

    public String getCatchStack() {
        return catchStack;
    }

    public void setCatchStack(String catchStack) {
        this.catchStack = catchStack;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
