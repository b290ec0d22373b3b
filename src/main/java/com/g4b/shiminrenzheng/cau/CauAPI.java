/*
 * Sends each account and certificate operation of a remote service as one asynchronous POST. Every
 * request method builds an Async task: its progress step calls CauNet.postRequest with a URL, the
 * request parameter and the expected response class, and its completion step routes the returned
 * BaseResp to the caller's handler. An ErrorResp goes to onError, the expected response class goes
 * to the success callback, and any other class reaches neither. URLs come from two places: the
 * shared CauConfig, whose strings are fixed once when that config is built, or readBaseApi()
 * joined with a path on every call. A base address saved later therefore reaches only the second
 * kind.
 */
package com.g4b.shiminrenzheng.cau;

import android.content.Context;
import android.util.Log;

import com.g4b.shiminrenzheng.cau.handle.ApplyCertHandle;
import com.g4b.shiminrenzheng.cau.handle.CertSuspendHandle;
import com.g4b.shiminrenzheng.cau.handle.ChangeMobileRespHandle;
import com.g4b.shiminrenzheng.cau.handle.ChangePasswordRespHandle;
import com.g4b.shiminrenzheng.cau.handle.ChangePinRespHandle;
import com.g4b.shiminrenzheng.cau.handle.DeleteCertRespHandle;
import com.g4b.shiminrenzheng.cau.handle.FaceIdentityRespHandle;
import com.g4b.shiminrenzheng.cau.handle.GetCertListRespHandle;
import com.g4b.shiminrenzheng.cau.handle.GetKvHandle;
import com.g4b.shiminrenzheng.cau.handle.OcrAuthIdentityRespHandle;
import com.g4b.shiminrenzheng.cau.handle.RealManAutoTestHandle;
import com.g4b.shiminrenzheng.cau.handle.RealManChannelRespHandle;
import com.g4b.shiminrenzheng.cau.handle.RegsterRespHandle;
import com.g4b.shiminrenzheng.cau.handle.SendMsmRespHandle;
import com.g4b.shiminrenzheng.cau.model.ApplyCertRequestParam;
import com.g4b.shiminrenzheng.cau.model.ApplyCertResp;
import com.g4b.shiminrenzheng.cau.model.BaseResp;
import com.g4b.shiminrenzheng.cau.model.CertSuspendParam;
import com.g4b.shiminrenzheng.cau.model.CertSuspendResp;
import com.g4b.shiminrenzheng.cau.model.ChangeMobileRequestParam;
import com.g4b.shiminrenzheng.cau.model.ChangeMobileResp;
import com.g4b.shiminrenzheng.cau.model.ChangePasswordRequestParam;
import com.g4b.shiminrenzheng.cau.model.ChangePasswordResp;
import com.g4b.shiminrenzheng.cau.model.ChangePinRequestParam;
import com.g4b.shiminrenzheng.cau.model.ChangePinResp;
import com.g4b.shiminrenzheng.cau.model.DeleteCertRequestParam;
import com.g4b.shiminrenzheng.cau.model.DeleteCertResp;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;
import com.g4b.shiminrenzheng.cau.model.FaceIdentityRequestParam;
import com.g4b.shiminrenzheng.cau.model.FaceIdentityResp;
import com.g4b.shiminrenzheng.cau.model.GetCertListRequestParam;
import com.g4b.shiminrenzheng.cau.model.GetCertListResp;
import com.g4b.shiminrenzheng.cau.model.GetKvParam;
import com.g4b.shiminrenzheng.cau.model.GetKvResp;
import com.g4b.shiminrenzheng.cau.model.OcrAuthIdentityResp;
import com.g4b.shiminrenzheng.cau.model.OcrtAuthIdentityReuqestParam;
import com.g4b.shiminrenzheng.cau.model.RealManAutoTestParam;
import com.g4b.shiminrenzheng.cau.model.RealManAutoTestResp;
import com.g4b.shiminrenzheng.cau.model.RealManChannelRequestParam;
import com.g4b.shiminrenzheng.cau.model.RealManChannelResp;
import com.g4b.shiminrenzheng.cau.model.RegisterRequestParam;
import com.g4b.shiminrenzheng.cau.model.RegsterResp;
import com.g4b.shiminrenzheng.cau.model.SendMsmRequestParam;
import com.g4b.shiminrenzheng.cau.model.SendMsmResp;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Async;

