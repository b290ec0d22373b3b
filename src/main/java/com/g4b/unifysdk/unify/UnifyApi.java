/*
 * Wraps the OpenAM and CAU HTTP endpoints behind a callback-style API. Each request method builds
 * an Async task: its progress step sends the request through OpenamNet or CauNet, and its
 * completion step passes the response to the caller's handler by exact class, ErrorResp to onError
 * and the expected response type to onSucc or onSuccess. The two OpenAM calls also write into
 * OpenamStorage: accessToken stores the tokens and getInfo stores the user profile, and the static
 * getters read those values back. getInfo sends the stored access token, so it has a token to send
 * only after accessToken has succeeded.
 */
package com.g4b.unifysdk.unify;

import android.content.Context;
import android.util.Log;

import com.g4b.unifysdk.unify.cauhandle.ChangeMobileRespHandle;
import com.g4b.unifysdk.unify.cauhandle.ChangePasswordRespHandle;
import com.g4b.unifysdk.unify.cauhandle.FaceIdentityRespHandle2;
import com.g4b.unifysdk.unify.cauhandle.OcrAuthIdentityRespHandle;
import com.g4b.unifysdk.unify.cauhandle.RealManChannelRespHandle;
import com.g4b.unifysdk.unify.cauhandle.RegsterRespHandle;
import com.g4b.unifysdk.unify.caumodel.ChangeMobileRequestParam;
import com.g4b.unifysdk.unify.caumodel.ChangeMobileResp;
import com.g4b.unifysdk.unify.caumodel.ChangePasswordRequestParam;
import com.g4b.unifysdk.unify.caumodel.ChangePasswordResp;
import com.g4b.unifysdk.unify.caumodel.FaceIdentityRequestParam2;
import com.g4b.unifysdk.unify.caumodel.FaceIdentityRequestParam3;
import com.g4b.unifysdk.unify.caumodel.FaceIdentityResp2;
import com.g4b.unifysdk.unify.caumodel.OcrAuthIdentityResp;
import com.g4b.unifysdk.unify.caumodel.OcrtAuthIdentityReuqestParam;
import com.g4b.unifysdk.unify.caumodel.OcrtAuthIdentityTokenReuqestParam;
import com.g4b.unifysdk.unify.caumodel.RealManChannelRequestParam;
import com.g4b.unifysdk.unify.caumodel.RealManChannelResp;
import com.g4b.unifysdk.unify.caumodel.RealManChannelTokenRequestParam;
import com.g4b.unifysdk.unify.caumodel.RegisterRequestParam;
import com.g4b.unifysdk.unify.caumodel.RegsterResp;
import com.g4b.unifysdk.unify.openamhandle.AccessTokenRespHandle;
import com.g4b.unifysdk.unify.openamhandle.GetInfoRespHandle;
import com.g4b.unifysdk.unify.openammodel.AccessTokenRequestParam;
import com.g4b.unifysdk.unify.openammodel.AccessTokenResp;
import com.g4b.unifysdk.unify.openammodel.BaseResp;
import com.g4b.unifysdk.unify.openammodel.ErrorResp;
import com.g4b.unifysdk.unify.openammodel.GetInfoRequestParam;
import com.g4b.unifysdk.unify.openammodel.GetInfoResp;
import com.g4b.unifysdk.unify.unifyNet.CauNet;
import com.g4b.unifysdk.unify.unifyNet.OpenamNet;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Async;
import com.g4b.shiminrenzheng.util.MD5Util;

import java.util.ArrayList;
import java.util.Date;

public class UnifyApi {
    private static final String TAG = "CauAPI";

    /**
     * Supplies the client id and secret that accessToken copies into its request before posting
     * it.
     */
    private UnifyApiConfig openamConfig;
    /**
     * Holds Async tasks between launch and completion. accessToken, getInfo, registerUnifyUser,
     * changePassword and changeMobile add their task before running it, and every completion
     * callback removes its own task.
     */
    private ArrayList<Async> asyncArrayList;

    public static Context applicationContext = null;

    /**
     * Stores the given Context in the static applicationContext field, shared by all instances.
     */
    public static void init(Context context) {
        applicationContext = context;
    }

