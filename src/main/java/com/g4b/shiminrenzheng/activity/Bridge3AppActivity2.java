/*
 * Runs a server-side file signature for a caller that starts this screen with authorization JSON,
 * file-hash JSON, a result handle and an ID card number in its extras. A button click, or a return
 * from a sub-screen in onActivityResult, checks login, real-name, face and certificate state and
 * opens the matching screen when a step is missing. Once every check passes, control goes
 * packSigToken → toPackSigToken → showDialog → packSignDate: the user enters a PIN, a picture hash
 * is signed locally, and a request is posted to the server on a worker thread. The server's file
 * signature is then verified with the stored signing certificate, and the outcome goes to
 * SignService.onServerHandler. Fields such as strpin, privateKey and fileHash1 carry state between
 * these steps, so toPackSigToken must run before the worker thread reads fileHash1.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.ActivityList;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.bean.SignCertPkibean;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.GetCertListRespHandle;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;
import com.g4b.shiminrenzheng.cau.model.GetCertListRequestParam;
import com.g4b.shiminrenzheng.cau.model.GetCertListResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.dialog.NewPinDialog2;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.server.SignService;
import com.g4b.shiminrenzheng.util.CaCSRUtil;
import com.g4b.shiminrenzheng.util.CipherUtil;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.P12DataUtil;
import com.g4b.shiminrenzheng.util.SignUtils2;
import com.g4b.shiminrenzheng.util.Sp;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.Response;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:服务器签名的时候，调用的认证功能
 */

public class Bridge3AppActivity2 extends BaseActivity {

    private Bitmap rectBitmap;
    private byte[] imageBestData;
    /**
     * These three fields hold the raw extras that every path finally passes to packSigToken.
     */
    String authzinfo;
    String signfileinfo;
    String resulthandle;
    String strSignobg = null;
    String requestSigTokenresulthandle = null;
    String strpin = null;
    PublicKey publicKey = null;
    PrivateKey privateKey = null;
    CaCSRUtil caCSRUtil = new CaCSRUtil();
    /**
     * Set from the "fileHash" key in toPackSigToken and read later on the worker thread as Base64
     * data, so it must be assigned before the PIN is confirmed.
     */
    String fileHash1 = null;
    public static String info;
    public static String verifiedResult;
    String certB64resulthandle = null;

