/*
 * Runs a real-name identity check and reports its outcome to the RealManVerifyHandle that
 * G4BUnifyCore holds under the caller's requestCode. init picks the route. identityType "2" goes
 * straight to the liveness path; any other value enters getRealManChannel, which gathers
 * permissions and then takes the channel from config or from the server. Channel "1" fetches a
 * network license, runs LivenessActivity, and onActivityResult sends the best face image to
 * faceIdentityAndBody2. Channel "2" posts for a cert token, starts the WaUtils authentication, and
 * waits for MyReceiver. Every branch that ends the check calls Success or Error on the handle and
 * then finishes the activity.
 */
package com.g4b.unifysdk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.g4b.unifysdk.unify.caumodel.FaceIdentityRequestParam2;
import com.g4b.unifysdk.unify.caumodel.FaceIdentityResp2;
import com.g4b.unifysdk.unify.caumodel.RealManChannelRequestParam;
import com.g4b.unifysdk.unify.caumodel.RealManChannelResp;
import com.g4b.unifysdk.unify.handle.RealManVerifyHandle;
import com.g4b.unifysdk.unify.unifyNet.OpenamNet;
import com.g4b.unifysdk.utils.Base64Util;
import com.g4b.unifysdk.utils.InitUtility;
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

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RealManActivity extends BaseActivity {

    /**
     * Request code for the LivenessActivity launch; onActivityResult only processes a successful
     * result that carries this code.
     */
    private static int PAGE_INTO_LIVENESS = 100;

    /**
     * Permission request codes, along with the literal 12 used for storage;
     * onRequestPermissionsResult ignores the code and checks only the first grant result.
     */
    private static final int REQUEST_CAMERA = 0x008;
    private static final int REQUEST_READ_PHONE_STATE = 9;

    /**
     * Channel returned by the server: "2" takes the cert-token route, "1" the liveness route, and
     * any other value starts neither.
     */
    private String source;
    /**
     * Liveness delta copied from LivenessActivity after capture and forwarded unchanged in the
     * face identity request.
     */
    private String delta;

    private String uuid;
    private AuthResultContent authResultContent;

    public static String verifiedResult;
    public static String info;
    public static String userinfo;
    public static String TAG = "RealManActivity";

    /**
     * Created fresh for each cert-token run; it unregisters itself from inside onReceive.
     */
    private MyReceiver myReceiver;
    private Bitmap rectBitmap;
    private byte[] imageBestData;
    /**
     * Key for looking up the caller's RealManVerifyHandle in G4BUnifyCore; every success or error
     * report goes through it.
     */
    String mRequstCode;
    UnifyApi unifyApi = UnifyApi.getInstance();


    /**
     * Stays null unless the "identityType" extra is present; "2" selects the direct liveness route
     * in init and adds extra fields in toFaceIdentityandBody2.
     */
    private String identityType = null;
    /**
     * Terminal credentials copied from InitUtility when the activity is constructed and sent with
     * the channel, cert-token and face identity requests.
     */
    private String testterminalId = InitUtility.testterminalId;
    private String testterminalKey = InitUtility.testterminalKey;

    private void registerMyReceiver() {
        myReceiver = new MyReceiver();
        // Must run before requestCertToken starts the authentication; otherwise the result
        // broadcast would arrive with no listener.
        LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, WaUtils.getWaIntentFilter());
    }


    @Override
    protected void init() {
        // Assumes the launching intent has extras; the requestCode extra becomes the handle key
        // used by every outcome.
        mRequstCode = (String) getIntent().getExtras().get("requestCode");
        // The progress indicator shown here is dismissed by each branch that ends the check.
        getInStanceProgress(mContext);
        if (getIntent().getExtras().get("identityType") != null) {
            identityType = (String) getIntent().getExtras().get("identityType");
        }
        // Identity type "2" skips the permission checks and the channel lookup and goes straight
        // to the license and liveness step.
        if (identityType != null && identityType.equals("2")) {
            netWorkWarranty();
        } else {
            getRealManChannel();
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_face;
    }

    /**
     * 获取实名认证渠道
     */
    private void getRealManChannel() {
        // Called again from onRequestPermissionsResult after each grant, so permissions are asked
        // one group at a time: storage (request 12), then camera, then phone state. Channel
        // selection runs only once all three are held.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                            Manifest.permission.UPDATE_DEVICE_STATS},
                    12);
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
            } else {
                // A configured channel takes precedence over the server. "1" and "2" return early;
                // an empty or other value falls through to the server query.
                if (!TextUtils.isEmpty(G4BUnifyConfig.getGetRealVerifyChanel())) {
                    if (G4BUnifyConfig.getGetRealVerifyChanel().equals("1")) {
                        netWorkWarranty();
                        return;
                    } else if (G4BUnifyConfig.getGetRealVerifyChanel().equals("2")) {
                        registerMyReceiver();
                        requestCertToken();
                        return;
                    }
                }
                RealManChannelRequestParam realManChannelRequestParam = new RealManChannelRequestParam();
                realManChannelRequestParam.setTerminalId(testterminalId);
                realManChannelRequestParam.setTerminalKey(testterminalKey);
                // Fixed source group sent with the terminal credentials so the server can answer
                // with a channel.
                realManChannelRequestParam.setSourceGroup("EXTER_REAL_MAN");
                UnifyApi.getInstance().getRealManChannel(this, realManChannelRequestParam, new RealManChannelRespHandle() {
                    @Override
                    public void onSuccess(RealManChannelResp realManChannelResp) {
                        source = realManChannelResp.getSource();
                        // Same two routes as the configured channel; the receiver is registered
                        // before the cert token is requested.
                        if (source.equals("2")) {
                            registerMyReceiver();
                            requestCertToken();

                        } else if (source.equals("1")) {
                            netWorkWarranty();

                        }


                    }

                    @Override
                    public void onError(ErrorResp errorResp) {
                        // Server failures are shown as a toast and passed to the handle with the
                        // server's own message, then the activity closes.
                        getDisProgress();
                        String message = errorResp.getMsg();
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Error(message);
                        finish();

                    }
                });
            }


        }
    }

    private void netWorkWarranty() {
        // The device UUID is the identifier handed to takeLicenseFromNetwork.
        uuid = ConUtil.getUUIDString(this);

        // The license fetch runs on a background thread; its outcomes go back to the UI thread
        // through runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Manager manager = new Manager(RealManActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(RealManActivity.this);
                manager.registerLicenseManager(licenseManager);
                manager.takeLicenseFromNetwork(uuid);

                // A positive value from checkCachedLicense after the fetch counts as licensed;
                // zero or less reports "联网授权失败".
                if (licenseManager.checkCachedLicense() > 0) {
                    // 联网授权成功
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result comes back to onActivityResult under PAGE_INTO_LIVENESS.
                            startActivityForResult(new Intent(RealManActivity.this, LivenessActivity.class), PAGE_INTO_LIVENESS);
                        }
                    });

                } else {
                    // 联网授权失败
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
     * Builds a JSON body from the terminal credentials and the idCardName/idCardNumber extras,
     * then POSTs it to the CAU gettokenByWjSource endpoint on a background thread. On success it
     * hands the cert token and signature to WaUtils.launchAuth; the final result arrives through
     * MyReceiver.
     */
    @SuppressLint("HardwareIds")
    private void requestCertToken() {
        TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        // getDeviceId needs READ_PHONE_STATE; getRealManChannel only gets this far once that
        // permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String imei = tm.getDeviceId();
        final String url = G4BUnifyConfig.getCauBaseApi() + "/cau/rest/auth/gettokenByWjSource";

        JSONObject mJson = new JSONObject();

        try {
            String idCardName = (String) getIntent().getExtras().get("idCardName");
            String idCardNumber = (String) getIntent().getExtras().get("idCardNumber");

            mJson.put("terminalId", testterminalId);
            mJson.put("terminalKey", testterminalKey);
            mJson.put("wjSource", "default");
            mJson.put("wj_new", "wj_new");
            mJson.put("idNum", idCardNumber);
            mJson.put("fullName", idCardName);

            // 日志中不输出终端密钥和身份信息
            JSONObject logJson = new JSONObject(mJson.toString());
            logJson.remove("terminalKey");
            logJson.remove("idNum");
            logJson.remove("fullName");
            Log.d(TAG, "请求certtoken传递的参数：" + logJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map map = new HashMap<>();
        map.put("Authorization", "Bearer " + OpenamStorage.readAccssToken());

        map.put("hardWareId", imei);
        map.put("hardWareType", "1");

        new Thread(new Runnable() {
            @Override
            public void run() {

                MediaType JSON = MediaType.parse("application/json;charset=utf-8");

                RequestBody fileBody = RequestBody.create(JSON, mJson.toString());

                Request request = new Request.Builder().url(url).post(fileBody).build();
                Call call = OpenamNet.okHttpClient.newCall(request);
                try {
                    // execute blocks until the response arrives, which is why the call sits on its
                    // own thread.
                    Response response = call.execute();
                    String result = response.body().string();
                    Log.d("faceActivity", "请求certToken:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("resultCode");
                    // resultCode "0" is treated as failure and its error_msg is reported. Any
                    // other value is parsed as a success; a missing gaAuthResult, tokenInfo or
                    // certToken key throws a JSONException and the check ends with "失败".
                    if (code.equals("0")) {
                        final String errorMsg = jsonObject.getString("error_msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getDisProgress();
                                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                                ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Error(errorMsg);
                                finish();
                            }
                        });
                    } else {
                        /**
                         *   "gaAuthResult": {
                         *         "certTokenSignature": "xxxxxxx",
                         *         "tokenInfo": {
                         *               "certToken": "dafasdfasdf"
                         *         }
                         *   }
                         */
                        JSONObject gaAuthResult = jsonObject.getJSONObject("gaAuthResult");
                        JSONObject tokenInfo = gaAuthResult.getJSONObject("tokenInfo");
                        String certToken = tokenInfo.getString("certToken");
                        String certTokenSignature = gaAuthResult.getString("certTokenSignature");

                        // The token and signature go into an AuthRequestContent together with the
                        // identity data taken from the extras.
                        AuthRequestContent requestContent = buildAuthRequestContent(certToken, certTokenSignature);
                        WaUtils.launchAuth(RealManActivity.this, requestContent);
                    }
                } catch (IOException e) {
                    // Any I/O failure, not only a timeout, is reported to the handle as "网络连接超时".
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

    /**
     * Packs the server-issued token and signature with the identity extras; mode is always 66, and
     * both ID dates are empty strings.
     */
    private AuthRequestContent buildAuthRequestContent(String cert_token, String certTokenSignature) {
        String idCardName = (String) getIntent().getExtras().get("idCardName");
        String idCardNumber = (String) getIntent().getExtras().get("idCardNumber");
        AuthRequestContent authContent = new AuthRequestContent();
        authContent.setCertToken(cert_token);
        authContent.setCertTokenSignature(certTokenSignature);

        authContent.setMode(Integer.parseInt("66"));
        authContent.setFullName(idCardName);
        authContent.setIdNum(idCardNumber);
        authContent.setIdStartDate("");
        authContent.setIdEndDate("");
        return authContent;
    }




    /**
     * Handles the LivenessActivity result. On success the captured data is read from
     * LivenessActivity's static fields, not from the returned intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode:" + requestCode);
        Log.d(TAG, "resultCode:" + resultCode);
        // Any non-OK result code dismisses the progress indicator and closes the activity.
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "requestCode:" + requestCode);
            if (requestCode == PAGE_INTO_LIVENESS) {
                String livenessResult = data.getStringExtra("result");
                Log.d("FaceVerifyFragment", "chenggong");
                // All further handling depends on LivenessActivity having left a bitmap.
                rectBitmap = LivenessActivity.bitmap;
                if (rectBitmap != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(livenessResult);
                        if (jsonObject.getInt("resultcode") == R.string.verify_success) {
                            getInStanceProgress(this);
                            imageBestData = LivenessActivity.imageBestData;
                            delta = LivenessActivity.delta;
                            Log.d("FaceVeriyActivity", "imageBestData:" + imageBestData);
                            // The best frame is Base64-encoded and sent with the identity extras
                            // and cert mode "66".
                            String base64 = Base64Util.encode(imageBestData);
                            String idCardName = (String) getIntent().getExtras().get("idCardName");
                            String idCardNumber = (String) getIntent().getExtras().get("idCardNumber");
                            toFaceIdentityandBody2(idCardNumber, idCardName, base64, "66");

                        } else {
                            // Other result codes hand the raw result string to ResultActivity for
                            // display.
                            ResultActivity.startActivity(this, data.getStringExtra("result"));
                            finish();
                        }
                    } catch (JSONException e) {
                        // A result string that is not valid JSON, or that lacks resultcode, asks
                        // the user to retake the capture ("请重新拍摄").
                        e.printStackTrace();
                        RealManVerifyHandle realManVerifyHandle = (RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode);
                        realManVerifyHandle.Error("请重新拍摄");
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
     * Builds the face identity request from the identity data, portrait, terminal credentials and
     * stored delta. Source is "3" together with enName, term and identityType when identityType is
     * "2"; otherwise source is "1".
     */
    public void toFaceIdentityandBody2(String id_num, String full_name, String portrait_base64, String cert_mode) {
        FaceIdentityRequestParam2 faceIdentityRequestParam = new FaceIdentityRequestParam2();
        faceIdentityRequestParam.setIdentityNum(id_num);
        faceIdentityRequestParam.setFullName(full_name);
        faceIdentityRequestParam.setPortraitBase64(portrait_base64);

        faceIdentityRequestParam.setTerminalId(testterminalId);
        faceIdentityRequestParam.setTerminalKey(testterminalKey);


        faceIdentityRequestParam.setDelta(delta);

        if (identityType != null && identityType.equals("2")) {
            String enName = (String) getIntent().getExtras().get("enName");
            String term = (String) getIntent().getExtras().get("term");
            faceIdentityRequestParam.setSource("3");
            faceIdentityRequestParam.setEnName(enName);
            faceIdentityRequestParam.setTerm(term);
            faceIdentityRequestParam.setIdentityType(identityType);
        } else {
            faceIdentityRequestParam.setSource("1");
        }


        Log.i(TAG, "toFaceIdentityandBody: " + faceIdentityRequestParam.toString());
        unifyApi.faceIdentityAndBody2(this, faceIdentityRequestParam, new FaceIdentityRespHandle2() {
            @Override
            public void onSuccess(FaceIdentityResp2 faceIdentityResp) {
                // Before reporting success, starts SendVideoService and saves the encoder's H.264
                // file name and path in OpenamStorage, so the recorded capture can be uploaded in
                // 20 * 1024 = 20480-byte blocks.
                Intent intent = new Intent(RealManActivity.this, SendVideoService.class);
                startService(intent);
                SendVideoService sendVideoService = new SendVideoService();
                OpenamStorage.saveH264FileName(AvcEncoder.name);
                OpenamStorage.saveH264FilePath(AvcEncoder.path);
                sendVideoService.fileBlock(20 * 1024, AvcEncoder.name, AvcEncoder.path);

                getDisProgress();
                RealManVerifyHandle realManVerifyHandle = (RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode);
                realManVerifyHandle.Success("成功");
                finish();
            }

            @Override
            public void onError(ErrorResp errorResp) {
                // A rejected face check always reports the generic "失败", not the server's message.
                RealManVerifyHandle realManVerifyHandle = (RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode);
                realManVerifyHandle.Error("失败");
                getDisProgress();
                finish();
            }
        });

    }

    // 收数据广播
    public class MyReceiver extends BroadcastReceiver {
        /**
         * Acts only on the WaUtils receiver action with a non-null bundle. retCode 10000 is the
         * only success; any other code reports the message followed by the code.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String action = intent.getAction();

            if (bundle != null && null != action && WaUtils.getWaReceiverAction().equals(action)) {
                authResultContent = bundle.getParcelable(WaUtils.getKeyResult());
                // A missing result returns before the unregister call below, so the receiver keeps
                // listening for a later broadcast.
                if (null == authResultContent) {
                    return;
                }

                String cert_token = authResultContent.getCertToken();
                int ret_code = authResultContent.getRetCode();
                String ret_message = authResultContent.getRetMessage();

                // Only used for logging; the same values are also logged on a single line just
                // below.
                String logStr = String.format(Locale.CHINA,
                        "调试：\n\n 返回码: %d\n\n 返回信息: %s\n\nToken: %s",
                        ret_code, ret_message, cert_token);
                Log.d("MyReceiver", "返回码:" + ret_code + "\n" + "返回信息:" + ret_message + "\n" + "Token:" + cert_token);
                Log.d("MyReceiver", logStr);
                if (ret_code == 10000) {
                    RealManVerifyHandle realManVerifyHandle = (RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode);
                    realManVerifyHandle.Success("成功");
                    finish();
                } else {
                    RealManVerifyHandle realManVerifyHandle = (RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode);
                    realManVerifyHandle.Error(ret_message + ret_code);
                    finish();
                }
            }
            // Reached for any broadcast that does not return early, including ones with another
            // action, so the receiver handles at most one such broadcast.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(myReceiver);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Both buttons dismiss the dialog and close the activity, so either choice ends the check.
     */
    public void showErrorMsg(String errorMsg) {
        AlertDialog.Builder dialog_error = new AlertDialog.Builder(mContext);
        dialog_error.setMessage(errorMsg);
        dialog_error.setTitle("提示");
        dialog_error.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog_error.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        dialog_error.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 每次申请的第一项权限即 getRealManChannel 所检查的权限；被拒绝时结束核验，不再反复申请
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Rechecking from storage means the next ungranted group is requested in turn, until
            // all are granted and channel selection runs.
            getRealManChannel();
        } else {
            getDisProgress();
            Toast.makeText(mContext, "权限被拒绝", Toast.LENGTH_SHORT).show();
            ((RealManVerifyHandle) G4BUnifyCore.getHandle(mRequstCode)).Error("权限被拒绝");
            finish();
        }
    }
}