    /**
     * Each instance keeps its own config and its own list of pending tasks, so tasks started on
     * one instance are tracked only in that instance's list.
     */
    public UnifyApi(UnifyApiConfig c) {
        openamConfig = c;
        asyncArrayList = new ArrayList();
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so builds INSTANCE, the first time
     * getInstance touches it, and class initialisation runs only once.
     */
    private static class UnifyApiHolder {
        /**
         * Default config returns fixed literal client credentials; code that needs other
         * credentials must construct its own UnifyApi with a different UnifyApiConfig instead of
         * using getInstance.
         */
        static UnifyApiConfig defaultConfig = new UnifyApiConfig() {
            @Override
            public String getClientId() {
                return "123456";
            }

            @Override
            public String getClientSecret() {
                return "123123";
            }
        };
        static final UnifyApi INSTANCE = new UnifyApi(defaultConfig);

    }

    /**
     * Returns the same shared instance on every call, always configured with defaultConfig.
     */
    public static UnifyApi getInstance() {
        return UnifyApiHolder.INSTANCE;
    }

    /**
     * Returns whatever token a successful accessToken call last saved in OpenamStorage, read fresh
     * on each call.
     */
    public String getAccessToken(Context c) {
        return OpenamStorage.readAccssToken();
    }

    public String getRefreshToken(Context c) {
        return OpenamStorage.readRefreshToken();
    }

    /**
     * These static getters return the profile fields that getInfo saved from its last successful
     * response, so they reflect the server only as of that call.
     */
    public static String idcNum() {
        return OpenamStorage.readIdnetCertNo();
    }

    public static String mobileNum() {
        return OpenamStorage.readMobile();

    }

    public static String realName() {
        return OpenamStorage.readUserRealName();

    }

    public static String unifyUuid() {
        return OpenamStorage.readUnifyUserId();
    }

    /**
     * True when the stored real-name flag holds any non-empty text, regardless of its content;
     * faceVerify, by contrast, needs exactly the string "true".
     */
    public static boolean idcVerify() {
        return !OpenamStorage.readRealNameVerified().equals("");
    }

    /**
     * Only the exact string "true" counts: "TRUE" or "1" gives false.
     */
    public static boolean faceVerify() {
        return OpenamStorage.readRealManVerified().equals("true");
    }

    /**
     * Checks only whether a refresh token has been stored, not whether it is still valid; authed
     * and logined differ only in which stored token they test.
     */
    public static boolean authed() {
        return !(OpenamStorage.readRefreshToken() == null);
    }

    public static boolean logined() {
        return !(OpenamStorage.readAccssToken() == null);
    }

    /**
     * 获取AccessToken
     * @param context
     * @param param
     * @param respHandle
     */
    public void accessToken(Context context, final AccessTokenRequestParam param, final AccessTokenRespHandle respHandle) {

        // The task goes into the pending list before run, so the completion callback has an entry
        // to remove.
        final Async<UnifyApi> async = new Async<UnifyApi>(this);

        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<UnifyApi, BaseResp>() {
            @Override
            public BaseResp doProgress(UnifyApi unifyApi) {
                long timestap = new Date().getTime();
                String pwdMd5 = MD5Util.string2MD5(param.getPassword());
                MD5Util.string2MD5(pwdMd5 + timestap);
                // Client credentials come from this instance's config and overwrite whatever the
                // caller set on param before it is posted.
                param.setClientId(openamConfig.getClientId());
                param.setClientSecret(openamConfig.getClientSecret());
                OpenamNet n = new OpenamNet();
                // postRequest is given the expected response class; any other class it returns,
                // ErrorResp included, skips the storage block below and is passed on unchanged.
                BaseResp baseResp = n.postRequest(UnifyApiConfig.ACCESS_TOKEN_URI, param, AccessTokenResp.class);
                // Tokens are saved here in the progress step, before the completion step calls
                // onSucc, so the handler can already read them through getAccessToken or logined.
                if (baseResp.getClass().equals(AccessTokenResp.class)) {
                    AccessTokenResp accessTokenResp = (AccessTokenResp) baseResp;
                    String accessToken = accessTokenResp.getAccessToken();
                    String refreshToken = accessTokenResp.getRefreshToken();
                    OpenamStorage.saveAccessToken(accessToken);
                    OpenamStorage.saveRefreshToken(refreshToken);
                    Log.d("OpenamAPI", "保存");
                }

                return baseResp;
            }
        }).onCompleted(new Async.Completed<UnifyApi, BaseResp>() {
            @Override
            public void doCompleted(UnifyApi unifyApi, BaseResp result) {
                asyncArrayList.remove(async);
                // Dispatch compares exact classes, so a subclass of AccessTokenResp or ErrorResp
                // reaches neither handler method, and one result can never trigger both.
                if (result.getClass().equals(ErrorResp.class)) {
                    respHandle.onError((ErrorResp) result);
                }
                if (result.getClass().equals(AccessTokenResp.class)) {
                    respHandle.onSucc((AccessTokenResp) result);

                }
            }
        }).run();
    }


