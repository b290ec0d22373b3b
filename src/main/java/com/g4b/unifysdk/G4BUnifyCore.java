/*
 * Provides a static entry point for account, identity-verification and certificate-signing flows.
 * Most calls either start a screen activity and wire the caller's callback into a static `handle`
 * field on that activity, or store the callback in a shared map under a generated request code
 * that travels to the activity as the "requestCode" intent extra. The user-info calls ask
 * `UnifyApi` for the profile and flatten the response into a string map with a derived
 * `user_level`. `init` must run first, because `register`, the real-man flows and several toasts
 * use the static `mContext` it stores.
 */
package com.g4b.unifysdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.g4b.unifysdk.activity.ChangeMobile;
import com.g4b.unifysdk.activity.ChangePasswordActivity;
import com.g4b.unifysdk.activity.ForgetPasswordActivity;
import com.g4b.unifysdk.activity.LoginActivity;
import com.g4b.unifysdk.activity.PersonalAcitvity;
import com.g4b.unifysdk.activity.RealManActivity;
import com.g4b.unifysdk.activity.RealManTokenActivity;
import com.g4b.shiminrenzheng.activity.RegisterActivity;
import com.g4b.unifysdk.activity.realNameTokenVerifyUtil;
import com.g4b.unifysdk.activity.realNameVerifyUtil;
import com.g4b.unifysdk.model.Error;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.unifysdk.unify.UnifyApi;
import com.g4b.unifysdk.unify.cauhandle.RealNameVerifyUtilHandle;
import com.g4b.unifysdk.unify.handle.ChangeMobileHandle;
import com.g4b.unifysdk.unify.handle.ChangePasswordHandle;
import com.g4b.unifysdk.unify.handle.GetInfoHandle;
import com.g4b.unifysdk.unify.handle.RealManVerifyHandle;
import com.g4b.unifysdk.unify.handle.RealNameVerifyHandle;
import com.g4b.unifysdk.unify.handle.RegisterHandler;
import com.g4b.unifysdk.unify.openamhandle.GetInfoRespHandle;
import com.g4b.unifysdk.unify.openamhandle.LoginHandle;
import com.g4b.unifysdk.unify.openammodel.ErrorResp;
import com.g4b.unifysdk.unify.openammodel.GetInfoRequestParam;
import com.g4b.unifysdk.unify.openammodel.GetInfoResp;
import com.g4b.unifysdk.utils.InitUtility;
import com.g4b.shiminrenzheng.util.Base64;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.utils.UnifyJSBridage;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * All members are static, so the context, the callback map and the request-code counter are shared
 * by every caller in the process.
 */
public class G4BUnifyCore {

    /**
     * Set only by `init`; until then every method that starts an activity or shows a toast through
     * it receives null.
     */
    public static Context mContext;
    /**
     * Maps a request code to the callback passed to `register` or a real-man verification method.
     * Values are stored as `Object`, so the reader of `getHandle` must cast to the handler type it
     * expects. Entries stay until `removeHandleFormHashMap` is called with that code.
     */
    private static HashMap<String, Object> handleHashMap = new HashMap<>();
    /**
     * Counter behind `getRequestCode`; it only grows, so each code it yields is distinct for the
     * life of the process.
     */
    private static int requestCodeSeed = 0;
    public static WebView webView;

