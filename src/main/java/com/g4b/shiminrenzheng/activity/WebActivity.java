/*
 * Hosts a WebView for signing pages and runs a real-person identity check that feeds the signing
 * step. The "QRCodeUrl" extra picks the first page. The SigCertPki JavaScript bridge is attached
 * only while the page's scheme, host and port match the sign-box address or the server base URL.
 * The identity chain goes token refresh, then a channel lookup that sets source, then the
 * phone-state permission, then one of two paths. Source "1" takes a liveness capture whose best
 * image userFace posts for comparison; source "2" requests a cert token, launches the auth SDK and
 * waits for its local broadcast. Both paths lead to parserPost, which fills static result strings
 * and, on success, has SigCertPki pack a signing token; network work runs on background threads
 * and UI work is posted back with runOnUiThread.
 */
package com.g4b.shiminrenzheng.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.zaltalor.sdk.wiiauth.activities.AuthEntryActivity;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;
import cn.zaltalor.sdk.wiiauth.util.WaUtils;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.RealManChannelRespHandle;
import com.g4b.shiminrenzheng.cau.model.RealManChannelRequestParam;
import com.g4b.shiminrenzheng.cau.model.RealManChannelResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.g4bpki.SigCertPki;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.handle.RefreshTokenIfNeedHandle;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.util.Base64;
import com.g4b.shiminrenzheng.util.Sp;
import com.google.gson.Gson;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.util.ConUtil;
import com.qq.youtu.youtuyundemo.ResultActivity;
import com.youtu.sign.Base64Util;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress is shown with getInStanceProgress and hidden with getDisProgress, both inherited from
 * BaseActivity; each failure branch below hides it before showing its toast.
 */
public class WebActivity extends BaseActivity {
    public WebView webView;
    /**
     * Built once when the instance is created, so a mobile number stored later is not reflected in
     * this string.
     */
    public String view_index = "http://203.0.113.10:8080/certbao/SingleSign/signBox.do?mobile=" + OpenamStorage.readMobile();

    /**
     * Persists the address through OpenamStorage; readSignApi returns it from then on, and
     * isTrustedPage uses its host as a trusted origin.
     */
    public void saveSignApi(String mSignApi) {
        OpenamStorage.saveSignApi(mSignApi);
    }

    /**
     * Static so the static isTrustedPage can call it; storage is read afresh on each call, and a
     * null or empty stored value falls back to the built-in default address.
     */
    public static String readSignApi() {
        if (OpenamStorage.readSignApi() == null || "".equals(OpenamStorage.readSignApi())) {
            return "https://sign-portal.example/certbao/SingleSign/usbSign.do?envelopId=96364353&token=SIGN_TOKEN_PLACEHOLDER&signType=CS&signside=0";
        }
        return OpenamStorage.readSignApi();
    }

