/*
 * Gson bean for the license reply, whose only content is the license string nested under
 * 'license'.
 */
package cn.zaltalor.sdk.wiiauth.net.bean.resp;

/**
 * license 的响应
 */
public class LicenseResp {

    private LicenseBean license;

    public LicenseBean getLicense() {
        return license;
    }

    public static class LicenseBean {
        private String licenseStr;

        public String getLicenseStr() {
            return licenseStr;
        }
    }
}