    /**
     * 获取个人信息
     * @param c
     * @param param
     * @param respHandle
     */
    public  void getInfo(Context c, final GetInfoRequestParam param, final GetInfoRespHandle respHandle) {

        // Same task pattern as accessToken, but with raw Async.Progress types, so the progress
        // step receives and returns plain Object.
        final Async<UnifyApi> async = new Async<UnifyApi>(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object o) {
                // The access token is taken from storage at send time, not from the caller, so it
                // must have been saved by an earlier successful accessToken.
                param.setAccess_token(OpenamStorage.readAccssToken());
                OpenamNet n = new OpenamNet();
                BaseResp baseResp = n.getRequest(UnifyApiConfig.GET_INFO_URI, param, GetInfoResp.class);
                // On success all seven profile fields are overwritten together; these are the
                // values idcNum, mobileNum, realName, unifyUuid, idcVerify and faceVerify read.
                if (baseResp.getClass().equals(GetInfoResp.class)) {
                    GetInfoResp getInfoResp = (GetInfoResp) baseResp;
                    OpenamStorage.saveIdentCertNo(getInfoResp.getIdentCertNo());
                    OpenamStorage.saveUnifyUserId(getInfoResp.getUnifyUserId());
                    OpenamStorage.saveUserRealName(getInfoResp.getUserRealName());
                    OpenamStorage.saveRealManVerified(getInfoResp.getRealManVerified());
                    OpenamStorage.saveRealNameVerified(getInfoResp.getRealNameVerified());
                    OpenamStorage.saveMobile(getInfoResp.getMobile());
                    OpenamStorage.saveUniUserAcc(getInfoResp.getUnifyUserAcc());
                }

                return baseResp;
            }
        }).onCompleted(new Async.Completed<UnifyApi, BaseResp>() {
            @Override
            public void doCompleted(UnifyApi unifyApi, BaseResp result) {
                asyncArrayList.remove(async);
                // As in accessToken, only an exact ErrorResp or GetInfoResp reaches the handler.
                if (result.getClass().equals(ErrorResp.class)) {
                    respHandle.onError((ErrorResp) result);
                }
                if (result.getClass().equals(GetInfoResp.class)) {
                    respHandle.onSucc((GetInfoResp) result);

                }
            }
        }).run();
    }

    /**
     * 注册
     * @param context
     * @param registerRequestParam
     * @param regsterRespHandle
     */
    public void registerUnifyUser(Context context, final RegisterRequestParam registerRequestParam, final RegsterRespHandle regsterRespHandle) {

        final Async<UnifyApi> async = new Async<>(this);

        asyncArrayList.add(async);

        // CAU calls use the caumodel BaseResp and ErrorResp, a hierarchy separate from the OpenAM
        // BaseResp and ErrorResp imported above, hence the fully qualified names.
        async.onProgressing(new Async.Progress<UnifyApi, com.g4b.unifysdk.unify.caumodel.BaseResp>() {
            @Override
            public com.g4b.unifysdk.unify.caumodel.BaseResp doProgress(UnifyApi unifyApi) {
                CauNet c = new CauNet();
                // No local state is touched; the response is only handed on to the completion
                // step.
                return c.postRequest(UnifyApiConfig.REGISTRE_URI, registerRequestParam, RegsterResp.class);
            }
        }).onCompleted(new Async.Completed<UnifyApi, com.g4b.unifysdk.unify.caumodel.BaseResp>() {
            @Override
            public void doCompleted(UnifyApi unifyApi, com.g4b.unifysdk.unify.caumodel.BaseResp baseResp) {

                asyncArrayList.remove(async);
                // The class checks use the caumodel ErrorResp, so an OpenAM ErrorResp would match
                // neither branch here.
                if (baseResp.getClass().equals(com.g4b.unifysdk.unify.caumodel.ErrorResp.class)) {
                    regsterRespHandle.onError((com.g4b.unifysdk.unify.caumodel.ErrorResp) baseResp);
                    // Both outcomes are logged with their toString under the CauAPI tag after the
                    // handler has been called.
                    Log.i(TAG, "RegisterActivity : " + baseResp.toString());
                }
                if (baseResp.getClass().equals(RegsterResp.class)) {

                    regsterRespHandle.onSuccess((RegsterResp) baseResp);
                    Log.i(TAG, "RegisterActivity: " + baseResp.toString());
                }

            }
        }).run();

    }

    /**
     * 修改密码
     * @param context
     * @param param
     * @param respHandle
     */
    public void changePassword(Context context, final ChangePasswordRequestParam param, final ChangePasswordRespHandle respHandle) {

        final Async<UnifyApi> async = new Async<>(this);

        asyncArrayList.add(async);

        // Raw Async.Progress and Completed types: the result arrives as Object and is cast only
        // after its exact class has been checked.
        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object o) {
                CauNet c = new CauNet();
                // The caller's ChangePasswordRequestParam is posted as given; nothing is added
                // from the config or from storage.
                return c.postRequest(UnifyApiConfig.CHANGE_PASSWORD, param, ChangePasswordResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object o, Object result) {

                // The task is removed before the handler is called, so a handler that starts
                // another request sees this one already gone from the list.
                asyncArrayList.remove(async);
                if (result.getClass().equals(com.g4b.unifysdk.unify.caumodel.ErrorResp.class)) {
                    respHandle.onError((com.g4b.unifysdk.unify.caumodel.ErrorResp) result);
                    Log.d(TAG, result.toString());
                }
                if (result.getClass().equals(ChangePasswordResp.class)) {

                    respHandle.onSuccess((ChangePasswordResp) result);
                    Log.d(TAG, result.toString());
                }

            }
        }).run();

    }


    /**
     * 修改手机号(原手机号或证件认证)
     * @param context
     * @param param
     * @param respHandle
     */
    public void changeMobile(Context context, final ChangeMobileRequestParam param, final ChangeMobileRespHandle respHandle) {

        final Async<UnifyApi> async = new Async<>(this);

        asyncArrayList.add(async);

        async.onProgressing(new Async.Progress<UnifyApi, com.g4b.unifysdk.unify.caumodel.BaseResp>() {
            @Override
            public com.g4b.unifysdk.unify.caumodel.BaseResp doProgress(UnifyApi unifyApi) {
                CauNet c = new CauNet();
                // The caller's parameter decides whether the old mobile number or an identity
                // document backs the change; this method only posts it and passes on the reply.
                return c.postRequest(UnifyApiConfig.CHANGE_MOBILE, param, ChangeMobileResp.class);
            }
        }).onCompleted(new Async.Completed<UnifyApi, com.g4b.unifysdk.unify.caumodel.BaseResp>() {
            @Override
            public void doCompleted(UnifyApi unifyApi, com.g4b.unifysdk.unify.caumodel.BaseResp result) {
                asyncArrayList.remove(async);
                // Errors go to onError and successes to onSuccess, each logged under the CauAPI
                // tag.
                if (result.getClass().equals(com.g4b.unifysdk.unify.caumodel.ErrorResp.class)) {
                    respHandle.onError((com.g4b.unifysdk.unify.caumodel.ErrorResp) result);
                    Log.d(TAG, result.toString());
                }
                if (result.getClass().equals(ChangeMobileResp.class)) {

                    respHandle.onSuccess((ChangeMobileResp) result);
                    Log.d(TAG, result.toString());
                }
            }
        }).run();

    }

    /**
     * 获取人证渠道（token）
     * @param context
     * @param realManChannelRequestParam
     * @param realManChannelRespHandle
     */
    public void getRealManTokenChannel(Context context, final RealManChannelTokenRequestParam realManChannelRequestParam, final RealManChannelRespHandle realManChannelRespHandle) {

        // Unlike the five calls above, this task is not added to asyncArrayList before it runs,
        // though its completion callback still calls remove.
        final Async<UnifyApi> async = new Async<>(this);


        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object o) {
                CauNet c = new CauNet();
                // Token variant of getRealManChannel: same response type and handler, but a
                // different endpoint and request parameter type.
                return c.postRequest(UnifyApiConfig.REALMAN_CHANNEL_TOKEN, realManChannelRequestParam, RealManChannelResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object o, Object result) {
                asyncArrayList.remove(async);

                // Only an exact caumodel ErrorResp or RealManChannelResp reaches the handler.
                if (result.getClass().equals(com.g4b.unifysdk.unify.caumodel.ErrorResp.class)) {
                    realManChannelRespHandle.onError((com.g4b.unifysdk.unify.caumodel.ErrorResp) result);
                }
                if (result.getClass().equals(RealManChannelResp.class)) {
                    realManChannelRespHandle.onSuccess((RealManChannelResp) result);
                }
            }
        }).run();
    }


    /**
     * ocr 请求auth
     * @param context
     * @param ocrtAuthIdentityReuqestParam
     * @param ocrAuthIdentityRespHandle
     */
    public void ocrReuqestTokenAuthIdentity(Context context, final OcrtAuthIdentityTokenReuqestParam ocrtAuthIdentityReuqestParam, final OcrAuthIdentityRespHandle ocrAuthIdentityRespHandle) {

        // Token-based counterpart of ocrReuqestAuthIdentity; both post to the CAU and hand an
        // OcrAuthIdentityResp to the same handler type.
        final Async<UnifyApi> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object o) {
                CauNet c = new CauNet();
                return c.postRequest(UnifyApiConfig.AUTH_IDENTITY_TOKEN, ocrtAuthIdentityReuqestParam, OcrAuthIdentityResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object o, Object result) {
                asyncArrayList.remove(async);
                if (result.getClass().equals(com.g4b.unifysdk.unify.caumodel.ErrorResp.class)) {
                    ocrAuthIdentityRespHandle.onError((com.g4b.unifysdk.unify.caumodel.ErrorResp) result);
                    // Only failures are logged here, tagged with the non-token method's name; a
                    // success goes to the handler without a log line.
                    Log.i(TAG, "ocrReuqestAuthIdentity: " + result.toString());
                }

                if (result.getClass().equals(OcrAuthIdentityResp.class)) {
                    ocrAuthIdentityRespHandle.onSuccess((OcrAuthIdentityResp) result);
                }
            }
        }).run();

    }


    /**
     * FaceIdentityAndBody3 人像
     * @param context
     * @param faceIdentityRequestParam
     * @param faceIdentityRespHandle
     */
    public void faceIdentityAndBody3(Context context, final FaceIdentityRequestParam3 faceIdentityRequestParam, final FaceIdentityRespHandle2 faceIdentityRespHandle) {
        // Shares FaceIdentityResp2 and FaceIdentityRespHandle2 with faceIdentityAndBody2; only the
        // endpoint and the request parameter type differ.
        final Async<UnifyApi> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object o) {
                CauNet c = new CauNet();
                // Posts to the token-based face endpoint; nothing is read from or written to
                // OpenamStorage.
                return c.postRequest(UnifyApiConfig.FACE_IDENTIFICATION3, faceIdentityRequestParam, FaceIdentityResp2.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object o, Object result) {
                asyncArrayList.remove(async);
                if (result.getClass().equals(com.g4b.unifysdk.unify.caumodel.ErrorResp.class)) {
                    faceIdentityRespHandle.onError((com.g4b.unifysdk.unify.caumodel.ErrorResp) result);
                }
                if (result.getClass().equals(FaceIdentityResp2.class)) {
                    faceIdentityRespHandle.onSuccess((FaceIdentityResp2) result);
                }
            }
        }).run();
    }

    /**
     * 获取人证渠道
     * @param context
     * @param realManChannelRequestParam
     * @param realManChannelRespHandle
     */
    public void getRealManChannel(Context context, final RealManChannelRequestParam realManChannelRequestParam, final RealManChannelRespHandle realManChannelRespHandle) {

        // Terminal-id counterpart of getRealManTokenChannel, not added to asyncArrayList either.
        final Async<UnifyApi> async = new Async<>(this);


        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object o) {
                CauNet c = new CauNet();
                // Posts to the terminal-id channel endpoint with the caller's parameter unchanged.
                return c.postRequest(UnifyApiConfig.REALMAN_CHANNEL, realManChannelRequestParam, RealManChannelResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object o, Object result) {
                asyncArrayList.remove(async);

                if (result.getClass().equals(com.g4b.unifysdk.unify.caumodel.ErrorResp.class)) {
                    realManChannelRespHandle.onError((com.g4b.unifysdk.unify.caumodel.ErrorResp) result);
                }
                if (result.getClass().equals(RealManChannelResp.class)) {
                    realManChannelRespHandle.onSuccess((RealManChannelResp) result);
                }
            }
        }).run();
    }


    /**
     * ocr需要的Authidentity
     * @param context
     * @param ocrtAuthIdentityReuqestParam
     * @param ocrAuthIdentityRespHandle
     */
    public void ocrReuqestAuthIdentity(Context context, final OcrtAuthIdentityReuqestParam ocrtAuthIdentityReuqestParam, final OcrAuthIdentityRespHandle ocrAuthIdentityRespHandle) {

        // Terminal-id form of the identity request, posted to AUTH_IDENTITY rather than
        // AUTH_IDENTITY_TOKEN.
        final Async<UnifyApi> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object o) {
                CauNet c = new CauNet();
                return c.postRequest(UnifyApiConfig.AUTH_IDENTITY, ocrtAuthIdentityReuqestParam, OcrAuthIdentityResp.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object o, Object result) {
                asyncArrayList.remove(async);
                if (result.getClass().equals(com.g4b.unifysdk.unify.caumodel.ErrorResp.class)) {
                    ocrAuthIdentityRespHandle.onError((com.g4b.unifysdk.unify.caumodel.ErrorResp) result);
                    // Failures are logged under the CauAPI tag; successes only reach the handler.
                    Log.i(TAG, "ocrReuqestAuthIdentity: " + result.toString());
                }

                if (result.getClass().equals(OcrAuthIdentityResp.class)) {
                    ocrAuthIdentityRespHandle.onSuccess((OcrAuthIdentityResp) result);
                }
            }
        }).run();
    }


    /**
     * FaceIdentityAndBody2 人像
     * @param context
     * @param faceIdentityRequestParam
     * @param faceIdentityRespHandle
     */
    public void faceIdentityAndBody2(Context context, final FaceIdentityRequestParam2 faceIdentityRequestParam, final FaceIdentityRespHandle2 faceIdentityRespHandle) {
        // Terminal-id face request, posted to FACE_IDENTIFICATION2 with the same response handling
        // as faceIdentityAndBody3.
        final Async<UnifyApi> async = new Async<>(this);

        async.onProgressing(new Async.Progress() {
            @Override
            public Object doProgress(Object o) {
                CauNet c = new CauNet();
                return c.postRequest(UnifyApiConfig.FACE_IDENTIFICATION2, faceIdentityRequestParam, FaceIdentityResp2.class);
            }
        }).onCompleted(new Async.Completed() {
            @Override
            public void doCompleted(Object o, Object result) {
                asyncArrayList.remove(async);
                // An exact caumodel ErrorResp goes to onError and an exact FaceIdentityResp2 to
                // onSuccess; any other class is dropped.
                if (result.getClass().equals(com.g4b.unifysdk.unify.caumodel.ErrorResp.class)) {
                    faceIdentityRespHandle.onError((com.g4b.unifysdk.unify.caumodel.ErrorResp) result);
                }
                if (result.getClass().equals(FaceIdentityResp2.class)) {
                    faceIdentityRespHandle.onSuccess((FaceIdentityResp2) result);
                }
            }
        }).run();
    }


}
