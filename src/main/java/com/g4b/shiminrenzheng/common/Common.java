/*
 * Builds the string keys under which per-user values are stored, by appending a fixed suffix to a
 * user id so each user's value sits under its own key and one user's save does not overwrite
 * another's. The private fields hold the suffixes, and each public static method joins its suffix
 * to the id it is given; one method also inserts a category name between them. A few public fields
 * are keys on their own, with no user id in front. Nothing here stores or reads values; it only
 * produces key text, so the code that writes a value and the code that reads it must build the
 * same key.
 */
package com.g4b.shiminrenzheng.common;

public class Common {

      /*这个类的作用是产生一个entity，这里的意思想用一个key的方式，把键值对，唯一的存起来，相比那种
      * sharedpre.putstring("key",value),这种情况好一些，起码不会二次覆盖，起码可以针对多用户操作
      * 结构如下：
      * put("key"+"unifyuserId",value)，这样子可以唯一的返回相应的用户名所对应的值*/

    public static final String KeyAuthRequestContent = "authRequestContent";
    /**
     * Unlike the suffix fields below, these are final public keys that no method here combines
     * with a user id.
     */
    public static final String KeyAuthResultContent = "authResultContent";

    //是否删除证书了
    private static String isDeleteCertsSuccess = "isDeleteCertsSuccess";
//                                    unifyuserId + isDeleteCertsSuccess

//    是否修改PIN码
    private static String changePinTimes = "changePinTimes";
//                                    unifyuserId + changePinTime + changePinTimes
    private static String isDefaultPin = "isDefaultPin";

    /**
     * Each private suffix below is joined after the user id by its matching method; changing a
     * suffix's text changes the key, so values already stored under the old key are no longer
     * found.
     */
    private static String encX509Cert = "encX509Cert";
//                                     unifyuserId + encX509Cert
    private static String privateKey = "privateKey";
//                                     unifyuserId + privateKey
    private static String unifyUserId = "unifyUserId";
    private static String uniUserAcc = "uniUserAcc";
//                                     unifyuserId + uniUserAcc
    private static String baseunifyUserId = "baseunifyUserId";
//                                     unifyuserId + baseunifyUserId
    private static String certSn = "certSn";
//                                     unifyuserId + certSn
    private static String signcertSn = "signcertSn";
//                                     unifyuserId + signcertSn
    private static String userName = "userName";
//                                     unifyuserId + userName;
    private static String identCertType = "identCertType";
//                                     unifyuserId + identCertType
    private static String userid = "userid";
//                                     unifyuserId + userid
    private static String certValidStart = "certValidStart";
//                                     unifyuserId + certValidStart
    private static String certValidEnd = "certValidEnd";
//                                     unifyuserId + certValidEnd
    private static String p12_Date = "p12_Date";
//                                     unifyuserId + p12_Date
    private static String signcertp12_Date = "signcertp12_Date";
//                                     unifyuserId + signcertp12_Date
    public static String access_token = "access_token";
    /**
     * access_token and refresh_token are public and not final, and no method here puts a user id
     * in front of them.
     */
    public static String refresh_token = "refresh_token";
    private static String WEIXIN_CODE = "WEIXIN_CODE";
//                                     unifyuserId + WEIXIN_CODE
    private static String identCertNo = "identCertNo";
//                                     unifyuserId + identCertNo
    private static String identCertNoHash = "identCertNoHash";
//                                     unifyuserId + identCertNoHash
    private static String signcert = "signcert";
//                                     unifyuserId+signcert
    private static String Base64signcertx509 = "Base64signcertx509";
//                                     unifyuserId+Base64signcertx509
    private static String private_cert_sign = "private_cert_sign";
//                                     unifyuserId+private_cert_sign
    private static String SubjectDN = "SubjectDN";
//                                     unifyuserId+SubjectDN
    private static String realManVerified = "realManVerified";
//                                     unifyuserId+realManVerified
    private static String realNameVerified = "realNameVerified";
//                                     unifyuserId+realNameVerified
    private static String mobile = "mobile";
//                                     unifyuserId+mobile
    private static String certIdcNum = "certIdcNum";
//                                     unifyuserId+certIdcNum

