/*
 * Runs a real-person identity check for the caller named by the "requestCode" extra, and reports
 * the outcome through the RealManVerifyHandle that G4BUnifyCore stores under that code. init shows
 * progress and calls getRealManChannel. That method requests missing permissions one at a time,
 * re-entered from onRequestPermissionsResult, then picks a channel from local config or from the
 * server. Channel "1" gets a liveness license on a worker thread, opens LivenessActivity and, in
 * onActivityResult, uploads the best frame through toFaceIdentityandBody. Channel "2" posts for a
 * cert token and hands it to WaUtils.launchAuth, whose result arrives in MyReceiver.
 */
package com.g4b.unifysdk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;
import cn.zaltalor.sdk.wiiauth.util.WaUtils;

import com.g4b.unifysdk.G4BUnifyConfig;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.server.SendVideoService;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.unifysdk.unify.UnifyApi;
import com.g4b.unifysdk.unify.cauhandle.FaceIdentityRespHandle2;
import com.g4b.unifysdk.unify.cauhandle.RealManChannelRespHandle;
import com.g4b.unifysdk.unify.caumodel.ErrorResp;
import com.g4b.unifysdk.unify.caumodel.FaceIdentityRequestParam3;
import com.g4b.unifysdk.unify.caumodel.FaceIdentityResp2;
import com.g4b.unifysdk.unify.caumodel.RealManChannelResp;
import com.g4b.unifysdk.unify.caumodel.RealManChannelTokenRequestParam;
import com.g4b.unifysdk.unify.handle.RealManVerifyHandle;
import com.g4b.unifysdk.unify.unifyNet.OpenamNet;
import com.g4b.unifysdk.utils.Base64Util;
import com.google.gson.Gson;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.AvcEncoder;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.util.ConUtil;
import com.qq.youtu.youtuyundemo.ResultActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, the init and getLayoutId hooks, and the getInStanceProgress/getDisProgress helpers all
 * come from the BaseActivity hierarchy.
 */
public class RealManTokenActivity extends BaseActivity {


    /**
     * Created and registered only on the cert-token path; MyReceiver unregisters it itself once a
     * broadcast has been handled.
     */
    private MyReceiver myReceiver;
    /**
     * Device id from ConUtil, read on the main thread before the license worker thread starts,
     * which passes it to takeLicenseFromNetwork.
     */
    private String uuid;
    /**
     * Copied from the static LivenessActivity.imageBestData after a successful liveness run, then
     * Base64-encoded as the portrait in the face identity request.
     */
    private byte[] imageBestData;
    /**
     * Only tested for null, as the sign that LivenessActivity left a capture behind.
     */
    private Bitmap rectBitmap;
    public static String TAG = "RealManTokenActivity";
    public static String info;
    /**
     * Copied from LivenessActivity.delta in onActivityResult and sent unchanged by
     * toFaceIdentityandBody, so it must be set before that call.
     */
    private String delta;
    /**
     * Channel code returned by the server when the config does not fix one; "2" and "1" select the
     * two paths.
     */
    private String source;
    private AuthResultContent authResultContent;
    /**
     * Key of the caller's handle in G4BUnifyCore; every outcome, success or error, is reported to
     * the handle looked up by this value.
     */
    String mRequstCode;
    UnifyApi unifyApi = UnifyApi.getInstance();

