/*
 * Runs a real-person face check for one card holder and then sends the user to the next step
 * chosen by the "cert1" intent extra. init resolves the holder's name and ID number. The verify
 * button passes them to G4BUnifyCore, whose callbacks go to realManError or realManSuccess. On
 * success, dispatchStartActivity branches on cert1: it opens a certificate screen, returns a
 * result code, suspends the certificate, or posts a recall request on a worker thread. That worker
 * thread reports back through mHandler with message 7 for success or 8 for failure.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.CertSuspendHandle;
import com.g4b.shiminrenzheng.cau.handle.RealManAutoTestHandle;
import com.g4b.shiminrenzheng.cau.model.CertSuspendParam;
import com.g4b.shiminrenzheng.cau.model.CertSuspendResp;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;
import com.g4b.shiminrenzheng.cau.model.RealManAutoTestParam;
import com.g4b.shiminrenzheng.cau.model.RealManAutoTestResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.CertManager;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.unify.handle.RealManVerifyHandle;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class faceActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btn_back;
    private Button btnSkip;
    private Button btnFaceVerify;
    private String APP_ID = "YOUR_APP_ID";
    private String SECRET_ID = "YOUR_SECRET_ID";
    private String SECRET_KEY = "YOUR_SECRET_KEY";
    private String testterminalId = "testterminalId";
    private String testterminalKey = "testterminalKey";
    private String cert1;
    private String sigCertPki;
    public String name;
    public String idCardNumber;
    private Button btn;
    private String cardNum;
    private String cardName;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Worker
     * threads in qRCodeRequest and acQRCodeWithTicket post here so that the Toast and navigation
     * calls run on that thread. The message obj is always the text to show.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure path: dismisses the progress dialog, shows the message, and closes this
                // screen, returning to whatever launched it.
                case 8:
                    getDisProgress();
                    Toast.makeText(faceActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    faceActivity.this.finish();
                    break;
                // Success path: opens MainActivity without calling finish, so this activity stays
                // on the back stack beneath it.
                case 7:
                    Log.d("faceActivity",(String) msg.obj);
                    Toast.makeText(faceActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(mContext,MainActivity.class);
                    startActivity(intent);
                    break;
            }
        }

    };
    @Override
    protected void init() {
        btnFaceVerify=(Button) findViewById(R.id.btnFaceVerify);
        btnFaceVerify.setOnClickListener(this);
        btnSkip = (Button) findViewById(R.id.btnSkip);
        btn_back=(ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        btnSkip.setOnClickListener(this);
        this.btn=(Button) findViewById(R.id.btnFaceVerify);//刷脸
        btn.setOnClickListener(this);
        // getExtras() is dereferenced directly, so the launching intent must carry extras. cert1
        // is later compared with equals() in realManError and dispatchStartActivity, so the caller
        // must supply it.
        cert1= (String) getIntent().getExtras().get("cert1");
        sigCertPki= (String) getIntent().getExtras().get("sigCertPki");
        cardNum=(String) getIntent().getExtras().get("cardNumber");
        cardName=(String) getIntent().getExtras().get("cardName");
        // Name and number are replaced together, so the pair always comes from one source. For
        // example, an intent with cardName set but no cardNumber ends up with both values taken
        // from the login account.
        if (TextUtils.isEmpty(cardNum)) {   // 未传入身份：用登录账号的，再用本机证书的
            cardNum = OpenamStorage.readIdnetCertNo();
            cardName = OpenamStorage.readUserRealName();
        }
        // Last fallback reads the certificate identity stored under the slot selected by
        // Common.index. It runs only if the login account also had no ID number.
        if (TextUtils.isEmpty(cardNum)) {
            cardNum = Sp.getString(Common.certIdcNum(Common.index));
            cardName = Sp.getString(Common.userName(Common.index));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_verify;
    }

    @Override
    protected void onCreate(Bundle saveInstances) {
        super.onCreate(saveInstances);
        setContentView(getLayoutId());
        init();
    }

    /**
     * Modal notice used after a failed face check. Both buttons only dismiss it and change no
     * state.
     */
    public void showErrorMsg(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(errorMsg);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * The progress dialog is dismissed only when one exists, since the error callback may arrive
     * without it being shown. For the "cert1" route, MainActivity is opened on top of this screen
     * while the error dialog is still showing.
     */
    private void realManError(String error){
        if (null!=progressDialog){
            getDisProgress();
        }
        Log.d("faceActivity刷脸失败：",error);
        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
        showErrorMsg(error);
        if (cert1.equals("cert1")) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
        }

    }
    /**
     * The progress dialog is closed before routing, because several routes finish this activity
     * right away.
     */
    private void realManSuccess(String success){
        Log.d("faceActivity",success);
        Toast.makeText(mContext,success,Toast.LENGTH_SHORT).show();
        Toast.makeText(this ,"实人认证成功",Toast.LENGTH_SHORT).show();
        getDisProgress();
        dispatchStartActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Shows progress, then hands the identity resolved in init to the SDK. The result
            // arrives only through the two callbacks, which is where the progress dialog is
            // dismissed.
            case R.id.btnFaceVerify:
                getInStanceProgress(this);
                G4BUnifyCore.G4BUntify_realManVerify(cardName, cardNum, new RealManVerifyHandle() {
                    @Override
                    public void Error(final String error) {
                        realManError(error);
                    }
                    @Override
                    public void Success(final String success) {
                        realManSuccess(success);
                    }
                });
                break;
            // Skip and back behave the same: return to MainActivity and remove this screen from
            // the stack.
            case R.id.btnSkip:
                Intent intent=new Intent(mContext,MainActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_back:
                Intent intent1=new Intent(mContext,MainActivity.class);
                startActivity(intent1);
                finish();
                break;

        }
    }

    private void realManAutoTest() {
        getInStanceProgress(mContext);
        RealManAutoTestParam realManAutoTestParam = new RealManAutoTestParam();
        // The ID number here is keyed by the unified user id, not by Common.index as in init.
        String identCertNo = Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId()));
        realManAutoTestParam.setIdcardNu(identCertNo);
        CauAPI.getInstant().realManAutoTest(mContext, realManAutoTestParam, new RealManAutoTestHandle() {
            @Override
            public void onSucc( RealManAutoTestResp realManAutoTestResp) {
            }

            @Override
            public void onError(ErrorResp errorResp) {
            }
        });
    }
    //1、扫码免密登录
    private void qRCodeRequest(final String signText) {
//        登录请求URI：/combinedauth/facedect/recall.do
//        请求方法：POST
//        请求头：
//        Authorization=Bearer {access_token}
        JSONObject mJson = new JSONObject();
        try {
            mJson.put("result", true);
            mJson.put("uuid", OpenamStorage.readUnifyUserId());
            mJson.put("signText", signText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Base64.encodeToString(mJson.toString().getBytes(), Base64.DEFAULT);
        // OkHttp's execute() blocks, so the request runs on a new thread. Android forbids network
        // calls on the main thread. Results return only through mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("faceActivity",ServerNetAPI.BASE_URL_80 + "/caunion/combinedauth/facedect/recall.do?is_verified=true&auth_id=" + signText);
                    // signText is appended to the query as auth_id without encoding. The bearer
                    // token is read from storage at call time.
                    Response response = OkHttpUtils.post()
                            .url(ServerNetAPI.BASE_URL_80 + "/caunion/combinedauth/facedect/recall.do?is_verified=true&auth_id=" + signText)
                            .addHeader("Authorization","Bearer "+ OpenamStorage.readAccssToken())
                            .build().execute();
                    // The body stream can be read only once, so it is kept in responseBody for
                    // both logging and parsing.
                    final String responseBody = response.body().string();
                    Log.d("faceActivity","code:"+response.code());
                    Log.d("faceActivity",responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // getString throws JSONException if "status" is missing, which ends in the
                    // failure message. It also converts non-string values, so {"status":1} gives
                    // "1" and counts as success.
                    String state =jsonObject.getString("status");
                    Log.d("faceActivity","-------"+state);

                    if(state.equals("1")){
                        Message message = new Message();
                        message.what = 7;
                        message.obj = "登录成功!";
                        mHandler.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = 8;
                        message.obj = "登录失败!";
                        mHandler.sendMessage(message);
                    }
                    Log.d("faceActivity","-------"+state+"-------");

                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(8, "登录失败!"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(8, "登录失败!"));
                }

            }
        }).start();
    }
    /**
     * Same flow as qRCodeRequest, but it posts to the unify recall endpoint and puts auth_id first
     * in the query. Success and failure are reported through mHandler with messages 7 and 8.
     */
    private void acQRCodeWithTicket(final String signText) {
        JSONObject mJson = new JSONObject();
        try {
            mJson.put("result", true);
            mJson.put("signText", signText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Base64.encodeToString(mJson.toString().getBytes(), Base64.DEFAULT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = OkHttpUtils.post()
                            .url(ServerNetAPI.BASE_URL_80 + "/caunion/combinedauth/unify/recall.do?auth_id=" + signText + "&is_verified=true" )
                            .addHeader("Authorization","Bearer "+ OpenamStorage.readAccssToken())
                            .build().execute();
                    // Read once and reused, as in qRCodeRequest.
                    final String responseBody = response.body().string();
                    Log.d("faceActivity","code:"+response.code());
                    Log.d("faceActivity",responseBody);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String state =jsonObject.getString("status");
                    Log.d("faceActivity","-------"+state);

                    if(state.equals("1")){
                        Message message = new Message();
                        message.what = 7;
                        message.obj = "登录成功!";
                        mHandler.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = 8;
                        message.obj = "登录失败!";
                        mHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any I/O or JSON error is reported as failure, message 8, which finishes this
                    // activity.
                    mHandler.sendMessage(mHandler.obtainMessage(8, "登录失败!"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendMessage(mHandler.obtainMessage(8, "登录失败!"));
                }
            }
        }).start();
    }
    /**
     * Routing table keyed by cert1. The values matched are "QRcodeCertLogin", "cert1", "appli",
     * "cert3", "deleteCert", "ac_facedect", "QRCode", "confirmFace", "confirmCertSign",
     * "bridge3appFace", "bridge3appCertSign", "main", "register", "quit", "deleteCert1",
     * "dataSignServices" and "dataSignActivity". A value matching none of them does nothing, and
     * this screen stays open.
     */
    private void dispatchStartActivity() {
        // This check stands apart from the else-if chain that follows. Since "QRcodeCertLogin"
        // matches nothing in that chain, only this branch runs, and this activity is not finished.
        if (cert1.equals("QRcodeCertLogin")) {
            Intent intent1 = new Intent(mContext, CreatCert1.class);
            intent1.putExtra("sign", "QRcodeCertLogin");
            String signText = (String) getIntent().getExtras().get("signText");
            intent1.putExtra("signText", signText);
            intent1.putExtra("cardName",cardName);
            intent1.putExtra("cardNumber",cardNum);
            startActivity(intent1);
        }
        // This is the only route that waits for a result, under request code 6. This activity
        // stays alive to receive it.
        if (cert1.equals("cert1")) {
            Intent intent1 = new Intent(mContext, CreatCert1.class);
            intent1.putExtra("sign", "sign");
            intent1.putExtra("cardName",cardName);
            intent1.putExtra("cardNumber",cardNum);
            startActivityForResult(intent1,6);
        } else if(cert1.equals("appli")){//申请证书
            Intent intent1 = new Intent(mContext, CreatCert1.class);
            intent1.putExtra("sign", "sign");
            intent1.putExtra("cardName",cardName);
            intent1.putExtra("cardNumber",cardNum);
            startActivity(intent1);
            finish();
        }else if (cert1.equals("cert3")) {
            Intent intent1 = new Intent(mContext, CreatCert3.class);
            startActivity(intent1);
            finish();

        }else if (cert1.equals("deleteCert")) {
            // Result code 11 tells the caller that face verification passed before a certificate
            // delete.
            setResult(11);
            finish();

        }else if (cert1.equals("ac_facedect")) {
            //调用刷脸免密登录
            Bundle bundle = getIntent().getExtras();
            String signText = (String) bundle.get("signText");
            // Success or failure is decided later by the server reply, which arrives through
            // mHandler as message 7 or 8.
            qRCodeRequest(signText);
        }else if (cert1.equals("QRCode")) {
            Log.d("faceActivity","jinruhdsjnsjxxxxx");
            Bundle bundle = getIntent().getExtras();
            String signText = (String) bundle.get("signText");
            acQRCodeWithTicket(signText);
        }else if (cert1.equals("confirmFace")) {
            setResult(13);
            finish();

        }else if (cert1.equals("confirmCertSign")) {
            Intent intent1 = new Intent(mContext, CreatCert1.class);
            intent1.putExtra("sign", "confirmCertSign");
            intent1.putExtra("cardName",cardName);
            intent1.putExtra("cardNumber",cardNum);
            // FLAG_ACTIVITY_FORWARD_RESULT makes the result that CreatCert1 sets go to whoever
            // started this activity. This activity finishes right after the launch.
            intent1.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent1);
            finish();
        } else if (cert1.equals("bridge3appFace")) {
           // Like "confirmFace", this returns result code 13 to the caller instead of starting
           // another screen.
           setResult(13);
            finish();

        } else if (cert1.equals("bridge3appCertSign")) {
            Intent intent1 = new Intent(mContext, CreatCert1.class);
            intent1.putExtra("sign", "bridge3appCertSign");
            intent1.putExtra("cardName",cardName);
            intent1.putExtra("cardNumber",cardNum);
            intent1.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent1);
            finish();
        } else if (cert1.equals("main")) {
            finish();

        } else if (cert1.equals("register")) {
            // Unlike the other navigation routes, this one leaves this activity on the stack under
            // MainActivity.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        } else if (cert1.equals("quit")) {
            certSuspend();
        }else if (cert1.equals("deleteCert1")) {
            // The success flag is written under a key built from the current user id before
            // PersonCertActivity opens. The "delete" extra tells that screen which mode to use.
            Sp.putString(Common.getIsDeleteCertsSuccess(OpenamStorage.readUnifyUserId()), "1");
            Intent intent = new Intent(mContext, PersonCertActivity.class);
            intent.putExtra("delete", "delete");
            startActivity(intent);
            finish();

        }else if (cert1.equals("dataSignServices")) {
            Intent intent1 = new Intent(mContext, CreatCert1.class);
            intent1.putExtra("sign", "dataSignServices");
            intent1.putExtra("cardName",cardName);
            intent1.putExtra("cardNumber",cardNum);
            startActivity(intent1);
            finish();
        }else if (cert1.equals("dataSignActivity")) {
            Intent intent1 = new Intent(mContext, CreatCert1.class);
            intent1.putExtra("sign", "dataSignActivity");
            intent1.putExtra("cardName",cardName);
            intent1.putExtra("cardNumber",cardNum);
            startActivity(intent1);
            finish();
        }
    }

    /**
     * Asks the server to suspend the certificate for this device and user. The device id is
     * trimmed before sending, and the unified user id is read from storage.
     */
    private void certSuspend() {
        getInStanceProgress(mContext);
        String deviceId = getMobileDeviceid().trim();
        CertSuspendParam requestParam = new CertSuspendParam();
        requestParam.setMobileHwId(deviceId);
        requestParam.setUnifyUuid(OpenamStorage.readUnifyUserId());
        CauAPI.getInstant().certSuspeng(mContext, requestParam, new CertSuspendHandle() {
            @Override
            public void onSucc(CertSuspendResp certSuspendResp) {
                // Local certificate data is removed only after the server accepts the suspension,
                // so a failed request leaves the device's certificate in place.
                getDisProgress();
                CertManager certManager=new CertManager();
                certManager.deleteThisLocalData(mContext);// 删除本地证书;
                Intent intent=new Intent(faceActivity.this,MainActivity.class);
                startActivity(intent);
            }

            @Override
            public void onError(ErrorResp errorResp) {
                // On failure the user stays on this screen with only a toast. Nothing local is
                // changed.
                getDisProgress();
                Toast.makeText(mContext, " 退出失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