    public static String encX509Cert(String unifyUserId) {
        // Keys are plain concatenation with no separator: id "u1" gives "u1encX509Cert". A null id
        // becomes the text "null" through Java string concatenation, giving "nullencX509Cert"
        // rather than an exception.
        return unifyUserId + encX509Cert;
    }

    public static String privateKey(String unifyUserId) {
        return unifyUserId + privateKey;
    }

    public static String uniUserAcc(String unifyUserId) {
        return unifyUserId + uniUserAcc;
    }

    public static String baseunifyUserId(String unifyUserId) {
        return unifyUserId + baseunifyUserId;
    }

    public static String certSn(String unifyUserId) {
        return unifyUserId + certSn;
    }

    public static String signcertSn(String unifyUserId) {
        return unifyUserId + signcertSn;
    }

    public static String userName(String unifyUserId) {
        return unifyUserId + userName;
    }

    public static String identCertType(String unifyUserId) {
        return unifyUserId + identCertType;
    }

    public static String userid(String unifyUserId) {
        return unifyUserId + userid;
    }

    public static String certValidStart(String unifyUserId) {
        return unifyUserId + certValidStart;
    }

    public static String certValidEnd(String unifyUserId) {
        return unifyUserId + certValidEnd;
    }

    public static String p12_Date(String unifyUserId) {
        return unifyUserId + p12_Date;
    }

    public static String signcertp12_Date(String unifyUserId) {
        return unifyUserId + signcertp12_Date;
    }

    public static String WEIXIN_CODE(String unifyUserId) {
        return unifyUserId + WEIXIN_CODE;
    }

    public static String identCertNo(String unifyUserId) {
        return unifyUserId + identCertNo;
    }

    public static String identCertNoHash(String unifyUserId) {
        return unifyUserId + identCertNoHash;
    }

    public static String signcert(String unifyUserId) {
        return unifyUserId + signcert;
    }

    public static String Base64signcertx509(String unifyUserId) {
        return unifyUserId + Base64signcertx509;
    }

    public static String private_cert_sign(String unifyUserId) {
        return unifyUserId + private_cert_sign;
    }

    public static String SubjectDN(String unifyUserId) {
        return unifyUserId + SubjectDN;
    }

    public static String realManVerified(String unifyUserId) {
        return unifyUserId + realManVerified;
    }

    public static String realNameVerified(String unifyUserId) {
        return unifyUserId + realNameVerified;
    }

    public static String mobile(String unifyUserId) {
        return unifyUserId + mobile;
    }

    public static String certIdcNum(String unifyUserId) {
        return unifyUserId + certIdcNum;
    }


    /**
     * The key built here uses the isDefaultPin suffix, so id "u1" gives "u1isDefaultPin"; code
     * reading this flag must call this method rather than build a key from the method's name.
     */
    public static String isChangePin(String unifyUserId) {
        return unifyUserId + isDefaultPin;
    }

    //    第一个参数unifyuserId
// 第二个参数是分类名字比如enroll_card/cert_card
    public static String changePinTimes(String unifyUserId, String changePinTime) {
        // Three-part key made of the id, then the category, then the suffix, all with no
        // separator, so "u1" with "cert_card" gives "u1cert_cardchangePinTimes"; each category
        // gets its own key for the same user.
        return unifyUserId + changePinTime + changePinTimes;
    }

    /**
     * Same pattern as the other per-user keys: "u1" gives "u1isDeleteCertsSuccess".
     */
    public static String getIsDeleteCertsSuccess(String unifyUserId) {
        return unifyUserId + isDeleteCertsSuccess;
    }

    /**
     * A public, non-final prefix string that no method here applies.
     */
    public static String index = "index_";

    /**
     * These H264 names are fixed keys with no user id in front.
     */
    public static String H264FilePath = "H264FilePath";
    public static String H264FileName = "H264FileName";
}