    private void registerMyReceiver() {
        myReceiver = new MyReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, WaUtils.getWaIntentFilter());
    }


    /**
     * The extra is read first because every later callback resolves its handle through it. The
     * progress shown here is dismissed by whichever branch ends the flow.
     */
    @Override
    protected void init() {
        mRequstCode = (String) getIntent().getExtras().get("requestCode");
        getInStanceProgress(mContext);
        getRealManChannel();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face;
    }

    private void getRealManChannel() {
        // Permissions are checked in a fixed order: storage, then camera, then phone state. Each
        // request returns at once and the result callback calls this method again, so a device
        // missing all three goes through three rounds before any channel is chosen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                    Manifest.permission.UPDATE_DEVICE_STATS
            }, 12);
            return;
        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    8);
            return;
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        9);
            } else {
                // A configured value of exactly "1" or "2" skips the server lookup. An empty
                // value, or any other value, falls through to asking the server with source group
                // "EXTER_REAL_MAN".
                if (!TextUtils.isEmpty(G4BUnifyConfig.getGetRealVerifyChanel())){

                    if (G4BUnifyConfig.getGetRealVerifyChanel().equals("1")){
                        netWorkWarranty();
                        return;
                    }else if (G4BUnifyConfig.getGetRealVerifyChanel().equals("2")){
                        // The receiver is registered before requestCertToken can launch the auth
                        // flow, so the result broadcast has a listener when it arrives.
                        registerMyReceiver();
                        requestCertToken();
                        return;
                    }


                }

                RealManChannelTokenRequestParam realManChannelRequestParam = new RealManChannelTokenRequestParam();
                realManChannelRequestParam.setSourceGroup("EXTER_REAL_MAN");
                // The server's source selects the same two paths as the configured value, "2" for
                // the cert token and "1" for liveness.
                UnifyApi.getInstance().getRealManTokenChannel(this, realManChannelRequestParam, new RealManChannelRespHandle() {
                    @Override
                    public void onSuccess(RealManChannelResp realManChannelResp) {
                        source = realManChannelResp.getSource();
                        if (source.equals("2")) {
                            registerMyReceiver();
                            requestCertToken();
                        } else if (source.equals("1")) {
                            netWorkWarranty();
                        }
                    }
                    @Override
                    public void onError(ErrorResp errorResp) {
                        // On lookup failure, progress is hidden and the server message is shown as
                        // a toast and forwarded to the handle before the activity closes.
                        getDisProgress();
                        String msg = errorResp.getMsg();
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Error(msg);
                        finish();
                    }
                });
            }
        }

    }



    /**
     * The outcome of the network fetch is not inspected. Success is decided only by
     * checkCachedLicense() returning a value above zero, so a license already cached from an
     * earlier run also lets the flow continue.
     */
    private void netWorkWarranty() {
        uuid = ConUtil.getUUIDString(this);
        //请求获取license放在非主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(RealManTokenActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(RealManTokenActivity.this);
                manager.registerLicenseManager(licenseManager);
                manager.takeLicenseFromNetwork(uuid);
                if (licenseManager.checkCachedLicense()>0) {
                    // UI work and startActivityForResult are posted back to the main thread; the
                    // liveness result returns to onActivityResult under PAGE_INTO_LIVENESS.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivityForResult(new Intent(RealManTokenActivity.this, LivenessActivity.class), PAGE_INTO_LIVENESS);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getDisProgress();
                            Toast.makeText(mContext, "联网授权失败", Toast.LENGTH_SHORT).show();
                            ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Error("联网授权失败");
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The request is built and sent only when READ_PHONE_STATE is granted; getRealManChannel
     * reaches this method only after confirming that grant.
     */
    private void requestCertToken() {
        TelephonyManager tm = (TelephonyManager) getApplication().
                getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            imei = tm.getDeviceId();


            // The body carries the user id, id number and real name read from OpenamStorage, plus
            // the fixed wjSource and wj_new fields. A JSONException here is only logged, and the
            // body keeps whatever fields were already put.
            final JSONObject mJson = new JSONObject();
            try {
                mJson.put("uniUserUuid", OpenamStorage.readUnifyUserId());
                mJson.put("idNum", OpenamStorage.readIdnetCertNo());
                mJson.put("fullName", OpenamStorage.readUserRealName());
                mJson.put("wjSource", "default");
                mJson.put("wj_new", "wj_new");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final Map map = new HashMap<>();
            map.put("Authorization", "Bearer " + OpenamStorage.readAccssToken());
            map.put("hardWareId", imei);
            map.put("hardWareType", "1");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                    RequestBody fileBody = RequestBody.create(JSON, mJson.toString());

                    // The bearer token is read from OpenamStorage again on the worker thread, so
                    // the header reflects whatever is stored when the request is built.
                    final Request request = new Request.Builder().url(G4BUnifyConfig.getCauBaseApi() + "/cau/rest/auth/getcerttokenByWjSource").
                            addHeader("Authorization", "Bearer " + OpenamStorage.readAccssToken())
                            .post(fileBody)
                            .build();


                    try {
                        // execute() blocks until the response arrives, which is why the whole
                        // exchange runs on this worker thread rather than the main thread.
                        Response resp = OpenamNet.okHttpClient.newCall(request).execute();

                        String response = resp.body().string();

                        Log.d("faceActivity", "请求certToken:" + response);
                        final JSONObject jsonObject = new JSONObject(response);
                        //请求certtoken失败返回消息
                        if (jsonObject.getString("resultCode").equals("0")) {
                            final String msg = jsonObject.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getDisProgress();
                                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                    ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Error(msg);
                                    finish();
                                }
                            });
                        } else {
                            JSONObject gaAuthResult = jsonObject.getJSONObject("gaAuthResult");
                            JSONObject tokenInfo = gaAuthResult.getJSONObject("tokenInfo");
                            String certToken = tokenInfo.getString("certToken");//获取认证token
                            String certTokenSignature = gaAuthResult.getString("certTokenSignature");

                            AuthRequestContent content = buildAuthRequestContent(certToken, certTokenSignature);

                            // Called from the worker thread. The auth outcome comes back as a
                            // local broadcast caught by MyReceiver, not as a return value.
                            WaUtils.launchAuth(RealManTokenActivity.this, content);
                        }

                    } catch (IOException e) {
                        // Any IOException, whether from connecting or from reading the body,
                        // reaches the handle as the same network-timeout message.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getDisProgress();
                                ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Error("网络连接超时");
                                finish();
                            }
                        });
                    } catch (JSONException e) {
                        // Unparseable responses and missing keys both end up here and are reported
                        // with the generic failure text.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getDisProgress();
                                ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Error("失败");
                                finish();
                            }
                        });
                    }

                }
            }).start();


        }


    }


    /**
     * Combines the server-issued token and its signature with the name and id number from
     * OpenamStorage. The id start and end dates are always sent as empty strings, and the mode
     * string "66" is parsed to the int 66.
     */
    private AuthRequestContent buildAuthRequestContent(String cert_token, String certTokenSignature) {

        String idCardName =  OpenamStorage.readUserRealName();

        String idCardNumber = OpenamStorage.readIdnetCertNo();

        String idCardIssueDate = "";

        String idCardValidDate = "";

        String mode = "66";

        AuthRequestContent authContent = new AuthRequestContent();

        authContent.setCertToken(cert_token);
        authContent.setCertTokenSignature(certTokenSignature);
        authContent.setMode(Integer.parseInt(mode));
        authContent.setFullName(idCardName);
        authContent.setIdNum(idCardNumber);
        authContent.setIdStartDate(idCardIssueDate);
        authContent.setIdEndDate(idCardValidDate);
        return authContent;
    }




    /**
     * Any result other than RESULT_OK, whatever the request code, only hides progress and finishes
     * the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode:" + requestCode);
        Log.d(TAG, "resultCode:" + resultCode);

        if (resultCode == Activity.RESULT_OK) {


            Log.d(TAG, "requestCode:" + requestCode);
            if (requestCode == PAGE_INTO_LIVENESS) {
                // The liveness screen returns a JSON string in the "result" extra. The frame,
                // delta and bitmap are read from static fields of LivenessActivity, so they hold
                // whatever its latest run left there.
                String livenessResult = data.getStringExtra("result");


                Log.d("FaceVerifyFragment", "chenggong");
                rectBitmap = LivenessActivity.bitmap;
                    if (rectBitmap != null) {
                        try {
                            final JSONObject jsonObject = new JSONObject(livenessResult);
                            // Success means the JSON resultcode equals the integer resource id
                            // R.string.verify_success.
                            if (jsonObject.getInt("resultcode") == R.string.verify_success) {
                                // Progress is shown again for the upload; the face identity
                                // callbacks dismiss it.
                                getInStanceProgress(this);

                                imageBestData = LivenessActivity.imageBestData;
                                delta = LivenessActivity.delta;
                                Log.d("FaceVeriyActivity", "imageBestData:" + imageBestData);

                                String base64 = Base64Util.encode(imageBestData);
                                String idCardName = OpenamStorage.readUserRealName();
                                String idCardNumber = OpenamStorage.readIdnetCertNo();
                                toFaceIdentityandBody(idCardNumber, idCardName, base64, "66");

                            } else {

                                // Any other liveness outcome passes the raw result string to
                                // ResultActivity, and this activity closes.
                                ResultActivity.startActivity(RealManTokenActivity.this, data.getStringExtra("result"));
                                finish();

                            }
                        } catch (JSONException e) {
                            // A result string that fails to parse is reported as a request to
                            // retake the capture.
                            e.printStackTrace();
                            ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Error("请重新拍摄");
                            getDisProgress();
                            finish();
                        }

                }
            }

        } else {

            Log.d(TAG, "resultCode:" + resultCode);
            getDisProgress();
            finish();
        }


    }


    /**
     * Request code given to startActivityForResult for LivenessActivity and matched in
     * onActivityResult.
     */
    private static int PAGE_INTO_LIVENESS = 100;


    /**
     * Sends the portrait, id number, name, the stored delta and the user id from OpenamStorage,
     * with the source fixed to "1".
     */
    public void toFaceIdentityandBody(String id_num, String full_name, String portrait_base64, String cert_mode) {
        FaceIdentityRequestParam3 faceIdentityRequestParam = new FaceIdentityRequestParam3();
        faceIdentityRequestParam.setIdentityNum(id_num);
        faceIdentityRequestParam.setFullName(full_name);
        faceIdentityRequestParam.setPortraitBase64(portrait_base64);
        faceIdentityRequestParam.setSource("1");
        faceIdentityRequestParam.setDelta(delta);
        faceIdentityRequestParam.setUniUserUuid(OpenamStorage.readUnifyUserId());
        Log.i(TAG, "toFaceIdentityandBody: " + faceIdentityRequestParam.toString());


        unifyApi.faceIdentityAndBody3(this, faceIdentityRequestParam, new FaceIdentityRespHandle2() {
            @Override
            public void onSuccess(final FaceIdentityResp2 faceIdentityResp) {
                // On success, SendVideoService is started. The encoder's file name and path are
                // saved to OpenamStorage, and fileBlock is called with 20480 on a separately
                // constructed instance before the handle hears of success.
                Intent intent = new Intent(RealManTokenActivity.this, SendVideoService.class);
                startService(intent);
                SendVideoService sendVideoService = new SendVideoService();
                OpenamStorage.saveH264FileName(AvcEncoder.name);
                OpenamStorage.saveH264FilePath(AvcEncoder.path);
                sendVideoService.fileBlock(20480, AvcEncoder.name, AvcEncoder.path);


                getDisProgress();

                ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Success("成功");
                finish();

            }

            // The handle receives the fixed failure text, not the detail carried in errorResp.
            @Override
            public void onError(ErrorResp errorResp) {
                ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Error("失败");
                getDisProgress();
                finish();
            }
        });

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both buttons dismiss the dialog and then finish, so either choice ends the activity.
     */
    public void showErrorMsg(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(errorMsg);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Request codes 12, 8 and 9 are not told apart. A grant re-enters getRealManChannel, which
     * checks the next permission in its fixed order.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 每次申请的第一项权限即 getRealManChannel 所检查的权限；被拒绝时结束核验，不再反复申请
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getRealManChannel();
        } else {
            getDisProgress();
            Toast.makeText(mContext, "权限被拒绝", Toast.LENGTH_LONG).show();
            ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Error("权限被拒绝");
            finish();
        }
    }

    /**
     * Listens on the local broadcast manager with WaUtils' filter. Only a ret_code of 10000 is
     * reported as success; any other code is reported as failure, and both cases finish the
     * activity.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {



            Bundle bundle = data.getExtras();
            String action = data.getAction();

            // A broadcast with no extras, no action or another action skips reporting but still
            // reaches the unregister call below.
            if (bundle != null && action != null && WaUtils.getWaReceiverAction().equals(action)) {

                AuthResultContent authResultContent = bundle.getParcelable(WaUtils.getKeyResult());
                // A bundle with no parcelable result returns before unregistering, so the receiver
                // stays registered and can handle a later broadcast.
                if (null == authResultContent) {
                    return ;
                }
                Log.d("zaltalor","authResultContent: " + new Gson().toJson(authResultContent));

                String cert_token = authResultContent.getCertToken();

                int ret_code = authResultContent.getRetCode();
                String ret_message = authResultContent.getRetMessage();

                // Built with Locale.CHINA and used only for the debug log line below.
                String logStr = String.format(Locale.CHINA, "调试：\n\n"
                                + " 返回码: %d\n\n 返回信息: %s\n\nToken: %s",
                        ret_code,
                        ret_message,
                        cert_token);

                Log.d("MyReceiver","返回码:" + ret_code + "\n" + "返回信息:" + ret_message+ "\n" + "Token:" + cert_token);

                Log.d("MyReceiver",logStr);

                if (ret_code == 10000) {
                    ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Success("成功");
                    finish();
                } else {
                    ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Error("失败");
                    finish();
                }
            }

            // Unregistering after handling a broadcast makes the receiver effectively one-shot for
            // this activity.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(myReceiver);

        }
    }
}
