/*
 * Realm record describing a device by provider, id, operating system and its version, platform and
 * model. It carries the same device fields as CatchInfo but has no stack, application version or
 * time. AIC holds these records in its deviceInfos list.
 */
package com.g4b.shiminrenzheng.InfoGetting;

import io.realm.RealmObject;

public class DeviceInfo extends RealmObject {
    String deviceProvider;
    String deviceId;
    String system;
    String platform;
    String model;
    String systemVersion;

    /**
     * Required by Realm, which builds instances reflectively.
     */
    public DeviceInfo() {
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceProvider() {
        return deviceProvider;
    }

    public void setDeviceProvider(String deviceProvider) {
        this.deviceProvider = deviceProvider;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
