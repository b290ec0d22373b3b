/*
 * Gives the rest of the app one place to read and write the login tokens, the token deadline, the
 * signed-in user's profile fields, the server addresses, the password key and the recorded video's
 * name and path, each under its own fixed Sp key. Nothing is cached here, so every read goes to Sp
 * and sees the latest save from any caller. Other code depends on these values: the SDK's token
 * requests put readAccssToken into their Bearer header, realNameTokenVerifyUtil sends
 * readUnifyUserId as uniUserUuid, and WXEntryActivity builds the key for the WeChat code from it.
 */
package com.g4b.shiminrenzheng.openam;

import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.util.Sp;

/**
 * The login state and the server settings, kept in util.Sp and shared by the app and the SDK.
 * The tokens and the server addresses read back as null when unset (callers test them with
 * == null); the user's fields read back as "" (callers call equals on them). Saving null removes
 * the value.
 */
public class OpenamStorage {

    /**
     * Each key is shared by one save and one read method, so renaming a key leaves any value
     * already saved under the old name unreadable.
     */
    private static final String ACCESS_TOKEN = "openam_access_token";
    private static final String REFRESH_TOKEN = "openam_refresh_token";
    private static final String DATE_LINE = "openam_date_line";
    private static final String UNIFY_USER_ID = "openam_unify_user_id";
    private static final String UNI_USER_ACC = "openam_uni_user_acc";
    private static final String IDENT_CERT_NO = "openam_ident_cert_no";
    private static final String USER_REAL_NAME = "openam_user_real_name";
    private static final String REAL_MAN_VERIFIED = "openam_real_man_verified";
    private static final String REAL_NAME_VERIFIED = "openam_real_name_verified";
    private static final String MOBILE = "openam_mobile";
    private static final String CAU_API = "openam_cau_api";
    private static final String OP_API = "openam_op_api";
    private static final String SIGN_API = "openam_sign_api";
    private static final String PASSWORD_KEY = "openam_password_key";

    /********************************* 令牌 *************************************************/
    public static void saveAccessToken(String accessToken) {
        Sp.putString(ACCESS_TOKEN, accessToken);
    }

    public static String readAccssToken() {
        return Sp.getString(ACCESS_TOKEN);
    }

    public static void saveRefreshToken(String refreshToken) {
        Sp.putString(REFRESH_TOKEN, refreshToken);
    }

    public static String readRefreshToken() {
        return Sp.getString(REFRESH_TOKEN);
    }

    /** 令牌截止时间（秒），未保存时为0 */
    public static void saveDateLine(long dateLine) {
        Sp.putLong(DATE_LINE, dateLine);
    }

    public static long readDateLine() {
        return Sp.getLong(DATE_LINE);
    }

    /********************************* 用户信息 *************************************************/
    public static void saveUnifyUserId(String unifyUserId) {
        Sp.putString(UNIFY_USER_ID, unifyUserId);
    }

    public static String readUnifyUserId() {
        // The "" default lets callers call equals without a null check; WXEntryActivity and
        // realNameTokenVerifyUtil also get this "" when no id has been saved.
        return Sp.getString(UNIFY_USER_ID, "");
    }

    public static void saveUniUserAcc(String uniUserAcc) {
        Sp.putString(UNI_USER_ACC, uniUserAcc);
    }

    public static String readUniUserAcc() {
        return Sp.getString(UNI_USER_ACC, "");
    }

    /** saveIdentCertNo 与 readIdnetCertNo 使用同一个键 */
    public static void saveIdentCertNo(String identCertNo) {
        Sp.putString(IDENT_CERT_NO, identCertNo);
    }

    public static String readIdnetCertNo() {
        return Sp.getString(IDENT_CERT_NO, "");
    }

    public static void saveUserRealName(String userRealName) {
        Sp.putString(USER_REAL_NAME, userRealName);
    }

    public static String readUserRealName() {
        return Sp.getString(USER_REAL_NAME, "");
    }

    public static void saveRealManVerified(String realManVerified) {
        Sp.putString(REAL_MAN_VERIFIED, realManVerified);
    }

    public static String readRealManVerified() {
        return Sp.getString(REAL_MAN_VERIFIED, "");
    }

    public static void saveRealNameVerified(String realNameVerified) {
        Sp.putString(REAL_NAME_VERIFIED, realNameVerified);
    }

    public static String readRealNameVerified() {
        return Sp.getString(REAL_NAME_VERIFIED, "");
    }

    public static void saveMobile(String mobile) {
        Sp.putString(MOBILE, mobile);
    }

    public static String readMobile() {
        return Sp.getString(MOBILE, "");
    }

    /********************************* 服务器地址 *************************************************/
    public static void saveCauApi(String cauApi) {
        Sp.putString(CAU_API, cauApi);
    }

    public static String readCauApi() {
        return Sp.getString(CAU_API);
    }

    public static void saveOpApi(String opApi) {
        Sp.putString(OP_API, opApi);
    }

    public static String readOpApi() {
        return Sp.getString(OP_API);
    }

    public static void saveSignApi(String signApi) {
        Sp.putString(SIGN_API, signApi);
    }

    public static String readSignApi() {
        return Sp.getString(SIGN_API);
    }

    /** 密码服务器的公钥（Base64 X.509），SDK 的改密页面用它加密新密码 */
    public static void savePasswordKey(String passwordKey) {
        // The key text is stored exactly as given, with no decoding or checking, and only
        // readPasswordKey reads it back.
        Sp.putString(PASSWORD_KEY, passwordKey);
    }

    /** 未保存时为页面内置的公钥 */
    public static String readPasswordKey(String builtInKey) {
        // The caller supplies its own fallback, so a key saved here replaces the built-in one on
        // the next read, and saving null brings the built-in key back.
        return Sp.getString(PASSWORD_KEY, builtInKey);
    }

    /********************************* 录制的视频 *************************************************/
    /** 与 MainActivity 读取的 Sp 键相同 */
    public static void saveH264FileName(String fileName) {
        // These key names live in Common rather than among this class's openam_ keys, so a change
        // there moves both this save and the reader at once.
        Sp.putString(Common.H264FileName, fileName);
    }

    public static void saveH264FilePath(String filePath) {
        Sp.putString(Common.H264FilePath, filePath);
    }
}