    /**
     * Filled from LivenessActivity.imageBestData after a successful liveness result, then Base64
     * encoded for userFace.
     */
    private byte[] imageBestData;
    /**
     * Both values are read from Sp once, at construction, keyed by the unified user id, and
     * parserPost uses these snapshots rather than re-reading storage.
     */
    String cardNum = Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId()));
    String cardName = Sp.getString(Common.userName(OpenamStorage.readUnifyUserId()));

    @Override
    protected void init() {
        // Remote WebView debugging needs API 19 or later and is turned on only when the app's
        // debuggable flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webView = (WebView) findViewById(R.id.webView);

        // 新建一个客户端
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load on any certificate error, so a page with a bad
                // certificate is never shown.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Settings are re-applied at every page start: JavaScript on, no cache and no
                // saved form data for each page in the flow.
                super.onPageStarted(view, url, favicon);

                WebSettings webSettings = webView.getSettings();

                webSettings.setJavaScriptEnabled(true);
                webSettings.setUserAgentString("G4B-IDS-App-Android");
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setSaveFormData(false);
                // The bridge is attached or detached per navigation, so moving from a trusted page
                // to any other origin drops it.
                if (isTrustedPage(url)) {
                    webView.addJavascriptInterface(new SigCertPki(WebActivity.this), "");
                } else {
                    webView.removeJavascriptInterface("");
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // One-shot: the packed-token script runs after the first finished page and is then
                // cleared, so later loads or redirects do not replay it.
                if (facepassScript != null) {
                    view.loadUrl(facepassScript);
                    facepassScript = null;
                }
            }

        };

        // The activity must be started with a QRCodeUrl extra; a missing extras bundle or a null
        // value throws here or at the equals checks below.
        String qrCodeUrl = (String) getIntent().getExtras().get("QRCodeUrl");
        webView.setWebChromeClient(new MyWebChrome());

        webView.setWebViewClient(mWebViewClient);
        webView.setKeepScreenOn(true);

        if (qrCodeUrl.equals("1")) {
            // Value "1" opens the sign-box address with targetNo and targetName query parameters,
            // each Base64 encoded.
            webView.loadUrl(readSignApi() + "&targetNo=" + Base64.encode("".getBytes()) + "&targetName=" + Base64.encode("".getBytes()));
        } else if (qrCodeUrl.equals("register")) {
            webView.loadUrl(ServerNetAPI.BASE_URL + "/ecert/webstatic/html/serviceItems.html");
        } else if (qrCodeUrl.equals("facepass")) {
            // Value "facepass" builds a javascript: URL from SigCertPki's static packed JSON and
            // handle; the concatenated null becomes the literal text null, which the page reads as
            // a JavaScript null. It is held until onPageFinished so it reaches the loaded sign
            // page.
            facepassScript = "javascript:ids3rdSDK.packSigTokenResponse('" + SigCertPki.PackSignTokenJson + "',0," + null + ",'" + SigCertPki.packSignTokenresulthandle + "')";
            webView.loadUrl(readSignApi());

        } else {
            // Any other value is loaded as a URL as given.
            webView.loadUrl(qrCodeUrl);
        }
    }

    /**
     * Set only on the "facepass" path and cleared by onPageFinished once it has been run.
     */
    private String facepassScript;//签署页加载完后回给页面的打包结果

    //签名接口只给签署箱地址和服务器地址上的页面
    private static boolean isTrustedPage(String url) {
        Uri page = Uri.parse(url);
        // Both origins are rebuilt on each call, so a newly saved sign address takes effect on the
        // next page start.
        for (String api : new String[]{readSignApi(), ServerNetAPI.BASE_URL}) {
            Uri trusted = Uri.parse(api);
            if (page.getHost() != null && page.getHost().equalsIgnoreCase(trusted.getHost())
                    && String.valueOf(page.getScheme()).equalsIgnoreCase(trusted.getScheme()) && page.getPort() == trusted.getPort()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    public static String TAG = "WebActivity";


    /**
     * Taken from LivenessActivity.bitmap after the capture; when it is null the liveness result is
     * ignored.
     */
    private Bitmap rectBitmap;
    /**
     * Device UUID from ConUtil, passed to the license server in netWorkWarranty.
     */
    private String uuid;
    /**
     * Set by getRealManChannel's success callback: "2" selects the cert-token path and "1" the
     * liveness path, and userFace also sends it. It must be set before the phone-state permission
     * result arrives, because that branch calls source.equals.
     */
    private String source;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches the liveness license on a worker thread; a positive checkCachedLicense result counts
     * as licensed and opens the liveness capture, otherwise progress is hidden and a toast reports
     * the failure. Both outcomes go back to the UI thread.
     */
    private void netWorkWarranty() {
        uuid = ConUtil.getUUIDString(this);
        new Thread(new Runnable() {
            public void run() {
                final Manager manager = new Manager(WebActivity.this);
                final LivenessLicenseManager licenseManager = new LivenessLicenseManager(WebActivity.this);
                manager.registerLicenseManager(licenseManager);
                manager.takeLicenseFromNetwork(uuid);
                if (licenseManager.checkCachedLicense() > 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            startFaceVideo();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getDisProgress();
                            Toast.makeText(WebActivity.this, "联网授权失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Request code passed by startFaceVideo and matched in onActivityResult.
     */
    private static int PAGE_INTO_LIVENESS = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the liveness request code is handled; any other result does
        // nothing here.
        if (resultCode == RESULT_OK && requestCode == PAGE_INTO_LIVENESS) {
            String livenessResult = data.getStringExtra("result");
            Log.d("FaceVerifyFragment", "chenggong");
            // Relies on LivenessActivity having left its static bitmap, imageBestData and delta
            // set before it returned.
            rectBitmap = LivenessActivity.bitmap;
            if (rectBitmap != null) {
                try {
                    JSONObject resultobj = new JSONObject(livenessResult);
                    int livenessCode = resultobj.getInt("resultcode");
                    // The liveness result reports a string resource id as its code, and success
                    // means it equals R.string.verify_success.
                    if (livenessCode == R.string.verify_success) {
                        getInStanceProgress(this);
                        imageBestData = LivenessActivity.imageBestData;
                        Log.d("WebActivity", "imageBestData:" + imageBestData);
                        String base64 = Base64Util.encode(imageBestData);
                        // Identity values are re-read from Sp here instead of using the cardNum
                        // and cardName snapshots; "66" is passed as cert_mode.
                        userFace(Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId())), Sp.getString(Common.userName(OpenamStorage.readUnifyUserId())), base64, "66");
                    } else {
                        String failResult = data.getStringExtra("result");
                        // A non-success code shows the raw result JSON on ResultActivity.
                        ResultActivity.startActivity(this, failResult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A result that is not valid JSON hides the progress and shows a toast.
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                    getDisProgress();

                }
            }
        }


    }


    /**
     * Request codes for onRequestPermissionsResult; code 12 is handled there as a separate
     * two-permission request.
     */
    private static final int REQUEST_CAMERA = 8;
    private static final int REQUEST_READ_PHONE_STATE = 9;

    /**
     * Starts the chain. Without the camera permission it only requests it, and
     * onRequestPermissionsResult continues the chain after the grant. With the permission already
     * held it shows progress and moves straight on to the token check.
     */
    private void requeCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            getInStanceProgress(this);
            checkAccessTokenToGetRealManChannel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkAccessTokenToGetRealManChannel();
            } else {
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 12) {
            // Code 12 needs the first two permissions granted and then moves on to the camera
            // check.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                requeCameraPermission();
            } else {
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_READ_PHONE_STATE) {
            // Resumes the branch that getRealManChannel would have taken had the phone-state
            // permission already been granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (source.equals("2")) {
                    registerMyReceiver();
                    requestCertToken();
                } else if (source.equals("1")) {
                    netWorkWarranty();
                }
            } else {
                getDisProgress();
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Static, so a token set by one getaccesstoken callback is what later calls return.
     */
    static String access_token;

    /**
     * Enqueues the request and returns at once. The returned token is whatever the static field
     * held before this call, possibly null, because the callback sets it later. On a successful
     * response the callback stores access_token and goes on to userFace with the captured image
     * and identity values.
     */
    public String getaccesstoken(String client_id, String client_secret, final String base64, final String name, final String idCardNumber) {
        String url = "https://api.rz.weijing.gov.cn:8503/getaccesstoken?client_id=" + client_id;
        Log.d("faceActivity", "url+" + url);
        OkHttpClient client = getSafeOkHttpClient();
        Request request = new Request.Builder().url("https://rz.weijing.gov.cn:8503/getaccesstoken?client_id=" + client_id + "&client_secret=" + client_secret).build();
        Call newCall = client.newCall(request);
        newCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                getDisProgress();
                Log.d("UploadHelper", "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDisProgress();
                        Toast.makeText(WebActivity.this, "", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response hides the progress and shows a toast; a body without
                // access_token ends in the JSONException branch instead.
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Log.d("faceActivity", responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        access_token = jsonObject.getString("access_token");
                        // Called from OkHttp's callback thread; userFace starts its own worker
                        // thread, so this call does not block the callback.
                        userFace(idCardNumber, name, base64, "66");
                        Log.d("UploadHelper", "access_token received");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getDisProgress();
                                Toast.makeText(WebActivity.this, "获取人脸识别的token为空！！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    Log.d("UploadHelper", responseBody);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDisProgress();
                            Toast.makeText(WebActivity.this, "", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }

        });
        return access_token;
    }

    /**
     * userFace returns this field straight away, before its worker thread finishes, so the value
     * does not reflect that call's outcome.
     */
    static boolean ret_code;

    /**
     * Last result parcel received from the auth SDK broadcast.
     */
    private AuthResultContent authResultContent;

    private MyReceiver myReceiver;

    /**
     * Registers a new receiver for the SDK's result action and overwrites the field. It must run
     * before requestCertToken starts AuthEntryActivity so the result broadcast is caught.
     */
    private void registerMyReceiver() {
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, WaUtils.getWaIntentFilter());
    }

    /**
     * When the page closes its window, clears cache, SSL choices and history so nothing from the
     * session stays in this WebView.
     */
    public class MyWebChrome extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            window.clearCache(true);
            window.clearSslPreferences();
            window.clearHistory();
            super.onCloseWindow(window);
        }
    }

    /**
     * Handles the auth SDK's result broadcast: a return code of 10000 is passed to parserPost as
     * success and any other code as failure, with the SDK's message.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();
            if (bundle != null && action != null) {
                if (WaUtils.getWaReceiverAction().equals(action)) {
                    authResultContent = bundle.getParcelable(WaUtils.getKeyResult());

                    // A null result returns before the unregister below, so the receiver stays
                    // registered for a later broadcast.
                    if (authResultContent == null) {
                        return;
                    } else {
                        String cert_token = authResultContent.getCertToken();
                        int ret_code = authResultContent.getRetCode();
                        String ret_message = authResultContent.getRetMessage();
                        // Formats the code, message and token with the China locale; the raw
                        // values are logged on the next line as well.
                        String logStr = String.format(Locale.CHINA,
                                "",
                                ret_code, ret_message, cert_token);
                        Log.d("MyReceiver", ret_code + "" + ret_message + "\nToken:" + cert_token);
                        Log.d("MyReceiver", logStr);
                        if (ret_code == 10000) {
                            parserPost(true, ret_message);
                        } else {
                            parserPost(false, ret_message);
                        }
                    }
                }
            }
            // Unregisters after handling, so one registration serves one result; the next
            // cert-token attempt registers a new receiver.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(myReceiver);
        }
    }

    /**
     * Name and ID number come from this activity's intent extras, not from Sp. The mode is the
     * parsed integer 66, and both ID dates are set empty.
     */
    private AuthRequestContent buildAuthRequestContent(String cert_token) {

        String idCardName = (String) getIntent().getExtras().get("idCardName");
        String number = (String) getIntent().getExtras().get("idCardNumber");

        AuthRequestContent authRequestContent = new AuthRequestContent();
        authRequestContent.setCertToken(cert_token);

        authRequestContent.setMode(Integer.parseInt("66"));
        authRequestContent.setFullName(idCardName);
        authRequestContent.setIdNum(number);
        authRequestContent.setIdStartDate("");
        authRequestContent.setIdEndDate("");
        return authRequestContent;
    }

    /**
     * Reading the device id through TelephonyManager needs READ_PHONE_STATE, which is why
     * getRealManChannel and the permission callback check it before calling here.
     */
    private void requestCertToken() {
        TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(TELEPHONY_SERVICE);
        //获取智能设备唯一编号
        final String smei = tm.getDeviceId();
        JSONObject mJson = new JSONObject();

        try {
            mJson.put("uniUserUuid", OpenamStorage.readUnifyUserId());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Headers: bearer access token from OpenamStorage, the device id as hardWareId, and
        // hardWareType "1".
        final Map map = new HashMap();
        map.put("Authorization", "Bearer " + OpenamStorage.readAccssToken());
        map.put("hardWareId", smei);
        map.put("hardWareType", "1");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs synchronously on this worker thread with the unified user id as the
                    // JSON body.
                    Response response = OkHttpUtils
                            .postString()
                            .url(ServerNetAPI.GET_CERT_TOKEN)
                            .headers(map)
                            .content(mJson.toString())
                            .build()
                            .execute();
                    String responseBody = response.body().string();
                    Log.d("faceActivity", "请求certToken:" + responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // In this response a resultCode of "0" means failure and its msg is shown.
                    // userFace treats "1" as its success code instead.
                    if (jsonObject.getString("resultCode").equals("0")) {
                        final String errorMsg = jsonObject.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getDisProgress();
                                Toast.makeText(WebActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        JSONObject gaAuthResult = jsonObject.getJSONObject("gaAuthResult");
                        if (gaAuthResult.getString("").equals("0")) {
                            JSONObject tokenInfo = gaAuthResult.getJSONObject("tokenInfo");
                            // The cert token is wrapped in an AuthRequestContent and handed to
                            // AuthEntryActivity as Gson JSON under "authRequestContent"; the
                            // outcome returns through MyReceiver, not through this thread.
                            String cert_token = tokenInfo.getString("certToken");
                            final AuthRequestContent authRequestContent = buildAuthRequestContent(cert_token);
                            Bundle bundle = new Bundle();
                            bundle.putString("authRequestContent", new Gson().toJson(authRequestContent));
                            Intent intent = new Intent(WebActivity.this, AuthEntryActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // An authentication failure shows the server's error_msg.
                            final String errorMsg = gaAuthResult.getString("error_msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getDisProgress();
                                    Toast.makeText(WebActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    // A network failure is reported as a connection timeout; a malformed response
                    // goes to the JSONException branch with a generic toast.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDisProgress();
                            Toast.makeText(WebActivity.this, "网络连接超时", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDisProgress();
                            Toast.makeText(WebActivity.this, "", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();


    }

    /**
     * Refreshes the access token if needed, then checks OpenamAPI.authed(). A lapsed session gets
     * a re-login toast and the chain stops there; otherwise the channel lookup runs.
     */
    private void checkAccessTokenToGetRealManChannel() {
        RefreshTokenIfNeedHandle refreshTokenIfNeedHandle = new RefreshTokenIfNeedHandle();
        refreshTokenIfNeedHandle.refreshTokenIfNeed().onNext(new RefreshTokenIfNeedHandle.INext() {
            @Override
            public void doNext(ErrorResp errorResp) {
                if (!OpenamAPI.authed()) {
                    Toast.makeText(mContext, "你的token过期了，请重新登录", Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("", "access token available");
                    getRealManChannel();
                }
            }
        });
    }

    /**
     * Asks the server which verification channel applies for this user in the EXTER_REAL_MAN
     * group. The returned source decides the next step, and a source other than "1" or "2" ends
     * the chain with nothing further done.
     */
    public void getRealManChannel() {
        RealManChannelRequestParam realManChannelRequestParam = new RealManChannelRequestParam();
        realManChannelRequestParam.setUniUserUuid(OpenamStorage.readUnifyUserId());
        realManChannelRequestParam.setSourceGroup("EXTER_REAL_MAN");

        CauAPI.getInstant().getRealManChannel(this, realManChannelRequestParam, new RealManChannelRespHandle() {

            @Override
            public void onSuccess(RealManChannelResp realManChannelResp) {

                source = realManChannelResp.getSource();
                int permissionCheck = ContextCompat.checkSelfPermission(WebActivity.this,
                        Manifest.permission.READ_PHONE_STATE);
                // Without the phone-state permission the branch is deferred to
                // onRequestPermissionsResult under REQUEST_READ_PHONE_STATE.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(WebActivity.this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            REQUEST_READ_PHONE_STATE);
                } else {
                    if (source.equals("2")) {
                        registerMyReceiver();
                        requestCertToken();
                    } else if (source.equals("1")) {
                        netWorkWarranty();
                    }
                }
            }

            @Override
            public void onError(com.g4b.shiminrenzheng.cau.model.ErrorResp errorResp) {
                // A failed lookup hides the progress and shows the server's message.
                getDisProgress();
                String msg = errorResp.getMsg();
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Called from userFace's worker thread and from MyReceiver, so all UI work is posted with
     * runOnUiThread; any exception while building the strings is only logged.
     */
    private void parserPost(final boolean verified, final String errorMsg) {
        try {
            if (verified) {
                // The public static result strings are overwritten on each call and can be read
                // from outside this instance.
                verifiedResult = "实人认证成功";
                StringBuffer sbf = new StringBuffer();
                sbf.append("").append(cardName).append(",");
                sbf.append("EmailAddress=user@mail.example");
                userinfo = sbf.toString().trim();

                StringBuffer sbf1 = new StringBuffer();
                sbf1.append("username=").append(cardName).append(",");
                sbf1.append("id_name=").append("").append(",");
                sbf1.append("").append(cardNum).append(",");
                sbf1.append("issuer=").append("2");
                // info joins userinfo and the second field list with a comma, and the list ends
                // with "issuer=2"; trim only strips surrounding whitespace.
                info = userinfo + "," + sbf1.toString().trim();
                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDisProgress();
                        Toast.makeText(WebActivity.this, "实人认证成功！", Toast.LENGTH_LONG).show();
                        SigCertPki sigCertPki = new SigCertPki(WebActivity.this);
                        // A successful check packs the signing token with the authorization, file
                        // info and handle that SigCertPki holds in static fields.
                        sigCertPki.toPackSigToken(SigCertPki.staauthzInfo, SigCertPki.stasigFileInfo, SigCertPki.staresulthandle1);
                    }
                });

            } else {
                // A failure shows the message both as a toast and in a dialog.
                verifiedResult = "实人认证失败";

                WebActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDisProgress();
                        Toast.makeText(WebActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        showErrorMsg(errorMsg);
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons only dismiss; the dialog carries no action back into the flow.
     */
    public void showErrorMsg(final String errorMsg) {        //显示详细信息和提示
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(errorMsg);
        builder.setTitle("");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public Dialog progressDialog;

    /**
     * The liveness screen's result returns to onActivityResult under PAGE_INTO_LIVENESS.
     */
    public void startFaceVideo() {
        startActivityForResult(new Intent(this, LivenessActivity.class), PAGE_INTO_LIVENESS);
    }

    public static String verifiedResult;
    public static String userinfo;
    public static String info;

    /**
     * The POST body holds the Base64 portrait, the liveness delta from LivenessActivity, the ID
     * number, the name, the unified user id and the current source; cert_mode is not placed in it.
     * The request runs synchronously on a new thread while the method returns ret_code at once.
     */
    public boolean userFace(final String id_num, final String full_name, final String portrait_base64, final String cert_mode) {
        final OkHttpClient client = getSafeOkHttpClient();
        final JSONObject obj = new JSONObject();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    obj.put("portraitBase64", portrait_base64);
                    obj.put("delta", LivenessActivity.delta);
                    obj.put("identityNum", id_num);
                    obj.put("fullName", full_name);
                    obj.put("uniUserUuid", OpenamStorage.readUnifyUserId());
                    obj.put("source", source);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), obj.toString());
                    Request request = new Request.Builder()
                            .url(ServerNetAPI.FACE_REAL_MAN)
                            .addHeader("Authorization", "Bearer " + OpenamStorage.readAccssToken())
                            .post(requestBody).build();
                    Response response = client.newCall(request).execute();
                    String responseBody = response.body().string();
                    Log.d("faceActivity", "face++的身份比对：" + responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // Success needs both the outer resultCode "1" and a passing gaAuthResult. A
                    // failing gaAuthResult hands its error_msg to parserPost, and any other
                    // resultCode hands the top-level msg.
                    if (jsonObject.getString("resultCode").equals("1")) {
                        JSONObject gaAuthResult = jsonObject.getJSONObject("gaAuthResult");
                        if (gaAuthResult.getString("").equals("0")) {
                            parserPost(true, "");
                        } else {
                            String msg = gaAuthResult.getString("error_msg");
                            parserPost(false, msg);
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        parserPost(false, msg);
                    }
                } catch (IOException e) {
                    // A network failure is shown as a connection timeout; a response that isn't
                    // the expected JSON hides the progress with a generic toast.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDisProgress();
                            Toast.makeText(WebActivity.this, "网络连接超时", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDisProgress();
                            Toast.makeText(WebActivity.this, "", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
        return ret_code;
    }
}
