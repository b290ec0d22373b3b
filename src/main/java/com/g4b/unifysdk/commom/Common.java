/*
 * Holds process-wide static strings and has no behavior: two final key names, fields preset to
 * text equal to their own names, and fields that start as null.
 */
package com.g4b.unifysdk.commom;

public class Common {
    /**
     * Only these two fields are final. Every other field here is a mutable static shared by all
     * code in the process, so a write from one place is seen everywhere.
     */
    public static final String KeyAuthRequestContent = "authRequestContent";
    public static final String KeyAuthResultContent = "authResultContent";

    /**
     * Fields without an initializer stay null until something assigns them, so readers must handle
     * null.
     */
    public static String p12_Date;
    public static String signcertp12_Date;
    public static String signcert;
    public static String Base64signcertx509;
    public static String signcertSn;
    public static String certSn;
    public static String certValidEnd;
    public static String certValidStart;
    public static String CERTSIGN_PWD;
    public static String WEIXIN_CODE;
    public static String private_cert_sign;
    public static String userid;
    public static String unifyUserId = "unifyUserId";
    public static String baseunifyUserId;
    public static String userName = "userName";
    public static String access_token = "access_token";
    public static String refresh_token = "refresh_token";
    public static String identCertNo = "identCertNo";
    public static String identCertType;
    public static String identCertNoHash;
    public static String PhoneNum = "PhoneNum";
    public static String IssuerDN = "IssuerDN";
    public static String realManVerified = "realManVerified";
    public static String realNameVerified = "realNameVerified";
    public static String uniUserAcc = "uniUserAcc";
    public static String isIdentification;
    public static String mobile = "mobile";
}