import java.util.ArrayList;

/**
 * Instances can also be built directly with any CauConfig; getInstant() returns the one built from
 * the stored base address.
 */
public class CauAPI {

    private static final String TAG = "CauAPI";
    /**
     * Static and public, so the Context passed to init is reachable from anywhere; it stays null
     * until init runs, and later init calls replace it.
     */
    public static Context applicationContext = null;
    /**
     * Supplies the endpoint URLs for most request methods. changePin, deleteCert, getCertList and
     * applyCert build theirs from readBaseApi() on each call instead.
     */
    private CauConfig cauConfig;
    /**
     * Tracks running tasks. sendMsm through changeMobile add their task before running it, and
     * every completion callback removes its own task, so an added task leaves the list once its
     * response has been handled.
     */
    private ArrayList<Async> asyncArrayList;

    /**
     * Takes the config as is; its URL strings were already computed while that config object was
     * being constructed.
     */
    public CauAPI(CauConfig cauConfig) {
        this.cauConfig = cauConfig;
        this.asyncArrayList = new ArrayList<Async>();
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the config and the
     * instance, only on the first call to getInstant(), and exactly once even when several threads
     * call it.
     */
    private static class CauAPIHolder {
        /**
         * An anonymous CauConfig whose getGetway() reads the stored base address. CauConfig's
         * field initializers call it during construction, so every URL constant captures the base
         * address stored at that moment.
         */
        static CauConfig cauConfig = new CauConfig() {
            @Override
            public String getGetway() {
                return CauAPI.readBaseApi();
            }
        };
        /**
         * Static initializers run in textual order, so cauConfig is already built when this
         * constructor receives it.
         */
        static final CauAPI INSTANCE = new CauAPI(cauConfig);
    }


    /**
     * Creates the shared instance on first call. Saving a new base address afterwards does not
     * rebuild its config URLs; only the per-call URLs see the change.
     */
    public static CauAPI getInstant() {
        return CauAPIHolder.INSTANCE;
    }

    /**
     * 初始化
     *
     * @param applicationContext
     */
    public static void init(Context applicationContext) {
        CauAPI.applicationContext = applicationContext;
    }

    /**
     * Persists the base address through OpenamStorage. readBaseApi() returns it from then on, so
     * the next changePin, deleteCert, getCertList or applyCert call uses it, while the shared
     * config keeps the address it read when it was built.
     */
    public void saveBaseApi(String url) {
        OpenamStorage.saveCauApi(url);
    }

    /**
     * Static so that the holder's config can call it before any CauAPI instance exists.
     */
    public static String readBaseApi() {
        // A null value and an empty string both select the fixed default; for example, after
        // saveBaseApi("") the default is returned. On the else branch storage is read again rather
        // than reusing this read.
        if (OpenamStorage.readCauApi() == null || "".equals(OpenamStorage.readCauApi())) {
            return "http://203.0.113.10:80";
        } else {
            return OpenamStorage.readCauApi();
        }
    }

    private CauAPI cauAPI;

    /**
     * 获取短信验证码
     *
     * @param context
     * @param sendMsmRequestParam
     * @param sendMsmRespHandle
     */
    public void sendMsm(Context context, final SendMsmRequestParam sendMsmRequestParam, final SendMsmRespHandle sendMsmRespHandle) {

        // A new task for every call; it is typed on CauAPI, matching the CauAPI argument both
        // callbacks receive.
        Async<CauAPI> async = new Async<CauAPI>(this);
        // Added before run() so the task is already in the list when its completion callback
        // removes it.
        asyncArrayList.add(async);
        // Both callbacks are attached through the chain before run() at its end starts the
        // request.
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                // The response class passed here is the one matched in the completion step; an
                // ErrorResp result takes the error path instead.
                return new CauNet().postRequest(cauConfig.SEND_MSM_URI, sendMsmRequestParam, SendMsmResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                // Removed before any handler is called, so the task leaves the list even if a
                // handler throws.
                asyncArrayList.remove(async);

                // Dispatch uses exact class equality, so a subclass of ErrorResp or SendMsmResp
                // would match no branch and no handler would run. result must be non-null, since
                // getClass() is called on it.
                if (result.getClass().equals(ErrorResp.class)) {
                    sendMsmRespHandle.onError((ErrorResp) result);
                } else {
                    if (result.getClass().equals(SendMsmResp.class)) {
                        SendMsmResp sendMsmResp = (SendMsmResp) result;
                        String resultCode = sendMsmResp.getResultCode();
                        // Only the result code "1" counts as success, and the code must be
                        // non-null because equals is called on it.
                        if (resultCode.equals("1")) {
                            sendMsmRespHandle.onSucc(sendMsmResp);
                        } else {
                            // Any other code is turned into an ErrorResp, so the handler gets a
                            // refusal from the server through the same onError call as an
                            // ErrorResp from CauNet. Example: code "2" with msg "m" reaches
                            // onError as code "2", msg "m", error_msg "0".
                            ErrorResp errorResp = new ErrorResp();
                            errorResp.setResultCode(resultCode);
                            errorResp.setMsg(sendMsmResp.getMsg());
                            errorResp.setError_msg("0");
                            sendMsmRespHandle.onError(errorResp);
                        }
                    }
                }

            }
        }).run();

    }

    /**
     * 注册统一用户
     *
     * @param context
     * @param registerRequestParam
     * @param regsterRespHandle
     */
    public void registerUnifyUser(Context context, final RegisterRequestParam registerRequestParam, final RegsterRespHandle regsterRespHandle) {


        // Same task pattern as sendMsm, using the config's REGISTRE_URI.
        Async<CauAPI> async = new Async<CauAPI>(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {


            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                return new CauNet().postRequest(cauConfig.REGISTRE_URI, registerRequestParam, RegsterResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                asyncArrayList.remove(async);
                // The two checks are not joined with else, but one class cannot equal both, so at
                // most one handler runs, and the response is logged in either case.
                if (result.getClass().equals(ErrorResp.class)) {
                    regsterRespHandle.onError((ErrorResp) result);
                    Log.i(TAG, "RegisterActivity: " + result.toString());
                }
                // Unlike sendMsm, success is decided only by the response class: any RegsterResp
                // goes to onSuccess whatever its result code.
                if (result.getClass().equals(RegsterResp.class)) {
                    regsterRespHandle.onSuccess((RegsterResp) result);
                    Log.i(TAG, "RegisterActivity: " + result.toString());
                }
            }

        }).run();
    }

    /**
     * 修改证书PIN码
     *
     * @param context
     * @param changePinRequestParam
     * @param changePinRespHandle
     */
    public void changePin(Context context, final ChangePinRequestParam changePinRequestParam, final ChangePinRespHandle changePinRespHandle) {

        Async<CauAPI> async = new Async<CauAPI>(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                // The URL is built on every call from readBaseApi(), so a base address saved with
                // saveBaseApi after startup applies here, unlike the CauConfig constants.
                return new CauNet().postRequest(readBaseApi() + "/cau/rest/mobileapp/cert/mc_updatecertpin", changePinRequestParam, ChangePinResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                asyncArrayList.remove(async);

                // Exact-class dispatch as in registerUnifyUser; a response of any other class is
                // dropped without a callback or log.
                if (result.getClass().equals(ErrorResp.class)) {
                    changePinRespHandle.onError((ErrorResp) result);
                    Log.d(TAG, result.toString());
                }

                if (result.getClass().equals(ChangePinResp.class)) {
                    changePinRespHandle.onSuccess((ChangePinResp) result);
                    Log.d(TAG, result.toString());
                }
            }

        }).run();


    }

    /**
     * 注销电子证书
     *
     * @param context
     * @param deleteCertRequestParam
     * @param deleteCertRespHandle
     */
    public void deleteCert(Context context, final DeleteCertRequestParam deleteCertRequestParam, final DeleteCertRespHandle deleteCertRespHandle) {


        Async<CauAPI> async = new Async<CauAPI>(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                // Per-call URL as in changePin, so the currently stored base address is used.
                return new CauNet().postRequest(readBaseApi() + "/cau/rest/mobileapp/cert/mc_cancelcerts", deleteCertRequestParam, DeleteCertResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                asyncArrayList.remove(async);

                if (result.getClass().equals(ErrorResp.class)) {
                    deleteCertRespHandle.onError((ErrorResp) result);
                    Log.d(TAG, result.toString());
                }

                // The DeleteCertResp is passed on as returned; no result code is checked here,
                // unlike sendMsm.
                if (result.getClass().equals(DeleteCertResp.class)) {
                    deleteCertRespHandle.onSuccess((DeleteCertResp) result);
                    Log.d(TAG, result.toString());
                }
            }

        }).run();

    }

    /**
     * 获取证书列表
     *
     * @param context
     * @param getCertListRequestParam
     * @param getCertListRespHandle
     */
    public void getCertList(Context context, final GetCertListRequestParam getCertListRequestParam, final GetCertListRespHandle getCertListRespHandle) {


        Async<CauAPI> async = new Async<CauAPI>(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                // Per-call URL again. The handler receives the GetCertListResp unchanged, with no
                // result-code check.
                return new CauNet().postRequest(readBaseApi() + "/cau/rest/mobileapp/cert/mc_getcertinfolist", getCertListRequestParam, GetCertListResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                asyncArrayList.remove(async);

                if (result.getClass().equals(ErrorResp.class)) {
                    getCertListRespHandle.onError((ErrorResp) result);
                    Log.d(TAG, result.toString());
                }

                if (result.getClass().equals(GetCertListResp.class)) {
                    getCertListRespHandle.onSuccess((GetCertListResp) result);
                    Log.d(TAG, result.toString());
                }
            }

        }).run();

    }


    /**
     * Same flow as registerUnifyUser, posting to CHANGE_PASSWORD, which was fixed when the shared
     * config was built.
     */
    public void changePassword(Context context, final ChangePasswordRequestParam changePasswordRequestParam, final ChangePasswordRespHandle changePasswordRespHandle) {


        Async<CauAPI> async = new Async<CauAPI>(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                return new CauNet().postRequest(cauConfig.CHANGE_PASSWORD, changePasswordRequestParam, ChangePasswordResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                // Removal and the exact-class dispatch follow the same order as the methods above.
                asyncArrayList.remove(async);
                if (result.getClass().equals(ErrorResp.class)) {
                    changePasswordRespHandle.onError((ErrorResp) result);
                    Log.d(TAG, result.toString());
                }

                if (result.getClass().equals(ChangePasswordResp.class)) {
                    changePasswordRespHandle.onSuccess((ChangePasswordResp) result);
                    Log.d(TAG, result.toString());
                }
            }

        }).run();

    }


    /**
     * Identical flow using CHANGE_MOBILE and ChangeMobileResp; a response of any other class
     * produces no callback.
     */
    public void changeMobile(Context context, final ChangeMobileRequestParam changeMobileRequestParam, final ChangeMobileRespHandle changeMobileRespHandle) {


        Async<CauAPI> async = new Async<CauAPI>(this);
        asyncArrayList.add(async);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                return new CauNet().postRequest(cauConfig.CHANGE_MOBILE, changeMobileRequestParam, ChangeMobileResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                // This is the last method whose task was added to asyncArrayList, so this removal
                // actually shrinks the list.
                asyncArrayList.remove(async);

                if (result.getClass().equals(ErrorResp.class)) {
                    changeMobileRespHandle.onError((ErrorResp) result);
                    Log.d(TAG, result.toString());
                }

                if (result.getClass().equals(ChangeMobileResp.class)) {
                    changeMobileRespHandle.onSuccess((ChangeMobileResp) result);
                    Log.d(TAG, result.toString());
                }
            }

        }).run();

    }


    /**
     * ocr识别实名身份
     *
     * @param context
     * @param ocrtAuthIdentityReuqestParam
     * @param ocrAuthIdentityRespHandle
     */
    public void ocrReuqestAuthIdentity(Context context, final OcrtAuthIdentityReuqestParam ocrtAuthIdentityReuqestParam, final OcrAuthIdentityRespHandle ocrAuthIdentityRespHandle) {
        // From here on, tasks are not added to asyncArrayList before running. The remove in the
        // completion callback then finds nothing and leaves the list unchanged.
        Async<CauAPI> async = new Async<CauAPI>(this);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                return new CauNet().postRequest(cauConfig.AUTH_IDENTITY, ocrtAuthIdentityReuqestParam, OcrAuthIdentityResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                asyncArrayList.remove(async);
                if (result.getClass().equals(ErrorResp.class)) {
                    ocrAuthIdentityRespHandle.onError((ErrorResp) result);
                    Log.i(TAG, "ocrReuqestAuthIdentity: " + result.toString());
                }


                // Without braces only the onSuccess call depends on the check; the success case is
                // not logged, but the error case is.
                if (result.getClass().equals(OcrAuthIdentityResp.class))
                    ocrAuthIdentityRespHandle.onSuccess((OcrAuthIdentityResp) result);
            }

        }).run();
    }

    /**
     * 实名开户
     *
     * @param context
     * @param faceIdentityRequestParam
     * @param faceIdentityRespHandle
     */
    public void faceIdentityAndBody(Context context, final FaceIdentityRequestParam faceIdentityRequestParam, final FaceIdentityRespHandle faceIdentityRespHandle) {

        // Same dispatch as ocrReuqestAuthIdentity, with FaceIdentityResp as the success class;
        // neither path is logged.
        Async<CauAPI> async = new Async<CauAPI>(this);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                return new CauNet().postRequest(cauConfig.FACE_IDENTIFICATION, faceIdentityRequestParam, FaceIdentityResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                asyncArrayList.remove(async);
                if (result.getClass().equals(ErrorResp.class)) {
                    faceIdentityRespHandle.onError((ErrorResp) result);
                }

                if (result.getClass().equals(FaceIdentityResp.class))
                    faceIdentityRespHandle.onSuccess((FaceIdentityResp) result);
            }
        }).run();
    }

    /**
     * 获取人工渠道
     *
     * @param context
     * @param realManChannelRequestParam
     * @param realManChannelRespHandle
     */
    public void getRealManChannel(Context context, final RealManChannelRequestParam realManChannelRequestParam, final RealManChannelRespHandle realManChannelRespHandle) {
        // Posts to REALMAN_CHANNEL; result handling mirrors faceIdentityAndBody.
        Async<CauAPI> async = new Async<CauAPI>(this);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                return new CauNet().postRequest(cauConfig.REALMAN_CHANNEL, realManChannelRequestParam, RealManChannelResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                asyncArrayList.remove(async);
                if (result.getClass().equals(ErrorResp.class)) {
                    realManChannelRespHandle.onError((ErrorResp) result);
                }

                if (result.getClass().equals(RealManChannelResp.class))
                    realManChannelRespHandle.onSuccess((RealManChannelResp) result);
            }
        }).run();
    }


    /**
     * 申请证书
     *
     * @param context
     * @param applyCertRequestParam
     * @param applyCertHandle
     */
    public void applyCert(Context context, final ApplyCertRequestParam applyCertRequestParam, final ApplyCertHandle applyCertHandle) {
        Async<CauAPI> async = new Async<CauAPI>(this);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                // The URL is built from readBaseApi() at request time, as in changePin, deleteCert
                // and getCertList.
                return new CauNet().postRequest(readBaseApi() + "/cau/rest/mobileapp/cert/mc_applycerts", applyCertRequestParam, ApplyCertResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                asyncArrayList.remove(async);
                if (result.getClass().equals(ErrorResp.class)) {
                    applyCertHandle.onError((ErrorResp) result);
                }
                if (result.getClass().equals(ApplyCertResp.class)) {
                    applyCertHandle.onSuccess((ApplyCertResp) result);
                }
            }
        }).run();
    }


    /**
     * 读取配置
     *
     * @param context
     * @param getKvParam
     * @param getKvHandle
     */
    public void getKv(Context context, final GetKvParam getKvParam, final GetKvHandle getKvHandle) {
        // Success is reported through onSucc, the name GetKvHandle uses, rather than onSuccess.
        Async<CauAPI> async = new Async<CauAPI>(this);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                return new CauNet().postRequest(cauConfig.GET_KV, getKvParam, GetKvResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                asyncArrayList.remove(async);
                if (result.getClass().equals(ErrorResp.class)) {
                    getKvHandle.onError((ErrorResp) result);
                }

                if (result.getClass().equals(GetKvResp.class)) {
                    getKvHandle.onSucc((GetKvResp) result);
                }
            }
        }).run();
    }

    /**
     * Posts certSuspendParam to the config's CERT_SUSPENG URL and reports through onSucc or
     * onError, chosen by exact response class.
     */
    public void certSuspeng(Context appCtx, final CertSuspendParam certSuspendParam, final CertSuspendHandle certSuspendHandle){
        Async<CauAPI> async = new Async<CauAPI>(this);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                return new CauNet().postRequest(cauConfig.CERT_SUSPENG, certSuspendParam, CertSuspendResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                asyncArrayList.remove(async);
                if (result.getClass().equals(ErrorResp.class)) {
                    certSuspendHandle.onError((ErrorResp) result);
                }

                if (result.getClass().equals(CertSuspendResp.class)) {
                    certSuspendHandle.onSucc((CertSuspendResp) result);
                }
            }
        }).run();
    }


    /**
     * Same pattern with REALMAN_AUTOTEST and RealManAutoTestResp. As in every method here, a null
     * result would throw at getClass() before any handler runs.
     */
    public void realManAutoTest(Context context, final RealManAutoTestParam realManAutoTestParam, final RealManAutoTestHandle realManAutoTestHandle){
        Async<CauAPI> async = new Async<CauAPI>(this);
        async.onProgressing(new Async.Progress<CauAPI, BaseResp>() {
            @Override
            public BaseResp doProgress(CauAPI weakSelf) {
                return new CauNet().postRequest(cauConfig.REALMAN_AUTOTEST, realManAutoTestParam, RealManAutoTestResp.class);
            }
        }).onCompleted(new Async.Completed<CauAPI, BaseResp>() {
            @Override
            public void doCompleted(CauAPI weakSelf, BaseResp result) {
                asyncArrayList.remove(async);
                if (result.getClass().equals(ErrorResp.class)) {
                    realManAutoTestHandle.onError((ErrorResp) result);
                }
                if (result.getClass().equals(RealManAutoTestResp.class)) {
                    realManAutoTestHandle.onSucc((RealManAutoTestResp) result);
                }
            }
        }).run();
    }

}
