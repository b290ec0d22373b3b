/*
 * Holds the remote service's endpoint URLs as final strings, each made by appending a fixed path
 * to whatever a subclass's getGetway() returns.
 */
package com.g4b.shiminrenzheng.cau;

/**
 * The field initializers run inside this class's constructor and call the abstract getGetway()
 * there, before any subclass field is initialized, so an override must not rely on its own
 * instance fields. Each URL is computed once per object and never changes afterwards.
 */
public abstract class CauConfig {

    /** 删除证书*/
    public final String DELETE_CERT = getGetway() + "/cau/rest/mobileapp/cert/cancelcerts";

    /** 获取短信验证码*/
    public final String SEND_MSM_URI = getGetway() + "/cau/rest/sms/sendsms";

    /** 注册统一用户*/
    public final String REGISTRE_URI = getGetway()+"/cau/rest/mobile/register";

    /** 获取证书列表*/
    public final String GET_CERTS_LIST = getGetway()+"/cau/rest/mobileapp/cert/getcertinfolist";

    /** 实名认证身份*/
    public final String AUTH_IDENTITY = getGetway()+"/cau/rest/auth/realnameverifybyterminalid";

    /** 修改密码*/
    public final String CHANGE_PASSWORD= getGetway() + "/cau/rest/mobile/changePassword";

    /** 修改手机号*/
    public final String CHANGE_MOBILE = getGetway() + "/cau/rest/mobile/changeMobile";

    /** 人脸识别*/
    public final String FACE_IDENTIFICATION = getGetway() + "/cau/rest/auth/authIdentityAndBody";

    /** 获取人工渠道*/
    public final String REALMAN_CHANNEL = getGetway() + "/cau/rest/auth/getrealidentityverificationsvcbyterminalid";

    /** 申请证书*/
    public final String APPLY_CERT = getGetway() + "/cau/rest/mobileapp/cert/applycerts";

    /** 获取配置*/
    public final String GET_KV = getGetway() + "/cau/rest/mobile/getkv";

    /** 修改证书PIN码*/
    public final String CHANGE_PIN = getGetway() + "/cau/rest/mobileapp/cert/updatecertpin";

    /** 停用证书*/
    public final String CERT_SUSPENG = getGetway() + "/cau/rest/mobileapp/cert/suspendcert";

    /** 自动通过*/
    public final String REALMAN_AUTOTEST = getGetway() + "/cau/rest/auth/realmanfortest";


    /**
     * 统一网关
     */
    public abstract String getGetway();

}