    /**
     * Static, so the result handle given to toPackSigToken is kept at class level rather than per
     * screen instance.
     */
    public static String packSignTokenresulthandle = null;
    private Button mbutton;
    SignService signService;
    private NewPinDialog2 pinDialog;
    String idCardNumber;
    /**
     * Both values are read when the instance is built, keyed by the unified user id at that
     * moment. The resultCode 12 branch of onActivityResult replaces them before they are handed to
     * the face screen.
     */
    String cardName = Sp.getString(Common.userName(OpenamStorage.readUnifyUserId()));
    String cardNum = Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId()));
    public static String userinfo;
    private String uuid;
    private static int PAGE_INTO_LIVENESS = 100;
    public Dialog progressDialog;


    /**
     * Layout resource returned to BaseActivity.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_bridge3_app2;
    }


    /**
     * Left empty; all setup of this screen happens in onCreate.
     */
    @Override
    protected void init() {

    }


    /**
     * The launching intent must carry extras, since getExtras() returns null when there are none
     * and every read below would then throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mbutton = (Button) findViewById(R.id.btn_bridgeSign);
        String type = (String) getIntent().getExtras().get("type");
        authzinfo = (String) getIntent().getExtras().get("authzinfo");
        signfileinfo = (String) getIntent().getExtras().get("signfileinfo");
        resulthandle = (String) getIntent().getExtras().get("resulthandle");
        idCardNumber = (String) getIntent().getExtras().get("idCardNumber");
        ActivityList.getInstance().lastActivity();
        // The checks run in a fixed order: access token, then real-name flag, then face-verified
        // flag, then a stored certificate serial. The first one that fails opens its own screen,
        // and only when all pass does the server certificate list get fetched.
        mbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing access token sends the user to login first.
                if (OpenamStorage.readAccssToken() == "" || OpenamStorage.readAccssToken() == null) {
                    noLogin();
                } else {
                    // 先判断是否真的有证书: 1.是否实名  2：是否实人 3：是否办证
                    if (Sp.getString(Common.realNameVerified(OpenamStorage.readUnifyUserId())).equals("1")) {
                        if (Sp.getString(Common.realManVerified(OpenamStorage.readUnifyUserId())).equals("1")) {
                            // A non-null stored serial only shows a certificate was saved locally;
                            // GetCertList then checks it against the server's list.
                            if (Sp.getString(Common.certSn(Common.index)) != null) {
                                GetCertList();
                            } else {
                                noCert();
                            }
                        } else {
                            noRealMan();
                        }
                    } else {
                        noRealName();
                    }
                }
            }
        });

    }

    /**
     * Shows progress and asks the server for the user's certificate list; the callback either
     * moves on to toSign or to noCert, dismissing progress in both cases and on error.
     */
    private void GetCertList() {
        getInStanceProgress(mContext);
        Toast.makeText(mContext, "检测证书有效性", Toast.LENGTH_SHORT).show();
        GetCertListRequestParam getCertListRequestParam = new GetCertListRequestParam();
        CauAPI.getInstant().getCertList(mContext, getCertListRequestParam, new GetCertListRespHandle() {
            @Override
            public void onSuccess(GetCertListResp resp) {
                String msg = resp.getMsg();
                Log.d("MainActivity", msg);
                String[] mobileid = resp.getMobileHardwId();
                String mobileDeviceid = getMobileDeviceid();
                String[] certUsageType = resp.getCertUsageType();
                String[] certSn = resp.getCertSn();
                // certUsageType and certSn are walked as parallel arrays. Usage "1" is compared
                // with the stored certSn and usage "2" with the stored signcertSn, and the first
                // match stops the loop. Example: usage ["1","2"], serials ["A","B"], stored certSn
                // "X" and signcertSn "B": index 0 misses and is not last, and index 1 matches "B",
                // so toSign runs.
                if (certUsageType.length > 0) {
                    for (int i = 0; i < certUsageType.length; i++) {
                        if (certUsageType[i].equals("1")) {
                            if (Sp.getString(Common.certSn(Common.index)).equals(certSn[i])) {
                                getDisProgress();
                                toSign();
                                break;
                            } else {
                                // noCert runs only when the last index misses. If the last entry
                                // has a usage other than "1" or "2", the loop ends with neither
                                // toSign nor noCert having run.
                                if (i == certUsageType.length - 1) {
                                    getDisProgress();
                                    noCert();
                                    break;
                                }
                            }
                        } else if (certUsageType[i].equals("2")) {
                            if (Sp.getString(Common.signcertSn(Common.index)).equals(certSn[i])) {
                                getDisProgress();
                                toSign();
                                break;
                            } else {
                                if (i == certUsageType.length - 1) {
                                    getDisProgress();
                                    noCert();
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    getDisProgress();
                    noCert();
                }
            }

            @Override
            public void onError(ErrorResp resp) {
                Toast.makeText(mContext, resp.getMsg(), Toast.LENGTH_SHORT).show();
                getDisProgress();
            }
        });
    }

    /**
     * Only proceeds when the ID card number from the caller equals the ID stored for the logged-in
     * user; otherwise a toast asks the user to log in with the matching account.
     */
    private void toSign() {
        Log.d("xxxxxxxxxxxx", idCardNumber);
        Log.d("xxxxxxxxxxxx", Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId())));
        if (idCardNumber.equals(Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId())))) {
            packSigToken(authzinfo, signfileinfo, resulthandle);
        } else {
            Toast.makeText(this, "请使用对应的账号登录!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Every sub-screen here and below is started with request code 12, so all their results arrive
     * in the same onActivityResult branch. The string extra tells the target screen which flow it
     * was opened from.
     */
    private void noLogin() {
        Toast.makeText(this, "您还没有登录", Toast.LENGTH_SHORT).show();
        Intent loginpre = new Intent(this, LoginActivity.class);
        loginpre.putExtra("loginSign", "bridge3appLogin");
        startActivityForResult(loginpre, 12);
    }


    private void noRealName() {
        Toast.makeText(this, "您还没有进行实名认证", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(mContext, IdCardOcrActivity.class);
        intent.putExtra("realNameSign", "bridge3appIdCard");
        startActivityForResult(intent, 12);
    }

    private void noRealMan() {
        Toast.makeText(this, "您还没有进行实人认证", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, faceActivity.class);
        intent.putExtra("cert1", "bridge3appFace");
        intent.putExtra("cardName", cardName).putExtra("cardNumber", cardNum);
        startActivityForResult(intent, 12);
    }

    /**
     * A missing certificate also opens the face screen, only with a different marker extra,
     * passing the stored name and ID number along.
     */
    private void noCert() {
        Toast.makeText(this, "您还没有证书", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, faceActivity.class);
        intent.putExtra("cert1", "bridge3appCertSign");
        intent.putExtra("cardName", cardName).putExtra("cardNumber", cardNum);
        startActivityForResult(intent, 12);
    }


    /**
     * Public entry point that simply hands the three caller strings to toPackSigToken.
     */
    public void packSigToken(String signcertauthz, String fileHashInfo, String resultHandle) {
        toPackSigToken(signcertauthz, fileHashInfo, resultHandle);
    }


    /**
     * Only request code 12 is handled. The result code chooses how much of the check chain is
     * repeated before signing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            // This branch is logged as a return from login and reruns the whole chain, including
            // the ID card comparison from toSign.
            if (resultCode == 11) {
                Log.d("ConfirmLoginActivity", "登录成功返回!");
                if (Sp.getString(Common.realNameVerified(OpenamStorage.readUnifyUserId())).equals("1")) {
                    if (Sp.getString(Common.realManVerified(OpenamStorage.readUnifyUserId())).equals("1")) {
                        if (Sp.getString(Common.certSn(Common.index)) != null) {
                            if (idCardNumber.equals(Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId())))) {
                                packSigToken(authzinfo, signfileinfo, resulthandle);
                            } else {
                                Toast.makeText(this, "请使用对应的账号登录!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            noCert();
                        }
                    } else {
                        noRealMan();
                    }
                } else {
                    noRealName();
                }

            }
            // This branch takes the name and number from the returned intent and resumes from the
            // face-verified check, so data must be non-null here.
            if (resultCode == 12) {
                cardName = data.getStringExtra("cardName");   // 实名认证通过的身份交给后面的认证
                cardNum = data.getStringExtra("cardNumber");
                if (Sp.getString(Common.realManVerified(OpenamStorage.readUnifyUserId())).equals("1")) {
                    if (Sp.getString(Common.certSn(Common.index)) != null) {
                        packSigToken(authzinfo, signfileinfo, resulthandle);

                    } else {
                        noCert();
                    }
                } else {
                    noRealMan();
                }
            }
            // This branch only checks the stored certificate serial and the ID card number before
            // signing.
            if (resultCode == 13) {
                if (Sp.getString(Common.certSn(Common.index)) != null) {
                    if (idCardNumber.equals(Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId())))) {
                        packSigToken(authzinfo, signfileinfo, resulthandle);
                    } else {
                        Toast.makeText(this, "请使用对应的账号登录!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    noCert();
                }
            }
        }


    }

    //服务器签名认证，并且签名
    public void toPackSigToken(final String signcertauthz, String fileHashInfo, final String resultHandle) {
        // Expects signcertauthz shaped like {"picAuthz":{"picHash":...}} and fileHashInfo like
        // {"fileId":...,"fileHash":...}.
        Log.i("SigCertPki", "222222222222222222222");
        packSignTokenresulthandle = resultHandle;
        //将图片的authz传给服务器 需要picHash fileHash fileId
        JSONObject jspichash;
        JSONObject jsonObject;
        String fileId = null;
        String picMD5 = null;
        // Cleared first so a parse failure leaves null rather than the hash from an earlier call.
        fileHash1 = null;
        try {
            jspichash = new JSONObject(signcertauthz);
            jsonObject = new JSONObject(fileHashInfo);
            JSONObject picMD5Author = (JSONObject) jspichash.get("picAuthz");
            picMD5 = (String) picMD5Author.get("picHash");
            fileId = (String) jsonObject.get("fileId");
            fileHash1 = (String) jsonObject.get("fileHash");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is created once and reused, so later calls only show it again.
        if (pinDialog == null) {
            pinDialog = new NewPinDialog2(this);
            pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        showDialog(picMD5, fileId, fileHash1);

    }

    /**
     * The confirm listener is set on every call and replaces the previous one, so each confirm
     * carries the hashes from the latest request.
     */
    private void showDialog(final String picMD5, final String fileId, final String fileHash) {
        pinDialog.show();
        pinDialog.setOnComfirmClickListener(new NewPinDialog2.OnComfirmClickListener() {
            @Override
            public void onComfirmClick(String pin) {
                // strpin is stored for later use: packSignDate hashes it for the request, and the
                // worker thread uses its MD5 as the P12 password.
                strpin = pin;
                pinDialog.dismiss();
                packSignDate(pin, picMD5, fileId, fileHash);
            }
        });


    }

    /**
     * Loads the private key from the local keystore with the PIN, decrypts the stored key slice,
     * signs picMD5 + timestamp, builds the request JSON and posts it from a worker thread.
     */
    private void packSignDate(String pin, String picMD5, String fileId, String fileHash) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the phone-state permission and throws
        // SecurityException without it; the value is sent as mobileHardwId.
        String sMEI = telephonyManager.getDeviceId();
        String decyptprivkey = null;
        String datetime = null;
        String picHashSigValue = null;
        try {
            // Format "yyyy-MM-dd HH:mm:ss:SSS". This same string is both signed and sent as
            // "timestamp".
            datetime = getCurrentTime();
            // Without a local keystore the caller gets an error callback, a toast is shown and
            // nothing is sent.
            boolean ifhave = caCSRUtil.ifHaveStore(Bridge3AppActivity2.this);
            if (!ifhave) {
                error("本地没有Keystore的文件，你本地并没有证书");
                Log.i("SignCertPki", "本地没有Keystore的文件，你本地并没有证书");
                Toast.makeText(this, "本地没有Keystore的文件，你本地并没有证书", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The map's "privatekey" entry is Base64 PKCS#8 key data; a wrong PIN surfaces as
                // one of the keystore exceptions caught below.
                Map<String, String> map = caCSRUtil.ReadStore(pin);
                String prikey = map.get("privatekey");
                byte[] prikeyBytes = org.bouncycastle.util.encoders.Base64.decode(prikey);
                PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(prikeyBytes);
                // RSA is tried first. Any failure falls back to EC through the BC provider, and a
                // failure there goes to the outer catch blocks.
                try {
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    privateKey = keyFactory.generatePrivate(pKCS8EncodedKeySpec);
                } catch (Exception e) {
                    privateKey = KeyFactory.getInstance("EC", "BC").generatePrivate(pKCS8EncodedKeySpec);
                }
                Log.i("SignCertPki", "私钥已经拿到了");
                //拿到私钥片段
                String prisign = Sp.getString(Common.private_cert_sign(Common.index));
                Log.i("私钥片段", "run: 拿下来解密私钥片段22222222");
                //解密私钥片段
                byte[] decypt = CipherUtil.decryptContent(Base64.decode(prisign), privateKey);
                decyptprivkey = new String(decypt);
                Log.i("私钥片段", "run: 拿下来解密私钥片段22222222");
                byte[] sign = null;
                // The key algorithm picks the signature scheme: RSA uses SHA1WithRSA and EC uses
                // SM3WithSM2. The signed bytes are picMD5 directly followed by datetime.
                if ("RSA".equalsIgnoreCase(privateKey.getAlgorithm())) {
                    sign = SignUtils2.signing((picMD5 + datetime).getBytes(), privateKey, "SHA1WithRSA");
                } else if ("EC".equalsIgnoreCase(privateKey.getAlgorithm())) {
                    sign = SignUtils2.signing((picMD5 + datetime).getBytes(), privateKey, "SM3WithSM2");
                }
                picHashSigValue = org.bouncycastle.util.encoders.Base64.toBase64String(sign);


            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
            Log.i("SigCertPki", "从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
            Toast.makeText(this, "获取私钥报错，密码是否正确！", Toast.LENGTH_LONG).show();
            return;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            error("转化为私钥对象的时候报错！！！");
            Log.i("SigCertPki", "转化为私钥对象的时候报错！！！");
            Toast.makeText(this, "转化为私钥对象的时候报错！", Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题，请判断密码是否正确！！");
            Log.i("SigCertPki", "从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
            Toast.makeText(this, "获取私钥报错，密码是否正确！", Toast.LENGTH_LONG).show();
            return;
        } catch (CertificateException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题！！！");
            return;
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题！！！");
            return;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题！！！");
            return;
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        JSONObject signCertobj = new JSONObject();
        // The PIN goes out as MD5(MD5(pin)), while the P12 password on the worker thread is the
        // single MD5.
        String stringMD5 = MD5Util.string2MD5(strpin);
        String pinMD5 = MD5Util.string2MD5(stringMD5);
        try {
            // Request layout: token and user id at the top level, then authzInfo.picAuthz with the
            // hash and its signature, sigCertInfo.priKeySlice, identInfo with the name and MD5 of
            // the ID number, sigFileInfo with fileId and fileHash, and the timestamp.
            signCertobj.put("uniToken", OpenamStorage.readAccssToken());
            signCertobj.put("unifyUserUuid", OpenamStorage.readUnifyUserId());
            signCertobj.put("mobileHardwId", sMEI);
            signCertobj.put("signCertPinMD5", pinMD5);
            JSONObject picobj = new JSONObject();
            picobj.put("picHash", picMD5);
            picobj.put("picHashSigValue", picHashSigValue);
            JSONObject authzObj = new JSONObject();
            authzObj.put("picAuthz", picobj);
            signCertobj.put("authzInfo", authzObj);
            JSONObject prikeycobj = new JSONObject();
            prikeycobj.put("priKeySlice", decyptprivkey);
            signCertobj.put("sigCertInfo", prikeycobj);
            JSONObject identInfoobj = new JSONObject();
            identInfoobj.put("fullname", Sp.getString(Common.userName(OpenamStorage.readUnifyUserId())));
            identInfoobj.put("identCardHash", MD5Util.string2MD5(Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId()))));
            signCertobj.put("identInfo", identInfoobj);
            JSONObject filehashobj = new JSONObject();
            filehashobj.put("fileId", fileId);
            filehashobj.put("fileHash", fileHash);
            signCertobj.put("sigFileInfo", filehashobj);
            signCertobj.put("timestamp", datetime);
            final String orgString = signCertobj.toString();


            // The blocking execute() runs on a new thread because Android forbids network calls on
            // the main thread. The success and error callbacks are therefore also called on this
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String signfilerespose = null;
                    try {
                        Response response = OkHttpUtils
                                .postString()
                                .url(ServerNetAPI.GEN_SIGN_FILE_SIGNATURE)
                                .addHeader("Authorization", "Bearer " + OpenamStorage.readAccssToken())
                                .content(orgString)
                                .build()
                                .execute();
                        // Either IOException leaves signfilerespose null. Gson returns null for
                        // null input, so pkiresultCode is null and the error branch reports it.
                        try {
                            signfilerespose = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Gson gson = new Gson();
                    SignCertPkibean signCertPkibean = gson.fromJson(signfilerespose, SignCertPkibean.class);
                    String pkiresultCode = signCertPkibean == null ? null : signCertPkibean.getResultCode();
                    // Only resultCode "1" is treated as success; any other value, including a
                    // missing body, goes to the error callback with the raw response.
                    if ("1".equals(pkiresultCode)) {
                        //在这里拿到了证书，
                        String personsigncert = Sp.getString(Common.signcert(Common.index));
                        X509Certificate signCertificate = P12DataUtil.getX509CertFromP12Data(personsigncert, MD5Util.string2MD5(strpin)).get(0);
                        publicKey = signCertificate.getPublicKey();
                        boolean verify = false;
                        try {
                            // Checks that the server's Base64 signFileSignature signs the decoded
                            // fileHash1, using the same algorithm mapping as the local signing
                            // step.
                            if ("RSA".equalsIgnoreCase(publicKey.getAlgorithm())) {
                                verify = SignUtils2.verifySigning(Base64.decode(signCertPkibean.getSignFileSignature()),
                                        Base64.decode(fileHash1), publicKey, "SHA1WithRSA");
                            } else if ("EC".equalsIgnoreCase(publicKey.getAlgorithm())) {
                                verify = SignUtils2.verifySigning(Base64.decode(signCertPkibean.getSignFileSignature()),
                                        Base64.decode(fileHash1), publicKey, "SM3WithSM2");
                            }
                            if (verify) {
                                Log.i("SigCertPki", "验证签名成功" + verify);
                                Log.i("SigCertPki", "requestSigToken: " + signfilerespose);
                                // The raw response is parsed again only to pull out the
                                // signFileSignature string, which is passed to success before
                                // ActivityList exits.
                                JSONObject jsonObject = new JSONObject(signfilerespose);
                                String signFileSignature = jsonObject.getString("signFileSignature");
                                Log.i("SigCertPki", signFileSignature + "验签通过");
                                Log.i("SigCertPki", "requestSigToken: " + signfilerespose);
                                success(signFileSignature);
                                ActivityList.getInstance().exit();
                            } else {
                                // A failed check reports through the error callback and leaves the
                                // screen open.
                                error("验证签名失败" + verify);
                                Log.i("SigCertPki", "验证签名失败" + verify);
                            }

                        } catch (UnrecoverableEntryException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (KeyStoreException e) {
                            e.printStackTrace();
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                        } catch (SignatureException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NoSuchProviderException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.i("SigCertPki", "requestSigToken: " + signfilerespose);
                        Log.i("SigCertPki", "requestSigToken: " + "调用出错了" + signfilerespose);
                        error("requestSigToken: " + "调用出错了" + signfilerespose);
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * A new formatter is made on each call because SimpleDateFormat is not safe to share across
     * threads; format itself does not throw ParseException.
     */
    public String getCurrentTime() throws ParseException {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return formatter.format(currentTime);
    }

    //统一回调结果
    //服务端回调返回结果
    public void error(String errorMsg) {
        // Sends {"code":"0","msg":errorMsg} to the handler; when no handler is registered the
        // message is dropped.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "0");
            jsonObject.put("msg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (SignService.onServerHandler != null) SignService.onServerHandler.Error(jsonObject.toString());

    }

    //服务端回调返回结果
    public void success(String successMsg) {
        // Same shape as error but with code "1"; the msg is the server's file signature.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "1");
            jsonObject.put("msg", successMsg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Bridge3AppActivity", jsonObject.toString());
        if (SignService.onServerHandler != null) SignService.onServerHandler.Success(jsonObject.toString());

    }


    /**
     * Page start and resume calls here must pair with the end and pause calls in onPause so page
     * time is counted.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Bridge3AppActivity");
        MobclickAgent.onResume(this);          //统计时长
    }

    /**
     * Ends the page opened in onResume; leaving it out would leave the page's timing unmatched.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Bridge3AppActivity");  //不能遗漏
        MobclickAgent.onPause(this);
    }


}
