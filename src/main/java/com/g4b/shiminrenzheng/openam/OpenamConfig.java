/*
 * Supplies the gateway and client credentials through abstract getters and derives every endpoint
 * URL once, in field initializers that run while the subclass instance is still being constructed.
 */
package com.g4b.shiminrenzheng.openam;

public abstract class OpenamConfig {

    /**
     * 设置网关路径
     * @return
     */
    public abstract String getGetway();

    /**
     * 设置consult平台注册应用成功后，从平台获取的Client id
     * @return
     */
    public abstract String getClientId();

    /**
     * 设置consult平台注册应用成功后，从平台获取的Client Secret
     * @return
     */
    public abstract String getClientSecret();

    public String oauth2Path="/caunion/oauth2";
    /**
     * getGetway runs before subclass fields are set, so it must not depend on them, and it must
     * contain oauth2Path, or indexOf gives -1 and the substring below throws.
     */
    int oauth2PathIndex =getGetway().indexOf(oauth2Path);
    int oauth2PathLength=oauth2Path.length();
    /**
     * BASE_URL_80 cuts out the first oauth2Path: "x/caunion/oauth2/y" becomes "x/y", and a gateway
     * ending in that path keeps only the part before it.
     */
    int getwayLength=getGetway().length();

    // 网关地址去掉 oauth2Path 路径后的根地址
    public final String BASE_URL_80=getGetway().substring(0, oauth2PathIndex)+getGetway().substring(oauth2PathIndex+oauth2PathLength, getwayLength);
    // oauth access_token server
    public final String ACCESS_TOKEN_URI = getGetway()+"/access_token";
    // 获取用户信息
    public final String GET_INFO_URI = getGetway()+"/tokeninfo";

    // 服务器登录之authrod方式登录拉起服务器
    public final String ACCESSTOKEN_LOGIN_URI = BASE_URL_80+"/combinedauth/accesstoken/recall.do";
    // 服务器登录之authrod方式（人脸）
    public final String QRCODE_FACE_LOGIN_URI = BASE_URL_80+"/combinedauth/facedect/recall.do";
    // 服务器登录之authrod方式（票据）
    public final String QRCODE_WITH_TICKET_LOGIN_URI = BASE_URL_80+"/combinedauth/unify/recall.do";
    // 统一账号登录接口
    public final String GET_LOGIN_KEY_INFO = BASE_URL_80+"/getloginkeyinfo.do";
    // 证书登录
    public final String CERT_LOGIN = getGetway()+"/access_token";
}
