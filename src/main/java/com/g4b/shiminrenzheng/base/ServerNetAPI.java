/*
 * Gathers the endpoint constants used to reach the servers: a SOAP service URL with its namespace
 * and method names, and REST URLs made by appending fixed paths to CauAPI.readBaseApi(). Interface
 * fields are implicitly public static final, so every value is computed once when the interface is
 * first initialized, and the calls to CauAPI and OpenamAPI run at that moment. BASE_URL_80 is
 * derived from the OpenAM base by cutting the /caunion/oauth2 segment out of it.
 */
package com.g4b.shiminrenzheng.base;

import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.openam.OpenamAPI;

/**
 * 用于服务器的接口类
 */

public interface ServerNetAPI {
    String BASE_SERVICE_URL = "http://ca-service.example/services/userAPI?wsdl";
    String SERVICE_NAMESPACE = "http://service.ra.tca.topca.cn/";

    /**
     * SOAP operation names that go with the service URL and namespace above.
     */
    String DELETE_METHOD_NAME = "revokeCert";
    String APPLY_METHOD_NAME = "enrollCertAA";

    String OAUTH2_PATH = "/caunion/oauth2";
    String BASE_URL = CauAPI.readBaseApi();
    /**
     * Start of the oauth2 segment in the OpenAM base; if the segment is absent, indexOf returns -1
     * and the substring below throws during interface initialization.
     */
    int OAUTH2_PATH_INDEX = OpenamAPI.readBaseApi().indexOf(OAUTH2_PATH);
    int OAUTH2_PATH_LENGTH = OAUTH2_PATH.length();
    int OPENAM_API_LENGTH =OpenamAPI.readBaseApi().length();
    String BASE_URL_189 = "http://203.0.113.10:8081";
    /**
     * Joins the text before and after the segment: for a base "S/caunion/oauth2T", the index
     * equals the length of S, and the result is "ST".
     */
    String BASE_URL_80 = OpenamAPI.readBaseApi().substring(0, OAUTH2_PATH_INDEX) + OpenamAPI.readBaseApi().substring(OAUTH2_PATH_INDEX +  OAUTH2_PATH_LENGTH , OPENAM_API_LENGTH);
    String RESTFUL_URL = BASE_URL + "/cau/rest/sms/sendsms";
    String GET_USERID_URL = BASE_URL + "/cau/rest/mobilecert/cert/getuserid";
    /**
     * LOGIN_URL, GET_NEW_TOKEN and BIND_ACCOUNT are the same string, as are TOKEN_GET_USERINFO_URL
     * and GETINFO; the ones ending in "?" expect callers to append query parameters directly.
     */
    String LOGIN_URL = BASE_URL + "/caunion/oauth2/access_token?";
    String REGISTER_URL = BASE_URL + "/cau/rest/mobile/register";
    String TOKEN_GET_USERINFO_URL = BASE_URL + "/caunion/oauth2/tokeninfo?";
    String GET_NEW_TOKEN = BASE_URL + "/caunion/oauth2/access_token?";
    String GET_SIGN_OF_AUTHCOMP = BASE_URL + "/cau/rest/mobile/getSignOfAuthComp";
    String DOWNLOAD_PHONECERT_URL = BASE_URL + "/cau/rest/mobileapp/cert/downloadcert";
    String DELETE_PHONECERT_URL = BASE_URL + "/cau/rest/mobileapp/cert/deletecert";
    String UPDATE_PHONECERT_URL = BASE_URL + "/cau/rest/mobileapp/cert/updatecert";
    String APPLY_PHONECERT_URL = BASE_URL + "/cau/rest/mobileapp/cert/applycert";
    String ISBIND_ACCOUNT = BASE_URL + "/cau/rest/mobile/isBoundUnifyAccount";
    String BIND_ACCOUNT = BASE_URL + "/caunion/oauth2/access_token?";
    String GETINFO = BASE_URL + "/caunion/oauth2/tokeninfo?";
    String REVISEPSW = BASE_URL + "/cau/rest/mobile/changePassword";
    String GENUSER_SIGNSIGN_PRIKEY =  BASE_URL + "/cau/rest/mobileapp/sign/genUserSignPriKey";
    String AUTH_IDENTITY =  BASE_URL + "/cau/rest/auth/authIdentity";
    String CHANGE_MOBILE =  BASE_URL + "/cau/rest/mobile/changeMobile";
    String UPLOAD_PREPARE =  BASE_URL + "/cau/upload/prepare";
    String UPLOAD_SAVE =  BASE_URL + "/cau/upload/save";
    String APPLY_PHONECERT_URL2 = BASE_URL + "/cau/rest/mobileapp/cert/applycert2";
    String GENUSER_SIGNSIGN_PRIKEY2 = BASE_URL + "/cau/rest/mobileapp/sign/genUserSignPriKey2";
    String GETAPPLATESTVERINFO = BASE_URL + "/cau/rest/mscl/getAppLatestVerInfo";
    String GET_VALIDATECODEIMAGE = BASE_URL + "/cau/rest/mscl/getValidateCodeImage";
    String START_GET_AUTH_CODE = BASE_URL + "/cau/rest/authcode/startgetauthcode";
    String VERIFY_AUTH_CODE = BASE_URL + "/cau/rest/authcode/verifyauthccode";
    String GET_CERT_TOKEN = BASE_URL + "/cau/rest/auth/getcerttoken";
    String FACE_REAL_MAN = BASE_URL + "/cau/rest/auth/realmanverifybytoken";
    String FACE_IDENTIFICATION =  BASE_URL + "/cau/rest/auth/authIdentityAndBody";
    String GEN_SIGN_FILE_SIGNATURE = BASE_URL + "/cau/rest/mobileapp/sign/genSignFileSignature";
}
