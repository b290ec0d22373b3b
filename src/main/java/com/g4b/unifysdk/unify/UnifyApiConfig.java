/*
 * Describes where the SDK sends its requests and which client credentials it uses. Subclasses
 * supply the client id and secret, and static constants join the OpenAM or CAU gateway base
 * address from G4BUnifyConfig with each endpoint path.
 */
package com.g4b.unifysdk.unify;

import com.g4b.unifysdk.G4BUnifyConfig;

public abstract class UnifyApiConfig {

    /**
     * Delegates to G4BUnifyConfig on each call, so it returns the current base address.
     */
    public static String getOpenamGateway() {
        return G4BUnifyConfig.getOpenamBaseApi();
    }

    public static String getCauGateway() {
        return G4BUnifyConfig.getCauBaseApi();
    }

    /**
     * Read by UnifyApi.accessToken and copied into each token request, together with
     * getClientSecret.
     */
    public abstract String getClientId();

    public abstract String getClientSecret();

    /**
     * These constants are not compile-time constants: they are computed once when this class is
     * initialised, so the gateway bases must already be set in G4BUnifyConfig by then, and later
     * changes never reach them.
     */
    public static final String ACCESS_TOKEN_URI = getOpenamGateway() + "/access_token";
    // 校验auth返回的authcode有效性
    public static final String VERIFY_AUTH_CODE = getCauGateway() + "/cau/rest/authcode/verifyauthccode";
    // 获取AuthCode
    public static final String START_GET_AUTH_CODE = getCauGateway() + "/cau/rest/authcode/startgetauthcode";
    // 注册
    public static final String REGISTRE_URI = getCauGateway() + "/cau/rest/mobile/register";
    // 修改密码
    public static final String CHANGE_PASSWORD = getCauGateway() + "/cau/rest/mobile/changePassword";
    // 修改手机
    public static final String CHANGE_MOBILE = getCauGateway() + "/cau/rest/mobile/changeMobile";
    // 获取信息
    public static final String GET_INFO_URI = getOpenamGateway() + "/tokeninfo";
    // 通过token进行认证
    public static final String AUTH_IDENTITY_TOKEN = getCauGateway() + "/cau/rest/auth/realnameverifybytoken";
    // 通过终端信息进行认证
    public static final String AUTH_IDENTITY = getCauGateway() + "/cau/rest/auth/realnameverifybyterminalid";
    // 获取人证渠道
    public static final String REALMAN_CHANNEL = getCauGateway() + "/cau/rest/auth/getrealidentityverificationsvcbyterminalid";
    // 获取人证渠道（token）
    public static final String REALMAN_CHANNEL_TOKEN = getCauGateway() + "/cau/rest/auth/getrealidentityverificationsvcbytoken";
    // 获取对接人证所需token
    public static final String GETTOKEN = getCauGateway() + "/cau/rest/auth/gettoken";
    // 获取证书token
    public static final String GETBAITOKEN = getCauGateway() + "/cau/rest/auth/getcerttoken";
    // 终端不用登录的人脸识别接口
    public static final String FACE_IDENTIFICATION2 = getCauGateway() + "/cau/rest/auth/realmanverifybyterminalid";
    // 通过token进行人脸识别
    public static final String FACE_IDENTIFICATION3 = getCauGateway() + "/cau/rest/auth/realmanverifybytoken";


}