    /**
     * Stores the context for later activity launches and toasts, and initialises `UnifyApi` and
     * `Sp` with the same context.
     */
    public static void init(Context context) {
        mContext = context;
        UnifyApi.init(context);
        Sp.init(context);
    }
    /**
     * The context argument is not used; only the terminal id and key reach the new `InitUtility`
     * instance.
     */
    public static void G4BPKI_init(Context context, String testterminalId, String testterminalKey) {
        new InitUtility(testterminalId,testterminalKey);
    }
    /**
     * Launches the login screen and then replaces `LoginActivity.handle` with a wrapper that
     * forwards `Error` and `Success` unchanged to the caller's handle. Because the field is
     * static, a second call before the first login finishes overwrites the earlier callback.
     */
    public static void login(Context context, final LoginHandle handle) {

        Intent in = new Intent(context, LoginActivity.class);
        context.startActivity(in);

        LoginActivity.handle = new LoginHandle() {
            @Override
            public void Error(Error error) {
                handle.Error(error);
            }
            @Override
            public void Success(HashMap userInfo) {
                handle.Success(userInfo);
            }
        };
    }
    /**
     * The handler is stored before the activity starts, so the code placed in the intent already
     * resolves through `getHandle`. `FLAG_ACTIVITY_NEW_TASK` is needed because `mContext` may not
     * be an activity. "isBind" is always false on this path.
     */
    public static void register(RegisterHandler handler) {

        String requestCode = getRequestCode();
        handleHashMap.put(requestCode, handler);

        Intent intentregist = new Intent(mContext, RegisterActivity.class);
        intentregist.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentregist.putExtra("requestCode", requestCode);
        intentregist.putExtra("isBind", false);
        mContext.startActivity(intentregist);

    }
    /**
     * Pre-increments and then converts to a string, so the first call returns "1", the second "2",
     * and so on.
     */
    private static String getRequestCode() {
        ++requestCodeSeed;
        return "" + requestCodeSeed;
    }


    /**
     * Returns null for a code that was never stored or has already been removed.
     */
    public static Object getHandle(String requestCode) {
        return handleHashMap.get(requestCode);
    }

    public static void removeHandleFormHashMap(String requestCode) {
        handleHashMap.remove(requestCode);
    }

