/*
 * Home screen of the app: it lays out the tiles, runs the QR login scan, and keeps one notice bar
 * up to date with the state of the locally stored certificate. On start it asks the CauAPI service
 * which certificate serials are still valid for the stored ID number. Depending on the answer it
 * shows a warning, offers a PIN change, or removes the local certificate data. A scanned code is
 * either opened in WebActivity or fetched over HTTP and parsed as JSON. That JSON picks the login
 * route, and mhandler turns numbered messages into toasts or dialogs on the UI thread. Shared
 * preferences are read through Sp, keyed by Common helpers for the account slot Common.index, and
 * are the main state linking these paths.
 */
package com.g4b.shiminrenzheng;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doublewave.DoubleWaveView;
import com.g4b.shiminrenzheng.activity.Bridge3AppActivity;
import com.g4b.shiminrenzheng.activity.ChangeBaseApi;
import com.g4b.shiminrenzheng.activity.ChangePinActivity;
import com.g4b.shiminrenzheng.activity.ConfirmLoginActivity;
import com.g4b.shiminrenzheng.activity.CreatCert3;
import com.g4b.shiminrenzheng.activity.IdCardOcrActivity;
import com.g4b.shiminrenzheng.activity.PersonCertActivity;
import com.g4b.shiminrenzheng.activity.SettingActivity;
import com.g4b.shiminrenzheng.activity.WebActivity;
import com.g4b.shiminrenzheng.activity.faceActivity;
import com.g4b.shiminrenzheng.base.ActivityList;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.GetCertListRespHandle;
import com.g4b.shiminrenzheng.cau.model.GetCertListRequestParam;
import com.g4b.shiminrenzheng.cau.model.GetCertListResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.custom.CustomDialog;
import com.g4b.shiminrenzheng.dialog.PinDialog;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.server.SendVideoService;
import com.g4b.shiminrenzheng.util.Async;
import com.g4b.shiminrenzheng.util.CaCSRUtil;
import com.g4b.shiminrenzheng.util.FileService;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.unify.handle.GetInfoHandle;
import com.g4b.unifysdk.unify.openamhandle.LoginHandle;
import com.g4b.unifysdk.unify.openammodel.ErrorResp;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.qq.youtu.youtuyundemo.RenzhengActivity;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the single click listener for every tile and image registered in onCreate, so each new
 * clickable view needs both a setOnClickListener call there and a case in onClick.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ImageView index_back, imgDocument, imgSaoyisao, imgShenfenbangding, imgZhengshuguanli, imgSetting,
            imgQianshuxian,imgWodeyingyong,imgChengshifuwu;
    private DoubleWaveView index_bolang;
    private LinearLayout ll_bangzhu,ll_notice;
    private LinearLayout ll_saoyisao, ll_shenfenbangding, ll_zhengshuguanli, ll_qianshuxiang,ll_wodeyingyong,ll_chengshifuwu;
    private TextView txtNotice;
    private SendVideoService mService;
    private PinDialog pinDialog;
    public UUID ids;
    /**
     * Timestamps of the most recent taps on index_back, used by onDisplaySettingButton. It stays
     * null until the first tap and is set back to null after a successful burst, so the count
     * starts over from empty.
     */
    long[] mHits = null;

    CaCSRUtil caCSRUtil = new CaCSRUtil();
    String verifiedResult = null;
    public String idCardNumber;

    public String gender;
    public String name;
    public String userinfo;
    public String info;

    /**
     * Separate instance from caCSRUtil above; deleteThisLocalData uses this one to check for and
     * delete the keystore file.
     */
    CaCSRUtil ca = new CaCSRUtil();
    public PublicKey publicKey = null;
    public PrivateKey privateKey = null;

    Bridge3AppActivity bridge3AppActivity= new Bridge3AppActivity();

    /**
     * Stores the service instance taken from the binder when it connects. A disconnect leaves
     * mService holding its last value.
     */
    ServiceConnection mServiceConnnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder comes from SendVideoService; a binder of any other type
            // would throw ClassCastException here.
            mService = ((SendVideoService.SendVideoServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Written by the background step in onActivityResult and read by its completion step. It
     * therefore always holds the body of the latest scan fetch, or null after a failed one.
     */
    private String QRCodeString ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Initialised with the application context before any G4BUnifyCore.getUserInfo, getInfo or
        // login call in this class can run, because those are reached only from later clicks and
        // callbacks.
        G4BUnifyCore.init(this.getApplicationContext());

        MobclickAgent.setDebugMode(true);

        Log.i(TAG, "onCreate: 首页获取用户的统一用户ID并初始化变量值");

        Log.i(TAG, "onCreate: 首页获取用户的统一用户ID并初始化变量值结束");
        ActivityList.getInstance().lastActivity();
        index_back = (ImageView) findViewById(R.id.index_back);
        ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
        imgDocument = (ImageView) findViewById(R.id.imgDocument);
        ll_saoyisao = (LinearLayout) findViewById(R.id.ll_saoyisao);
        ll_shenfenbangding = (LinearLayout) findViewById(R.id.ll_shenfenbangding);
        ll_zhengshuguanli = (LinearLayout) findViewById(R.id.ll_zhengshuguanli);
        ll_qianshuxiang = (LinearLayout) findViewById(R.id.ll_qianshuxiang);
        ll_wodeyingyong = (LinearLayout) findViewById(R.id.ll_wodeyingyong);
        ll_chengshifuwu = (LinearLayout) findViewById(R.id.ll_chengshifuwu);
        // The notice bar starts hidden and is shown only when GetCertList or getCompareDate has
        // something to report. Those paths also overwrite its text and often its click listener.
        ll_notice.setVisibility(View.GONE);
        txtNotice = (TextView) findViewById(R.id.txtNotice);
        imgZhengshuguanli = (ImageView) findViewById(R.id.imgZhengshuguanli);
        imgQianshuxian = (ImageView) findViewById(R.id.imgQianshuxian);
        imgWodeyingyong = (ImageView) findViewById(R.id.imgWodeyingyong);
        imgChengshifuwu = (ImageView) findViewById(R.id.imgChengshifuwu);
        imgSaoyisao = (ImageView) findViewById(R.id.imgSaoyisao);
        imgShenfenbangding = (ImageView) findViewById(R.id.imgShenfenbangding);
        index_bolang = (DoubleWaveView) findViewById(R.id.index_bolang);
        index_bolang.setDrawingCacheBackgroundColor(getResources().getColor(R.color.white));
        index_bolang.setAnim(true);

        index_back.setOnClickListener(this);
        ll_notice.setOnClickListener(this);
        imgZhengshuguanli.setOnClickListener(this);
        imgQianshuxian.setOnClickListener(this);
        imgWodeyingyong.setOnClickListener(this);
        imgChengshifuwu.setOnClickListener(this);
        imgSaoyisao.setOnClickListener(this);
        imgShenfenbangding.setOnClickListener(this);
        imgDocument.setOnClickListener(this);
        ll_saoyisao.setOnClickListener(this);
        ll_shenfenbangding.setOnClickListener(this);
        ll_zhengshuguanli.setOnClickListener(this);
        ll_qianshuxiang.setOnClickListener(this);
        ll_wodeyingyong.setOnClickListener(this);
        ll_chengshifuwu.setOnClickListener(this);
        // Second registration of the same listener on ll_notice. The tipsXxx helpers in
        // GetCertList may later replace it with their own listener.
        ll_notice.setOnClickListener(this);
        // Starts the certificate check right away. Its callback arrives later and may update
        // ll_notice after the screen is already showing.
        GetCertList();

        Intent mServiceIntent = new Intent(this,SendVideoService.class);

        // The service is only started, not bound, so mServiceConnnection is not attached by this
        // call.
        startService(mServiceIntent);
        // A separate SendVideoService object is created directly here rather than obtained from
        // the running service. fileBlock is called on it with the stored file name and path, only
        // when a file name has been saved.
        SendVideoService h264 = new SendVideoService();
        String filename = Sp.getString(Common.H264FileName);
        String filepath = Sp.getString(Common.H264FilePath);

        if(filename != null){
            h264.fileBlock(20480,filename,filepath);
        }

    }

    /**
     * Shows the expiry notice from a certificate end date string. The substrings at 0..4, 5..7 and
     * 8..10 require a four-digit year, a two-digit month and a two-digit day at fixed positions,
     * with one separator character between each. A shorter string throws
     * StringIndexOutOfBoundsException, and non-digit parts throw NumberFormatException from
     * parseInt.
     */
    private void getCompareDate(String endTime){

        String endTime2 = endTime.substring(0,4);
        String endTime3 = endTime.substring(5,7);
        String endTime4 = endTime.substring(8,10);

        Log.d("PersonCertActivity",endTime2);
        Log.d("PersonCertActivity",endTime3);
        Log.d("PersonCertActivity",endTime4);

        Calendar cal = Calendar.getInstance();//使用日历类
        int year = cal.get(Calendar.YEAR);//得到年
        // Calendar.MONTH counts from 0, so the +1 puts it on the same 1..12 scale as the parsed
        // month.
        int month = cal.get(Calendar.MONTH) + 1;//得到月，因为从0开始的，所以要加1
        int date = cal.get(Calendar.DATE);//得到日

        Log.d("PersonCertActivity", "year:" + year);
        Log.d("PersonCertActivity", "month:" + month);
        Log.d("PersonCertActivity", "date:" + date);

        Log.d("MainActivity", "年:" + (Integer.parseInt(endTime2) - year));
        Log.d("MainActivity", "月:" + (Integer.parseInt(endTime3) - month));
        Log.d("MainActivity", "日:" + (Integer.parseInt(endTime4) - date));

        // Same year: the notice appears when the month gap is at most 1, and negative gaps for
        // months already past also pass. Example: end month 07 and current month 06 give a gap of
        // 1, so the notice is shown unless the day gap is exactly 1.
        if (Integer.parseInt(endTime2) - year == 0) {

            if (Integer.parseInt(endTime3) - month <= 1) {
                if (Integer.parseInt(endTime4) - date == 1) {
                    if (Integer.parseInt(endTime4) - date <= 0) {
                        Log.d("MainActivity", "11111");
                        ll_notice.setVisibility(View.VISIBLE);
                        txtNotice.setText("您的个人证书将在" + endTime + "过期，点击进入更新");
                    }
                }else {
                    ll_notice.setVisibility(View.VISIBLE);
                    txtNotice.setText("您的个人证书将在" + endTime + "过期，点击进入更新");
                    Log.d("MainActivity", "22222");
                }
            }
        } else {
            // Different year: the notice appears only when the end year is before the current
            // year, because the equal case was handled above. A future year shows nothing.
            if (Integer.parseInt(endTime2) - year <= 0) {
                ll_notice.setVisibility(View.VISIBLE);
                txtNotice.setText("您的个人证书将在" + endTime + "过期，点击进入更新");
                Log.d("MainActivity", "33333");
            }
        }
    }

    /**
     * Asks whether to renew and, on confirmation, opens CreatCert3 with the extra cert1 set to
     * "cert3". Cancelling only closes the dialog.
     */
    public void showIsUpdateCert() {
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setMessage("您的证书即将过期，去更新吗？");
        builder.setTitle("提示");
        builder.setPositiveButton("更新",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        Intent intent = new Intent(mContext, CreatCert3.class);
                        intent.putExtra("cert1", "cert3");
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    @Override
    protected void init() {

        // Only logs the heap limits through getMemory; it has no effect on the screen.
        getMemory();
    }

    @Override
    public void onClick(View v) {

        // Taps are routed by view id. Tiles that need a signed-in user go through ifLogin first,
        // and the action runs only when it returns true.
        switch (v.getId()) {
            case R.id.imgDocument:
                Intent intent5 = new Intent(this, SettingActivity.class);
                startActivity(intent5);
                break;
            case R.id.index_back:
                // Hidden entry to ChangeBaseApi: the screen opens only on the tap that completes a
                // fast burst recorded by onDisplaySettingButton.
                if(onDisplaySettingButton()){
                    Intent intent2 = new Intent(this,ChangeBaseApi.class);
                    startActivity(intent2);
                }

                break;
            case R.id.imgZhengshuguanli:


                if (ifLogin()) {
                    Intent intent = new Intent(this, PersonCertActivity.class);
                    // The "delete" extra tells PersonCertActivity which mode it was opened from.
                    intent.putExtra("delete", "personCertSign");
                    startActivity(intent);
                }
                break;
            case R.id.imgQianshuxian:
                // Passes the literal "1" as the QRCodeUrl extra instead of a scanned URL.
                toWebActivity("1");
                break;
            case R.id.imgWodeyingyong:
                // Only calls ifLogin and ignores its result, so the tap has no effect beyond what
                // ifLogin itself does.
                ifLogin();
                break;
            case R.id.imgChengshifuwu:
                ifLogin();
                break;
            case R.id.imgSaoyisao:
                // Goes through the camera permission check before the scanner can start.
                testPhone();
                break;
            case R.id.imgShenfenbangding:


                // Only reports by toast whether the unified SDK could return the current user's
                // info; nothing from the result is kept.
                G4BUnifyCore.getUserInfo(this, new GetInfoHandle() {
                    @Override
                    public void Error(ErrorResp errorResp) {
                        Toast.makeText(MainActivity.this, "获取用户信息失败,请重新登录", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void Success(HashMap msg) {
                        Toast.makeText(MainActivity.this, "获取用户信息成功", Toast.LENGTH_SHORT).show();

                    }
                });
                break;
        }
    }
    /**
     * Returns true when eight taps fall within 2000 ms. The array works as a sliding window: each
     * call shifts the timestamps one slot left and puts the new time last, so mHits[0] is the tap
     * seven taps earlier. Example: taps at uptime 1000, 1100, … 1700 ms leave mHits[0] = 1000. The
     * gap at the eighth tap is then 700 ≤ 2000, so the method returns true and clears the array. A
     * ninth tap alone then starts a new count.
     */
    public boolean onDisplaySettingButton(){
        boolean displayButton = true;
        if(mHits==null){
            mHits = new long[8];
        }

        //将mHits的大小向左移位一位，最后一位用于存储新的点击数
        System.arraycopy(mHits,1,mHits,0,mHits.length - 1);
        //获取当前时间
        mHits[mHits.length-1] = SystemClock.uptimeMillis();
        if(SystemClock.uptimeMillis() - mHits[0] <= 2000){
            mHits = null;
        }else {
            displayButton = false;
        }
        return  displayButton;
    }


    /**
     * Opens WebActivity with the given value as the QRCodeUrl extra, but only when ifLogin reports
     * a signed-in user.
     */
    private void toWebActivity(String url) {

        if (ifLogin()) {
            Intent intent3 = new Intent(mContext, WebActivity.class);
            intent3.putExtra("QRCodeUrl", url);
            startActivity(intent3);
        }
    }

    /**
     * On a first use without permission this only requests it. The scan then starts from
     * onRequestPermissionsResult when the user grants it.
     */
    private void testPhone() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);

        } else {

            testCamera();
        }
    }

    private void testCamera() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        // Restricts the scan intent to this app's own package, so the scanner activity bundled
        // with the app handles it rather than an outside scanner app.
        intentIntegrator.setSingleTargetApplication(getPackageName());
        intentIntegrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
    }


    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 8;
    private static final int REQUEST_CAMERA2 = 9;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("MainActivity","有进入2");
        // Returns null for results that do not belong to the scanner, so other request codes such
        // as 88 skip the scan branch and fall through to the checks below. Contents are null when
        // the scan was cancelled.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            Log.d("MainActivity","有进入1");
            final String mURL = result.getContents();
            if (mURL != null) {
                Log.d("MainActivity","mURL"+mURL);
                // Codes whose text contains "targetUrl" are opened in WebActivity directly. Any
                // other text is treated as a URL, and its body is fetched off the UI thread.
                if (mURL.indexOf("targetUrl") != -1) {
                    Log.d("MainActivity","包含");
                    toWebActivity(mURL);
                } else {
                    Async<MainActivity> async = new Async<MainActivity>(this);
                    async.onProgressing(new Async.Progress() {
                        @Override
                        public Object doProgress(Object weakSelf) {
                            try {
                                // Request.Builder.url throws IllegalArgumentException when the
                                // scanned text is not a usable HTTP URL; the second catch handles
                                // that and leaves the result null.
                                final Request request =new Request
                                        .Builder()
                                        .url(mURL)
                                        .build();
                                // execute is a blocking call, which is why it runs inside the
                                // Async progress step and not on the UI thread.
                                Response response = okHttpClient.newCall(request).execute();
                                QRCodeString = response.body().string();
                                Log.d("QRCodeActivity",QRCodeString);
                            } catch (IOException e) {
                                e.printStackTrace();
                                QRCodeString = null;    //本次请求失败，不再沿用上一次扫码的内容
                                mhandler.obtainMessage(2, "请求时间超时!请查看您手机的网络信号！").sendToTarget();
                            } catch (IllegalArgumentException e) {  //扫到的不是网址
                                e.printStackTrace();
                                QRCodeString = null;
                            }
                            return QRCodeString;
                        }
                    }).onCompleted(new Async.Completed() {
                        @Override
                        public void doCompleted(Object weakSelf, Object result) {
                            // Parses the field rather than the result argument; both refer to the
                            // value returned from doProgress, so a failed fetch reaches the parser
                            // as null and is ignored there.
                            parserQRCodeString(QRCodeString);
                        }
                    }).run();
                }
            }
        }

        // 88 is the request code this screen expects from RenzhengActivity. The outcome is read
        // from that class's static fields, not from the returned intent. Only the exact text
        // "实名认证成功" counts as success and saves name, gender and ID number.
        if(requestCode == 88){
            verifiedResult = RenzhengActivity.verifiedResult;
            if(verifiedResult != null) {
                if(verifiedResult.equals("实名认证成功")){
                    idCardNumber = RenzhengActivity.idCardNumber;
                    gender = RenzhengActivity.gender;
                    name = RenzhengActivity.name;
                    userinfo = RenzhengActivity.userinfo;
                    info = RenzhengActivity.info;
                    saveInformation(name,gender,idCardNumber);//保存用户的信息
                }else {
                    Toast.makeText(this, "实名认证失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Called last so that BaseActivity and any fragments still see every result after the
        // local handling.
        super.onActivityResult(requestCode, resultCode, intent);

    }

    private OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Expects JSON with status, auth_comp and auth_id. Nothing happens unless status is "1". A
     * missing key makes getString throw JSONException, which sends the flow to the targetUrl
     * fallback in the catch block. auth_comp values other than ac_mobilecert and ac_facedect are
     * ignored.
     */
    private void parserQRCodeString(String QRCodeString) {
        if (QRCodeString != null) {
            try {
                JSONObject jsonObject = new JSONObject(QRCodeString);
                if (jsonObject.getString("status").equals("1")) {//二维码有效
                    String authExp = jsonObject.getString("auth_comp");
                    String authid = jsonObject.getString("auth_id");

                    Log.d("MainActivity", "签名原文:" + authid);

                    authid.getBytes();

                    // Mobile-certificate login depends on local state. A stored certificate serial
                    // goes straight to ConfirmLoginActivity. A stored user name without a serial
                    // sends message 8, the face-check-and-download prompt. No stored user name
                    // sends message 7, the full real-name prompt. auth_id travels along as the
                    // text to sign.
                    if (authExp.equals("ac_mobilecert")) {
                        if (Sp.getString(Common.certSn(Common.index)) != null) {

                            Intent intentRandomAuth = new Intent(mContext, ConfirmLoginActivity.class);
                            intentRandomAuth.putExtra("label", "ac_mobilecert");
                            intentRandomAuth.putExtra("serviceSign", "activity");
                            intentRandomAuth.putExtra("signText", authid);

                            startActivity(intentRandomAuth);
                        } else if (Sp.getString(Common.userName(Common.index)) != null && Sp.getString(Common.certSn(Common.index)) == null) {
                            Message message = new Message();
                            message.what = 8;
                            message.obj = authid;
                            mhandler.sendMessage(message);
                        } else if(Sp.getString(Common.userName(Common.index)) == null){
                            Message message = new Message();
                            message.what = 7;
                            message.obj = authid;
                            mhandler.sendMessage(message);
                        }
                    } else if(authExp.equals("ac_facedect")){
                        // Face login first asks the unified SDK for the user. On success it opens
                        // ConfirmLoginActivity directly. On error it offers a login, and after a
                        // successful login it opens the same activity with the same extras.
                        G4BUnifyCore.getInfo(this, new GetInfoHandle() {
                            @Override
                            public void Error(ErrorResp errorResp) {

                                CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
                                builder.setMessage("请先登录");
                                builder.setTitle("提示");
                                builder.setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        G4BUnifyCore.login(MainActivity.this, new LoginHandle() {
                                            @Override
                                            public void Error(com.g4b.unifysdk.model.Error error) {
                                                Log.d("MainActivity", "error:" + error);
                                                Toast.makeText(MainActivity.this, error.getDescription(), Toast.LENGTH_SHORT).show();

                                            }

                                            @Override
                                            public void Success(HashMap userInfo) {
                                                Intent intentRandomAuth = new Intent(mContext,
                                                        ConfirmLoginActivity.class);
                                                intentRandomAuth.putExtra("label", "ac_facedect");
                                                intentRandomAuth.putExtra("serviceSign", "activity");
                                                intentRandomAuth.putExtra("signText", authid);
                                                startActivity(intentRandomAuth);
                                            }
                                        });
                                    }
                                });
                                builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }


                            @Override
                            public void Success(HashMap msg) {
                                Intent intentRandomAuth = new Intent(mContext,
                                        ConfirmLoginActivity.class);
                                intentRandomAuth.putExtra("label", "ac_facedect");
                                intentRandomAuth.putExtra("serviceSign", "activity");
                                intentRandomAuth.putExtra("signText", authid);
                                startActivity(intentRandomAuth);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Text that is not JSON can still be a web link. The same "targetUrl" test used
                // for the raw scan applies here to the fetched body.
                if (QRCodeString.indexOf("targetUrl") != -1) {
                    Log.d("MainActivity","包含");
                    toWebActivity(QRCodeString);
                } else {
                    Log.d("MainActivity","不包含");
                }
            }
        }

    }

    /**
     * Built on the main thread when the activity is constructed, so messages sent from worker
     * threads are handled on the UI thread where toasts and dialogs must be shown. msg.what picks
     * the reaction, and msg.obj carries either the toast text or the auth text to pass on.
     */
    public Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();

                case 2:
                    // Code 2 carries a network-timeout text and code 3 a login-failure text, both
                    // shown as long toasts.
                    Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    // Codes 4, 5 and 7 each explain the steps and send the user to
                    // IdCardOcrActivity. realNameSign tells that activity which login flow to
                    // resume: QRcodeLogin, faceLogin or QRcodeCertLogin. signText carries the
                    // scanned auth text.
                    final String message = msg.obj.toString();
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    builder.setMessage("二维码登录流程：\n1、APP实名认证\n2、APP授权登录\n您还未实名，如需二维码登录，请进行APP实名操作\n");
                    builder.setTitle("提示");
                    builder.setPositiveButton("立即实名", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(mContext, IdCardOcrActivity.class);
                            intent.putExtra("realNameSign", "QRcodeLogin");
                            intent.putExtra("signText", message);
                            startActivity(intent);
                        }
                    });

                    builder.setNegativeButton("退出",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    break;
                case 5:
                    final String message1 = msg.obj.toString();
                    CustomDialog.Builder builder1 = new CustomDialog.Builder(mContext);
                    builder1.setMessage("二维码人脸识别登录流程：\n1、APP实名认证\n2、APP实人认证\n3、APP授权登录\n您还未实名实人，如需二维码人脸识别登录，请进行APP实名实人操作\n");
                    builder1.setTitle("提示");
                    builder1.setPositiveButton("立即实名", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(mContext, IdCardOcrActivity.class);
                            intent.putExtra("realNameSign", "faceLogin");
                            intent.putExtra("signText", message1);
                            startActivity(intent);
                        }
                    });

                    builder1.setNegativeButton("退出",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder1.create().show();
                    break;
                case 6:
                    // Code 6 is for a user who has the real-name step but still needs the face
                    // step; it goes straight to ConfirmLoginActivity for face login with the
                    // carried auth text.
                    final String message2 = msg.obj.toString();
                    CustomDialog.Builder builder2 = new CustomDialog.Builder(mContext);
                    builder2.setMessage("二维码人脸识别登录流程：\n1、APP实名认证\n2、APP实人认证\n3、APP授权登录\n如需二维码人脸识别登录，请进行APP实人操作\n");
                    builder2.setTitle("提示");
                    builder2.setPositiveButton("立即实人", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intentRandomAuth = new Intent(mContext, ConfirmLoginActivity.class);
                            intentRandomAuth.putExtra("label", "ac_facedect");
                            intentRandomAuth.putExtra("serviceSign", "activity");
                            intentRandomAuth.putExtra("signText", message2);
                            startActivity(intentRandomAuth);
                        }
                    });

                    builder2.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder2.create().show();
                    break;
                case 7:
                    final String message3 = msg.obj.toString();
                    CustomDialog.Builder builder3 = new CustomDialog.Builder(mContext);
                    builder3.setMessage("二维码手机证书登录流程：\n1、APP实名认证\n2、APP实人认证\n3、下载证书\n4、APP授权登录\n您还未实名，如需二维码手机证书登录，请进行APP实名实人下载证书操作\n");
                    builder3.setTitle("提示");
                    builder3.setPositiveButton("立即实名", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(mContext, IdCardOcrActivity.class);
                            intent.putExtra("realNameSign", "QRcodeCertLogin");
                            intent.putExtra("signText", message3);
                            startActivity(intent);
                        }
                    });

                    builder3.setNegativeButton("退出",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder3.create().show();
                    break;
                case 8:
                    // Code 8 is for a user with an account but no local certificate. It opens
                    // faceActivity with cert1 set to QRcodeCertLogin so the certificate can be
                    // fetched before the QR login goes on.
                    final String message4 = msg.obj.toString();
                    CustomDialog.Builder builder4 = new CustomDialog.Builder(mContext);
                    builder4.setMessage("二维码手机证书登录流程：\n1、APP实名认证\n2、APP实人认证\n3、下载证书\n4、APP授权登录\n如需二维码手机证书登录，请进行APP实人认证和下载证书操作\n");
                    builder4.setTitle("提示");
                    builder4.setPositiveButton("立即实人", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intentFace = new Intent(mContext, faceActivity.class);
                            intentFace.putExtra("signText", message4);
                            intentFace.putExtra("cert1", "QRcodeCertLogin");
                            startActivity(intentFace);
                        }
                    });
                    builder4.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder4.create().show();
                    break;
            }

        }
    };


    /**
     * Runs only when a certificate serial is stored for the current slot. It sends the stored ID
     * number to CauAPI and compares the returned serials with the local encryption and signing
     * serials. Errors from the call are dropped, so the notice bar stays as it was.
     */
    private void GetCertList() {

        if (Sp.getString(Common.certSn(Common.index)) != null) {

            GetCertListRequestParam getCertListRequestParam = new GetCertListRequestParam();
            String idcnum = Sp.getString(Common.certIdcNum(Common.index));
            getCertListRequestParam.setIdcnum(idcnum);
            CauAPI.getInstant().getCertList(mContext, getCertListRequestParam, new GetCertListRespHandle() {
                @Override
                public void onSuccess(GetCertListResp getCertListResp) {

                    String[] certSnArray = getCertListResp.getCertSn();

                    // Read again because the callback runs later, and the local serial may have
                    // been cleared in the meantime.
                    if (Sp.getString(Common.certSn(Common.index)) == null) {
                        tipsApplyCert();
                    } else if (certSnArray.length == 0) {
                        tipsCertInvalid();
                        deleteThisLocalData();
                    } else {
                        String encCertSn = Sp.getString(Common.certSn(Common.index));
                        String signCertSn = Sp.getString(Common.signcertSn(Common.index));
                        boolean encLogin = false;
                        boolean signLogin = false;

                        // Both local serials must appear in the server list. On each match, the
                        // PIN state is checked: the default-PIN notice appears only while
                        // isChangePin is "1" and today's entry is not locked, and the lock notice
                        // only while it is locked. Every notice writes to the same TextView and
                        // listener, so the last call wins. The invalid notice below therefore
                        // overrides either one.
                        for (int i = 0; i < certSnArray.length; i++) {
                            String certSn = certSnArray[i];

                            if (certSn.equals(encCertSn)) {
                                encLogin = true;
                                if (Sp.getString(Common.isChangePin(Common.index)).equals("1") && !isPinLock()) {
                                    tipsCertPinDefault();
                                }
                                tipsCertPinLock();
                            }

                            if (certSn.equals(signCertSn)) {
                                signLogin = true;
                                if (Sp.getString(Common.isChangePin(Common.index)).equals("1") && !isPinLock()) {
                                    tipsCertPinDefault();
                                }
                                tipsCertPinLock();
                            }
                        }

                        // If either the encryption or the signing serial is missing from the
                        // server list, the pair counts as unusable and all local certificate data
                        // is removed.
                        if (!encLogin || !signLogin) {
                            tipsCertInvalid();
                            deleteThisLocalData();
                        }
                    }
                }

                @Override
                public void onError(com.g4b.shiminrenzheng.cau.model.ErrorResp errorResp) {
                }

                // Points the notice bar at ifLogin; the tap's outcome depends entirely on what
                // ifLogin does.
                private void tipsApplyCert() {
                    txtNotice.setText("您还没有下载证书，请点击下载");
                    ll_notice.setVisibility(View.VISIBLE);
                    ll_notice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ifLogin();
                        }
                    });
                }

                // Reads today's PIN failure counter, keyed by slot and the date joined without
                // zero padding. For example, month 3 and day 7 add "37" to the year. A missing or
                // empty entry is first written as "0", so this check also creates today's entry.
                // It reports a lock only when the stored text is exactly "6".
                private boolean isPinLock() {
                    Calendar cal = Calendar.getInstance();//使用日历类
                    int year = cal.get(Calendar.YEAR);//得到年
                    String year1 = "" + year;
                    int month = cal.get(Calendar.MONTH) + 1;//得到月，因为从0开始的，所以要加1
                    String month1 = "" + month;
                    int date = cal.get(Calendar.DAY_OF_MONTH);//得到日
                    String date1 = "" + date;
                    String time = year1 + month1 + date1;
                    if ("".equals(Sp.getString(Common.changePinTimes(Common.index, time))) || Sp.getString(Common.changePinTimes(Common.index, time)) == null) {
                        Sp.putString(Common.changePinTimes(Common.index, time), "0");
                    }
                    if (Sp.getString(Common.changePinTimes(Common.index, time)).equals("6")) {
                        return true;
                    }
                    return false;
                }

                // When locked, the bar explains the one-day lock and offers faceActivity with
                // cert1 set to "deleteCert1" to fetch the certificate again, which resets the PIN.
                private void tipsCertPinLock() {
                    if (isPinLock()) {
                        txtNotice.setText("您今天的PIN码输入错误次数超过限制已被锁定，锁定时间为1天；可点击重新下载证书来重置PIN码");
                        ll_notice.setVisibility(View.VISIBLE);
                        ll_notice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(mContext, faceActivity.class);
                                intent.putExtra("cert1", "deleteCert1");
                                startActivity(intent);
                            }
                        });
                    }
                }

                // The notice tap does not act at once: it first shows a dialog, and only
                // confirming opens faceActivity with cert1 set to "appli" to apply again.
                private void tipsCertInvalid() {
                    txtNotice.setText("您的证书已失效,请重新申请");
                    ll_notice.setVisibility(View.VISIBLE);
                    ll_notice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
                            builder.setMessage("下载证书流程：\n1、实名认证\n2、实人认证\n3、下载证书\n您还未实人，如需下载证书，请进行实人操作\n");
                            builder.setTitle("提示");
                            builder.setPositiveButton("立即实人",
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(MainActivity.this, faceActivity.class);
                                            intent.putExtra("cert1", "appli");
                                            startActivity(intent);
                                        }
                                    });

                            builder.setNegativeButton("以后再说",
                                    new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create().show();
                        }

                    });
                }

                // Tapping the notice opens ChangePinActivity so the user can replace the default
                // PIN.
                private void tipsCertPinDefault() {
                    txtNotice.setText("您的证书Pin为默认Pin码，建议修改，点击进入修改页面");
                    ll_notice.setVisibility(View.VISIBLE);
                    ll_notice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(MainActivity.this, ChangePinActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            });
        }
    }

    /**
     * Exchanges a scanned account and ticket for OAuth tokens on a worker thread, because
     * OkHttpUtils execute blocks. The account, ticket and a millisecond timestamp go as query
     * parameters of a POST to the access_token path under ServerNetAPI.BASE_URL_80. On success it
     * stores the account under the unified user id, saves both tokens, and continues in
     * faceActivity with cert1 set to "QRCode". Failures reach the user through mhandler codes 2
     * and 3.
     */
    private void QRLogin(String userAcc, String ticket) {
        Date date = new Date(new Date().getTime());
        JSONObject mjson=new JSONObject();
        try {
            mjson.put("username",userAcc);
            mjson.put("password",ticket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, ServerNetAPI.BASE_URL_80 + "/caunion/oauth2/access_token?realm=/tyrz/mobile&grant_type=password&client_id=CLIENT_ID_PLACEHOLDER&client_secret=CLIENT_SECRET_PLACEHOLDER&username=" + userAcc + "&timestamp=" + date.getTime() + "&scope=sn&auth_comp_expr=ac_qrcodewithticket");
                    // Any network failure or timeout throws IOException and is reported through
                    // code 2. A body without access_token or refresh_token makes getString throw
                    // JSONException, which is reported through code 3 as a wrong account or
                    // password.
                    Response resposes = OkHttpUtils
                            .post()
                            .url(ServerNetAPI.BASE_URL_80 + "/caunion/oauth2/access_token?realm=/tyrz/mobile&grant_type=password&client_id=CLIENT_ID_PLACEHOLDER&client_secret=CLIENT_SECRET_PLACEHOLDER&username=" + userAcc + "&password=" + ticket + "&timestamp=" + date.getTime() + "&scope=sn&auth_comp_expr=ac_qrcodewithticket")
                            .build().execute();
                    if (resposes != null) {
                        String strs = resposes.body().string();
                        Log.d(TAG, strs);
                        JSONObject jsStr = new JSONObject(strs);
                        final String access_token = jsStr.getString("access_token");
                        String refresh_token = jsStr.getString("refresh_token");
                        if (access_token != null) {
                            Sp.putString(Common.mobile(OpenamStorage.readUnifyUserId()),userAcc);
                            OpenamStorage.saveAccessToken(access_token);
                            OpenamStorage.saveRefreshToken(refresh_token);

                            Log.i(TAG, "登陆获取token");
                            getInfo(access_token);
                            getDisProgress();
                            final Intent intent = new Intent(MainActivity.this, faceActivity.class);
                            intent.putExtra("cert1", "QRCode");
                            intent.putExtra("signText", ticket);
                            startActivity(intent);
                        }
                    } else {
                        getDisProgress();
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = "登录失败，服务器请求错误";
                        mhandler.sendMessage(msg);
                        Log.i(TAG, "run: 登录失败，服务器请求错误");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i(TAG, "run: 请求时间超时");
                    getDisProgress();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "请求时间超时!请查看您手机的网络信号！";
                    mhandler.sendMessage(msg);
                } catch (JSONException e) {
                    Log.d(TAG, "登录失败");
                    getDisProgress();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = "该账号没有注册或者密码报错！！";
                    mhandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the camera request is handled here; every other code is passed to the base class.
        // An empty grantResults array, which comes back when the request is interrupted, counts as
        // a denial.
        switch (requestCode) {
            case REQUEST_CAMERA:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    testCamera();
                } else {
                    Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Keeps the verified identity in the private "siyou" preferences under the name2, gender2 and
     * idCardNumber2 keys. commit writes to disk before it returns.
     */
    private void saveInformation(String name, String gender, String idCardNumber) {
        SharedPreferences preferences = getSharedPreferences("siyou", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("name2", name);
        editor.putString("gender2", gender);
        editor.putString("idCardNumber2",idCardNumber);
        Log.d("WebActivity","保存");
        editor.commit();
    }



    /**
     * Removes every trace of the current slot's certificate. It resets today's PIN counter and the
     * change-PIN flag to "0", removes this user's line from certList.txt, clears the stored date
     * and serial, and deletes the keystore file. A failure while reading or rewriting the list
     * file is only logged, and the later steps still run.
     */
    private void deleteThisLocalData() {
        Calendar cal = Calendar.getInstance();//使用日历类
        int year = cal.get(Calendar.YEAR);//得到年
        String year1 = "" + year;
        int month = cal.get(Calendar.MONTH) + 1;//得到月，因为从0开始的，所以要加1
        String month1 = "" + month;
        int date = cal.get(Calendar.DAY_OF_MONTH);//得到日
        String date1 = "" + date;
        String time = year1 + month1 + date1;//拼接日期
        Sp.putString(Common.changePinTimes(Common.index,time), "0");
        Sp.putString(Common.isChangePin(Common.index), "0");
        String certList = null;
        FileService fileService1 = new FileService(this.getApplicationContext());
        // Rebuilds the exact entry written to certList.txt so it can be cut out: "..", then the
        // name, a space, the masked id, "|", the full id, and ";,". For ids longer than 6
        // characters everything except the first and last three is replaced by twelve asterisks.
        // Example: "ABCDEFGHIJ" becomes "ABC************HIJ". The entry must match exactly, or
        // replace removes nothing.
        if (Sp.getString(Common.userid(Common.index)).length() > 6) {
            String replaceidestr = Sp.getString(Common.userid(Common.index)).substring(3, Sp.getString(Common.userid(Common.index)).length() - 3);
            String unidenCerstr = Sp.getString(Common.userid(Common.index)).replace(replaceidestr, "************");
            certList = ".." + Sp.getString(Common.userName(Common.index)) + " " + unidenCerstr + "|" + Sp.getString(Common.userid(Common.index)) + ";,";
        } else {
            certList = ".." + Sp.getString(Common.userName(Common.index)) + " " + Sp.getString(Common.userid(Common.index)) + "|" + Sp.getString(Common.userid(Common.index)) + ";,";
        }
        try {
            String ss = fileService1.read("certList.txt").replace(certList, "");
            fileService1.overwrite("certList.txt", ss);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Sp.putString(Common.p12_Date(Common.index), null);
        Sp.putString(Common.certSn(Common.index), null);
        Boolean haveStore = null;
        try {
            try {
                // The result is only logged; deleteFileKeyStore below runs whether or not a store
                // was found.
                haveStore = ca.ifHaveStore(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "拿到本地的文件" + haveStore);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Boolean deleted = ca.deleteFileKeyStore(mContext);
        Log.i(TAG, "删除本地的Keystore文件 " + deleted);
        Log.i(TAG, "当删除好了令牌证书就删除签名证书！！！！！1");
    }

    /**
     * Logs the per-app heap limits, which ActivityManager reports in megabytes, for the normal and
     * the large-heap setting.
     */
    private void getMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = am.getMemoryClass();
        int largemClass = am.getLargeMemoryClass();
        String memClassInfo = "memClass:" + memClass + "\n";
        String largeMemClassInfo = "largemClass:" + largemClass + "\n";
        Log.i(TAG, "getMemory: " + memClassInfo + largeMemClassInfo);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports page and session timing to the analytics SDK. Each onResume call is paired with
        // the onPause call below.
        MobclickAgent.onPageStart("mActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WebActivity");
        MobclickAgent.onPause(this);
    }
}