    /**
     * Opens `ChangePasswordActivity` with no login check, then installs a forwarding wrapper in
     * that activity's static `handle`.
     */
    public static void ForgetPassword(Context context, final ChangePasswordHandle handle) {

        Intent in = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(in);

        ChangePasswordActivity.handle = new ChangePasswordHandle() {
            @Override
            public void Error(Error error) {
                handle.Error(error);
            }

            @Override
            public void Success(String msg) {
                handle.Success(msg);
            }
        };
    }
    /**
     * Requires `UnifyApi.logined()`; when it is false, a toast is shown, no screen opens and the
     * handle is never called. Otherwise `ForgetPasswordActivity` is opened and its static `handle`
     * forwards to the caller.
     */
    public static void changePassword(Context context, final ChangePasswordHandle handle){
        if(!UnifyApi.logined()){
            Toast.makeText(mContext, "请先登录！", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent in = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(in);

        ForgetPasswordActivity.handle = new ChangePasswordHandle() {
            @Override
            public void Error(Error error) {
                handle.Error(error);
            }

            @Override
            public void Success(String msg) {
                handle.Success(msg);
            }
        };

    }
    /**
     * Interactive profile fetch. When not authenticated, it shows a toast, runs the login flow
     * and, after a successful login, calls itself again, so the caller's handle receives the
     * result of that second attempt. A login error is only logged and toasted; the caller's handle
     * is not called.
     */
    public static void getUserInfo(final Context context, final GetInfoHandle handle){
        if(!UnifyApi.authed()) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
            login(context, new LoginHandle() {
                @Override
                public void Error(Error error) {
                    Log.d("MainActivity", "error:" + error);
                    Toast.makeText(context, error.getDescription(), Toast.LENGTH_SHORT).show();
                }
                @Override
                public void Success(HashMap userInfo) {

                    G4BUnifyCore.getUserInfo(context, new GetInfoHandle() {
                        @Override
                        public void Error(ErrorResp errorResp) {
                            Toast.makeText(context, "获取用户信息失败,请返回主界面", Toast.LENGTH_SHORT).show();
                            handle.Error(errorResp);
                        }

                        @Override
                        public void Success(HashMap msg) {
                            Toast.makeText(context, "获取用户信息成功", Toast.LENGTH_SHORT).show();
                            handle.Success(msg);
                        }
                    });
                }
            });
        }else{
            // A default-constructed request parameter is passed; no fields are set on it here.
            GetInfoRequestParam getInfoRequestParam = new GetInfoRequestParam();
            UnifyApi.getInstance().getInfo(context, getInfoRequestParam, new GetInfoRespHandle() {
                @Override
                public void onSucc(GetInfoResp getInfoResp) {
                    // The personal screen is started before the result map is built, so it opens
                    // on every successful fetch, whatever the user type.
                    Intent intentpa = new Intent(context, PersonalAcitvity.class);
                    ActivityUtils.startActivity(intentpa);

                    Log.d("MainActivity", "获取用户信息成功");
                    HashMap<String, String> userInfo = new HashMap<>();
                    // User type "1" yields uid, certificate data, mobile, state and a level. Any
                    // other type yields only certificate data, a name and the transactor mobile.
                    if (getInfoResp.getUserType().equals("1")) {
                        userInfo.put("uid", getInfoResp.getUnifyUserId());
                        userInfo.put("ident_cert_no", getInfoResp.getIdentCertNo());
                        userInfo.put("user_real_name", getInfoResp.getUserRealName());
                        userInfo.put("mobile", getInfoResp.getMobile());
                        userInfo.put("ident_cert_type", getInfoResp.getIdentCertType());
                        String realNameVerified = getInfoResp.getRealNameVerified();
                        String realManVerified = getInfoResp.getRealManVerified();
                        // Level mapping: real-name "1" with real-man "1" gives "2"; real-name "1"
                        // alone gives "1"; any other real-name value gives "3". For example,
                        // real-name "1" and real-man "0" give "1".
                        if (realNameVerified.equals("1")) {
                            if (realManVerified.equals("1")) {
                                userInfo.put("user_level", "2");
                            } else {
                                userInfo.put("user_level", "1");
                            }
                        } else {
                            userInfo.put("user_level", "3");
                        }
                        userInfo.put("user_state", getInfoResp.getUserStatus());
                    } else {
                        userInfo.put("ident_cert_no", getInfoResp.getIdentCertNo());
                        userInfo.put("user_real_name", getInfoResp.getUserRealName());
                        userInfo.put("ident_cert_type", getInfoResp.getIdentCertType());
                        // Same key as three lines above, so for non-type-"1" users the transactor
                        // name replaces the real name in the map.
                        userInfo.put("user_real_name", getInfoResp.getTransactorName());
                        userInfo.put("mobile", getInfoResp.getTranMobile());
                    }

                    handle.Success(userInfo);

                }

                @Override
                public void onError(ErrorResp errorResp) {
                    Log.d("MainActivity", "获取用户信息失败");
                    handle.Error(errorResp);
                    Toast.makeText(context, "获取用户信息失败,请重新登录", Toast.LENGTH_SHORT).show();

                    G4BUnifyCore.login(context, new LoginHandle() {
                        @Override
                        public void Error(Error error) {
                            Log.d("MainActivity", "error:" + error);
                            Toast.makeText(context, error.getDescription(), Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void Success(HashMap userInfo) {

                            G4BUnifyCore.getUserInfo(context, new GetInfoHandle() {
                                @Override
                                public void Error(ErrorResp errorResp) {
                                    Toast.makeText(context, "获取用户信息失败,请返回主界面", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void Success(HashMap msg) {
                                    Toast.makeText(context, "获取用户信息成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
            });
        }
    }
    /**
     * Non-interactive variant of `getUserInfo`. When not authenticated, it reports an `ErrorResp`
     * synchronously and starts no login or screen. Otherwise it builds the same map with the same
     * `user_level` rules and hands every response straight to the caller.
     */
    public static void getInfo( Context context, GetInfoHandle handle )
    {
        if( !UnifyApi.authed() )
        {
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("请先登录");
            handle.Error(errorResp);
            return;
        }
        else {
            GetInfoRequestParam getInfoRequestParam = new GetInfoRequestParam();

            UnifyApi.getInstance().getInfo(context, getInfoRequestParam, new GetInfoRespHandle() {
                @Override
                public void onSucc(GetInfoResp getInfoResp) {
                    Log.d("MainActivity", "获取用户信息成功");
                    HashMap<String, String> userInfo = new HashMap<>();
                    if(getInfoResp.getUserType().equals("1")){
                        userInfo.put("uid", getInfoResp.getUnifyUserId());
                        userInfo.put("ident_cert_no", getInfoResp.getIdentCertNo());
                        userInfo.put("user_real_name", getInfoResp.getUserRealName());
                        userInfo.put("mobile", getInfoResp.getMobile());
                        userInfo.put("ident_cert_type", getInfoResp.getIdentCertType());
                        String realNameVerified = getInfoResp.getRealNameVerified();
                        String realManVerified = getInfoResp.getRealManVerified();
                        if (realNameVerified.equals("1")) {
                            if (realManVerified.equals("1")) {
                                userInfo.put("user_level", "2");
                            } else {
                                userInfo.put("user_level", "1");
                            }
                        } else {
                            userInfo.put("user_level", "3");
                        }
                        userInfo.put("user_state", getInfoResp.getUserStatus());
                    }else{
                        userInfo.put("ident_cert_no", getInfoResp.getIdentCertNo());
                        userInfo.put("user_real_name", getInfoResp.getUserRealName());
                        userInfo.put("ident_cert_type", getInfoResp.getIdentCertType());
                        userInfo.put("user_real_name", getInfoResp.getTransactorName());
                        userInfo.put("mobile", getInfoResp.getTranMobile());
                    }

                    handle.Success(userInfo);

                }

                @Override
                public void onError(ErrorResp errorResp) {
                    Log.d("MainActivity", "获取用户信息失败");
                    handle.Error(errorResp);
                }
            });
        }
    }

    /**
     * Uses the same `logined()` gate and static-handle wiring as `changePassword`, with
     * `ChangeMobile` as the screen.
     */
    public static void changeMobile(Context context, final ChangeMobileHandle handle){
        if(!UnifyApi.logined()){
            Toast.makeText(mContext, "请先登录！", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent in = new Intent(context, ChangeMobile.class);
        context.startActivity(in);

        ChangeMobile.handle = new ChangeMobileHandle() {
            @Override
            public void Error(Error error) {
                handle.Error(error);
            }

            @Override
            public void Success(String msg) {
                handle.Success(msg);
            }
        };
    }
    /**
     * Adapts `RealNameVerifyUtilHandle` to the caller's `RealNameVerifyHandle` and passes both
     * message strings through unchanged. This variant uses `realNameTokenVerifyUtil`.
     */
    public static void realNameVerify(Context context, String name, String idcNum, final RealNameVerifyHandle handle){
        new realNameTokenVerifyUtil().realNameVerify(context, name, idcNum, new RealNameVerifyUtilHandle() {
            @Override
            public void Error(String msg) {
                handle.Error(msg);
            }

            @Override
            public void Success(String msg) {
                handle.Success(msg);
            }
        });
    }

    /**
     * Registers the handle under a new request code and starts `RealManTokenActivity`. Unlike the
     * `G4BUnify_`/`G4BUntify_` variants, it sends no name or id-number extras.
     */
    public static void realManVerify(final RealManVerifyHandle handle){

        String requestCode = getRequestCode();
        handleHashMap.put(requestCode, handle);
        Intent intentface = new Intent(mContext, RealManTokenActivity.class);
        intentface.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentface.putExtra("requestCode", requestCode);
        mContext.startActivity(intentface);

    }

    //身份证二次核验------------------------------------------------------------------------------
    public static void G4BUnify_realNameVerify(Context context, String name, String idcNum, final RealNameVerifyHandle handle){
        // Same adapter as `realNameVerify`, but the verification is done by `realNameVerifyUtil`
        // rather than `realNameTokenVerifyUtil`.
        new realNameVerifyUtil().realNameVerify(context, name, idcNum, new RealNameVerifyUtilHandle() {
            @Override
            public void Error(String msg) {
                handle.Error(msg);
            }

            @Override
            public void Success(String msg) {
                handle.Success(msg);
            }
        });
    }
    /**
     * Stores the handle under a new request code and starts `RealManActivity` with the name and id
     * number as "idCardName" and "idCardNumber" extras.
     */
    public static void G4BUnify_realManVerify(String name, String idcNum, final RealManVerifyHandle handle){
        String requestCode = getRequestCode();
        handleHashMap.put(requestCode, handle);
        Intent intentface = new Intent(mContext, RealManActivity.class);
        intentface.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentface.putExtra("requestCode", requestCode);
        intentface.putExtra("idCardName",name);
        intentface.putExtra("idCardNumber",idcNum);
        mContext.startActivity(intentface);
    }


    /**
     * Body is identical to `G4BUnify_realManVerify`; both names start the same activity with the
     * same extras.
     */
    public static void G4BUntify_realManVerify(String name, String idcNum, final RealManVerifyHandle handle){
        String requestCode = getRequestCode();
        handleHashMap.put(requestCode, handle);
        Intent intentface = new Intent(mContext, RealManActivity.class);
        intentface.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentface.putExtra("requestCode", requestCode);
        intentface.putExtra("idCardName",name);
        intentface.putExtra("idCardNumber",idcNum);
        mContext.startActivity(intentface);
    }
    /**
     * Extends the three-argument form with "enName", "term" and "identityType" extras. Null values
     * are placed in the intent as-is.
     */
    public static void G4BUntify_realManVerify(String name, String idcNum, final RealManVerifyHandle handle,String enName,String term,String identityType){
        String requestCode = getRequestCode();
        handleHashMap.put(requestCode, handle);
        Intent intentface = new Intent(mContext, RealManActivity.class);
        intentface.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentface.putExtra("requestCode", requestCode);
        intentface.putExtra("idCardName",name);
        intentface.putExtra("idCardNumber",idcNum);
        intentface.putExtra("enName",enName);
        intentface.putExtra("term",term);
        intentface.putExtra("identityType",identityType);
        mContext.startActivity(intentface);
    }
    //------------------------------------------------------------------------------
    public static void registerCertEnv(Context context, WebView webView, String idCardNumber, String userName){
        webView.addJavascriptInterface(new UnifyJSBridage(context, webView, idCardNumber, userName), "ids3rdSDKCore");
        // The id number and user name are converted to UTF-8 bytes, Base64-encoded, and then
        // percent-escaped with `Uri.encode`, so characters such as '+', '/' and '=' survive as
        // query values. The static `webView` field is not used here; only the argument is.
        webView.loadUrl(G4BUnifyConfig.getCauBaseApi() + "/certbao/SingleSign/usbSign.do?envelopId=86771509&token=YOUR_TOKEN&signType=C&idCard="
                + Uri.encode(Base64.encode(idCardNumber.getBytes(StandardCharsets.UTF_8)))
                + "&userName=" + Uri.encode(Base64.encode(userName.getBytes(StandardCharsets.UTF_8))));

    }

    /**
     * When authenticated, clears the stored profile fields by saving empty strings and the access
     * and refresh tokens by saving null, then shows a confirmation toast. When not authenticated,
     * nothing is cleared and only a notice toast is shown.
     */
    public static void Logout(){
        if(UnifyApi.authed()){
            OpenamStorage.saveIdentCertNo("");
            OpenamStorage.saveUnifyUserId("");
            OpenamStorage.saveUserRealName("");
            OpenamStorage.saveRealManVerified("");
            OpenamStorage.saveRealNameVerified("");
            OpenamStorage.saveMobile("");
            OpenamStorage.saveUniUserAcc("");
            OpenamStorage.saveRefreshToken(null);
            OpenamStorage.saveAccessToken(null);
            Toast.makeText(mContext, "退出登录成功", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(mContext, "您还未登录，需要登录后才能使用实名功能", Toast.LENGTH_SHORT).show();
        }
    }

}
