/*
 * Bridges a web page's JavaScript to local certificate signing. The page calls the annotated
 * methods, which either post a Message to mhandle or, for signing, open a PIN dialog on the UI
 * thread. Once the PIN is confirmed, packSignDate unlocks the stored private key, signs the face
 * hash plus a timestamp, and builds a Base64 JSON package for requestSigToken. requestSigToken
 * posts it from a worker thread, verifies the returned file signature against the stored
 * certificate, and reports back through mhandle, which calls the page's ids3rdSDK functions.
 * Per-request state lives in instance fields, so a second request started before the first replies
 * overwrites it.
 */
package com.g4b.shiminrenzheng.g4bpki;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.activity.WebActivity;
import com.g4b.shiminrenzheng.activity.faceActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.bean.SignCertPkibean;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.custom.CustomDialog;
import com.g4b.shiminrenzheng.dialog.NewPinDialog2;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.handle.RefreshTokenIfNeedHandle;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.util.CaCSRUtil;
import com.g4b.shiminrenzheng.util.CipherUtil;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.P12DataUtil;
import com.g4b.shiminrenzheng.util.SignUtils2;
import com.g4b.shiminrenzheng.util.Sp;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import okhttp3.Response;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class SigCertPki{
    /**
     * Used to check whether a keystore exists and to read the private key out of it with the
     * user's PIN.
     */
    CaCSRUtil caCSRUtil = new CaCSRUtil();
        /**
         * Filled by packSignDate with the Base64 form of the package JSON; requestSigToken decodes
         * it back before posting.
         */
        String strSignobg = null;//打包给服务器返回全局变量  base64
        /**
         * Set by requestSigToken; every requestSigTokenWithoutPackageResponse callback in mhandle
         * echoes it so the page can match the reply to its call.
         */
        String requestSigTokenresulthandle = null;//签名后返回的 handle全局变量
        /**
         * Set when the PIN is confirmed. It is read again later: hashed twice for the package, and
         * hashed once on the worker thread as the P12 password.
         */
        String strpin = null;//pin码全局变量
        PublicKey publicKey=null;//签名证书的公钥
        PrivateKey privateKey=null;//签名证书的私钥
        /**
         * Base64 file hash copied from sigFileInfo; the worker thread decodes it as the data that
         * the server's signature must cover.
         */
        String fileHash1 = null;//文件哈希
       /**
        * Kept in a field rather than in the message, because case 8 of mhandle reads it when
        * building the callback.
        */
       String certB64resulthandle=null;//证书base64请求的handle
    public static String packSignTokenresulthandle = null;//打包签名请求的handle
    /**
     * Only written by case 0 of mhandle, where it receives the error text.
     */
    public static String PackSignTokenJson = null;//pk3返回给h5的包数据
    /**
     * Supplies runOnUiThread, system services and the webView that receives every javascript:
     * callback URL.
     */
    WebActivity context;

    public SigCertPki(WebActivity webActivity) {
        this.context = webActivity;
    }

    /**
     * Created lazily on the first request and reused afterwards; its confirm listener is replaced
     * on every show.
     */
    private NewPinDialog2 pinDialog;

    //请求打包签名包
    public void packSigToken(String authzInfo, String sigFileInfo, String resulthandle1) {
        // Inputs are copied to static fields, so the latest request's values are visible to all
        // instances. Showing the dialog requires the UI thread, which
        // requestSigTokenWithoutPackage provides.
        staauthzInfo = authzInfo;
        stasigFileInfo = sigFileInfo;
        staresulthandle1 = resulthandle1;
        toPackSigToken(authzInfo,sigFileInfo,resulthandle1);
    }

    @JavascriptInterface//请求签名，pin码框要在主线程弹出
    public void requestSigTokenWithoutPackage(final String authzInfo, final String sigFileInfo, final String resulthandle1) {
        // Methods exposed to JavaScript run on a WebView background thread, so the dialog work is
        // moved onto the UI thread here.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                packSigToken(authzInfo,sigFileInfo,resulthandle1);
            }
        });
    }

    @JavascriptInterface//获取手机号码
    public void getPhoneNum(String resulthandle) {
        // Only the result handle travels in the message; the handler reads the stored mobile
        // number on its own thread (case 5).
        Message msg = new Message();
        msg.what = 5;
        msg.obj = resulthandle;
        mhandle.sendMessage(msg);
        Log.i("SigCertPki", "getPhoneNum:111111111111111111111111111111111111111111111111 ");
    }

    @JavascriptInterface//读取签名证书内容
    public void getSignCertInfo(String resulthandle) {
        Log.i("SigCertPki", "getPhoneNum:2222222222222222222222222222222222222 ");
        // Posts code 6; the handler builds the certificate JSON from stored preferences and passes
        // this handle back to the page.
        Message msg = new Message();
        msg.what = 6;
        msg.obj = resulthandle;
        mhandle.sendMessage(msg);
    }

    @JavascriptInterface//返回首页
    public void popView() {
        // Code 7 makes the handler start MainActivity.
        Message msg = new Message();
        msg.what = 7;
        mhandle.sendMessage(msg);
    }

    @JavascriptInterface//证书base 64
    public void certB64(String resulthandle) {
        // The certificate text is read here, on the calling thread, and carried in msg.obj; the
        // handle waits in certB64resulthandle for case 8.
        certB64resulthandle = resulthandle;
        Message msg = new Message();
        msg.what = 8;
        msg.obj = Sp.getString(Common.Base64signcertx509(Common.index));
        mhandle.sendMessage(msg);
        Log.i("123456", "onCreate: " + Sp.getString(Common.Base64signcertx509(Common.index)));
    }

    public void toPackSigToken(String authzInfo, String sigFileInfo, String resulthandle) {
        Log.i("SigCertPki", "222222222222222222222");
        String picMD5 = null;//人脸哈希
        String fileId = null;//文件id
        String fileHash = null;//文件哈希
        // Stored statically so the JSON building in packSignDate can hand it to requestSigToken.
        packSignTokenresulthandle = resulthandle;
        // Cleared first so that a parse failure leaves null rather than the previous request's
        // hash.
        fileHash1 = null;
        try {
            // Expected shapes: authzInfo {"picAuthz":{"picHash":...}} and sigFileInfo
            // {"fileId":...,"fileHash":...}. A missing key throws JSONException, the remaining
            // locals stay null, and the dialog still opens.
            JSONObject authzJson = new JSONObject(authzInfo);//将字符串强制换化成json
            JSONObject jsonObject = new JSONObject(sigFileInfo);
            picMD5 = (String) ((JSONObject) authzJson.get("picAuthz")).get("picHash");
            fileId = (String) jsonObject.get("fileId");
            fileHash = (String) jsonObject.get("fileHash");
            fileHash1=fileHash;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Built once per instance; the title bar is removed before the first show.
        if (pinDialog == null) {
            pinDialog = new NewPinDialog2(context);
            pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        showDialog(picMD5, fileId, fileHash);
    }

    public static String staauthzInfo;

    private void showDialog(String picMD5, String fileId, String fileHash) {
        pinDialog.show();
        // Each call replaces the listener, so a confirm uses the picMD5, fileId and fileHash of
        // the most recent request only.
        pinDialog.setOnComfirmClickListener(new NewPinDialog2.OnComfirmClickListener() {
            @Override
            public void onComfirmClick(String pin) {
                strpin = pin;
                pinDialog.dismiss();
                // checkToken may show the lock dialog, but it does not gate signing. That decision
                // is made by isChangePinOverTimes, which also seeds today's counter to "0" if it
                // is absent; packSignDate's catch blocks rely on that seed for Integer.valueOf.
                checkToken();
                if (!isChangePinOverTimes()) {
                    packSignDate(pin, picMD5, fileId, fileHash);//打包工作
                }
            }
        });
    }

    //当天pin码错误次数是否已达到6次
    public boolean isChangePinOverTimes() {
        // The counter key combines the user id with an unpadded year+month+day string, where month
        // is Calendar.MONTH plus 1. A new day gives a new key, so the count starts over.
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
        String date = year + month + day;//年月日的形式

        // A missing or empty value is seeded with "0", so the comparison below never runs on null.
        if ("".equals(Sp.getString(Common.changePinTimes(OpenamStorage.readUnifyUserId(), date)))
                || Sp.getString(Common.changePinTimes(OpenamStorage.readUnifyUserId(), date)) == null
                ) {
            Sp.putString(Common.changePinTimes(OpenamStorage.readUnifyUserId(), date),"0");
        }

        // This is an exact string match. Since failures add 1 starting from "0", the lock applies
        // after six consecutive failures on the same day.
        return Sp.getString(Common.changePinTimes(OpenamStorage.readUnifyUserId(), date)).equals("6");
    }

    private void checkToken() {
        // After the refresh callback, an unauthenticated session only gets a toast; otherwise
        // isLock decides whether to show the lock dialog.
        RefreshTokenIfNeedHandle refreshTokenIfNeedHandle = new RefreshTokenIfNeedHandle();
        refreshTokenIfNeedHandle.refreshTokenIfNeed().onNext(new RefreshTokenIfNeedHandle.INext() {
            @Override
            public void doNext(ErrorResp errorResp) {
                if (!OpenamAPI.authed()) {
                    Toast.makeText(context, "你的token过期了，请重新登录", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    isLock();
                }
            }
        });
    }

    public void isLock() {
        // When locked, a toast is followed by a two-button dialog: "忘记PIN码" opens faceActivity
        // with extra cert1=deleteCert1, and "退出" opens MainActivity.
        if (isChangePinOverTimes()) {
            Toast.makeText(context, "您今天输入pin码错误次数已经超过限制，本功能已被锁定，请于明天重试", Toast.LENGTH_LONG).show();
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("您今天输入pin码错误次数已经超过限制，本功能将锁定一天。可以点击“忘记密码”进行重新下载证书操作");
            builder.setPositiveButton("忘记PIN码",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent1 = new Intent(context, faceActivity.class);
                            intent1.putExtra("cert1", "deleteCert1");
                            ActivityUtils.startActivity(intent1);
                        }
                    });
            builder.setNegativeButton("退出",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, MainActivity.class);
                            ActivityUtils.startActivity(intent);
                        }
                    });
            builder.create().show();
        }//pin码错误次数达到6次
    }

    private void packSignDate(String pin, String picMD5, String fileId, String fileHash) {
        // getDeviceId needs the READ_PHONE_STATE permission; the value is sent as mobileHardwId.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();//手机设备号
        String picHashSigValue=null;//人脸签名
        String priKeySlice=null;//私钥还原
        String datetime=null;
        try {
            datetime=getCurrentTime();
            // Without a local keystore, the method returns after a toast and leaves the PIN
            // counter untouched.
            boolean ifhave = caCSRUtil.ifHaveStore(context);//确认是否下载过证书
            if (ifhave) {
                // ReadStore opens the store with the PIN; the "privatekey" entry is Base64 PKCS#8
                // bytes.
                Map<String, String> map = caCSRUtil.ReadStore(pin);//取出私钥
                String prikey = map.get("privatekey");
                byte[] prikeyBytes = Base64.decode(prikey);
                PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(prikeyBytes);
                //创建密钥工厂
                try {
                    // RSA is tried first. If that parse fails for any reason, the same bytes are
                    // parsed as EC through the BC provider, and errors from that retry propagate
                    // to the outer catches.
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    //生成私钥对象
                    privateKey = keyFactory.generatePrivate(pKCS8EncodedKeySpec);
                }catch (Exception e){
                    KeyFactory keyFactory = KeyFactory.getInstance("EC","BC");
                    //生成私钥对象
                    privateKey = keyFactory.generatePrivate(pKCS8EncodedKeySpec);
                }

                Log.i("SignCertPki", "私钥已经拿到了");

                // A ciphertext stored per Common.index is decrypted with the private key; the
                // plaintext becomes sigCertInfo.priKeySlice in the package.
                String prisign = Sp.getString(Common.private_cert_sign(Common.index));
                Log.i("私钥片段", "run: 拿下来解密私钥片段22222222" + prisign );
        byte[] decypt = CipherUtil.decryptContent(Base64.decode(prisign), privateKey);
        priKeySlice=new String(decypt);

                byte[] sign=null;
                // The algorithm follows the key: RSA signs with SHA1WithRSA and EC with
                // SM3WithSM2. The signed bytes are picMD5 followed by datetime, e.g. "ab12" and
                // time T give "ab12"+T in the platform charset.
                if("RSA".equalsIgnoreCase(privateKey.getAlgorithm())){
                    sign = SignUtils2.signing((picMD5+datetime).getBytes(), privateKey,"SHA1WithRSA");
                }else if("EC".equalsIgnoreCase(privateKey.getAlgorithm())){
                    sign = SignUtils2.signing((picMD5+datetime).getBytes(), privateKey,"SM3WithSM2");
                }

                // Assigned last, so any earlier exception leaves it null for the check after the
                // catches.
                picHashSigValue = org.bouncycastle.util.encoders.Base64.toBase64String(sign);

            } else {
                Log.i("SignCertPki", "本地没有Keystore的文件，你本地并没有证书");
                Toast.makeText(context, "本地没有Keystore的文件，你本地并没有证书", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Calendar calendar = Calendar.getInstance();
            String year = calendar.get(Calendar.YEAR) + "";
            String month = (calendar.get(Calendar.MONTH) + 1) + "";
            String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
            String date = year + month + day;//年月日的形式
            // Example: a stored "2" gives times 3 and changeTimes 3, so the toast warns of 3 more
            // tries. A stored "5" gives 6, no toast is shown, and checkToken then leads isLock to
            // see "6" and show the lock dialog.
            int times = Integer.valueOf(Sp.getString(Common.changePinTimes(OpenamStorage.readUnifyUserId(), date))) + 1;
            int changeTimes = 6-times;
            Sp.putString(Common.changePinTimes(OpenamStorage.readUnifyUserId(), date), times + "");
            checkToken();
            if (changeTimes > 0) {
                Log.i("SigCertPki", "从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
                Toast.makeText(context, "获取私钥报错，密码是否正确！如果再连续输入" + changeTimes + "次错误本功能今天将被锁定", Toast.LENGTH_LONG).show();
            }
            return;
        } catch (InvalidKeySpecException e) {
            // A key-spec failure returns without counting an attempt.
            e.printStackTrace();
            Log.i("SigCertPki", "转化为私钥对象的时候报错！！！");
            Toast.makeText(context, "转化为私钥对象的时候报错！", Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Calendar calendar = Calendar.getInstance();
            String year = calendar.get(Calendar.YEAR) + "";
            String month = (calendar.get(Calendar.MONTH) + 1) + "";
            String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
            String date = year + month + day;//年月日的形式
            int times = Integer.valueOf(Sp.getString(Common.changePinTimes(OpenamStorage.readUnifyUserId(), date))) + 1;
            int changeTimes = 6-times;
            Sp.putString(Common.changePinTimes(OpenamStorage.readUnifyUserId(), date), times + "");
            checkToken();
            if(changeTimes>0){
                Log.i("SigCertPki", "从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
            Toast.makeText(context, "获取私钥报错，密码是否正确！如果再连续输入" + changeTimes + "次错误本功能今天将被锁定", Toast.LENGTH_LONG).show();
            }
            return;
            } catch (CertificateException e) {
            // The remaining exceptions are only printed; control reaches the null check below and
            // shows the generic signing error.
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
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
        if (picHashSigValue == null) {//取私钥或签名出错，不打包
            Toast.makeText(context, "签名出错，请重试！", Toast.LENGTH_LONG).show();
            return;
        }
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
        String date = year + month + day;//年月日的形式
        //成功了就把changePinTimes值为0
        Sp.putString(Common.changePinTimes(OpenamStorage.readUnifyUserId(), date), "0");
        JSONObject signCertobj = new JSONObject();//创建签名证书的json对象
        // The package carries MD5(MD5(pin)), while the P12 is opened later with a single MD5.
        String strpinmd5 = MD5Util.string2MD5(MD5Util.string2MD5(strpin));//签名pin码的二次哈希
        try {
            // The access token and user id are read at packing time, after checkToken has had its
            // chance to refresh them.
            signCertobj.put("uniToken", OpenamStorage.readAccssToken());
            signCertobj.put("unifyUserUuid", OpenamStorage.readUnifyUserId());
            signCertobj.put("mobileHardwId", imei);
            signCertobj.put("signCertPinMD5", strpinmd5);
            JSONObject picobj = new JSONObject();//打包拿到的签名信息
            picobj.put("picHash", picMD5);
            picobj.put("picHashSigValue", picHashSigValue);
            JSONObject authzObj = new JSONObject();//拿到的签名
            authzObj.put("picAuthz", picobj);
            signCertobj.put("authzInfo", authzObj);
            JSONObject prikeycobj = new JSONObject();//存储的私钥
            prikeycobj.put("priKeySlice", priKeySlice);
            signCertobj.put("sigCertInfo", prikeycobj);
            JSONObject identInfoobj = new JSONObject();//拿到的用户信息
            identInfoobj.put("fullname", Sp.getString(Common.userName(OpenamStorage.readUnifyUserId())));
            // Only the MD5 of the stored ID number is sent, not the number itself.
            identInfoobj.put("identCardHash", MD5Util.string2MD5(Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId()))));
            signCertobj.put("identInfo", identInfoobj);
            JSONObject filehashobj = new JSONObject();//拿到的文件id和文件哈希
            filehashobj.put("fileId", fileId);
            filehashobj.put("fileHash", fileHash);
            signCertobj.put("sigFileInfo", filehashobj);
            // This is the same datetime string that was appended to picMD5 before signing, so the
            // signed text and the timestamp field always agree.
            signCertobj.put("timestamp", datetime);
            strSignobg = signCertobj.toString();//认为这个基本就是完整的数据
            // requestSigToken decodes this Base64 again, so the HTTP body is the plain JSON.
            strSignobg=new String(Base64.encode(strSignobg.getBytes()));

            requestSigToken(strSignobg, packSignTokenresulthandle);

        } catch (JSONException e) {
            e.printStackTrace();
            // Code 0 dismisses the PIN dialog and shows the text as a toast.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = "数据出错，请重新登录！！！";
            Log.i("SigCertPki", "handle发送");
            mhandle.sendMessage(msg);
        }


    }

    public void requestSigToken(final String packSigToken, final String resultHandle) {
        Log.i("SigCertPki", "进入请求！！！！！！！！！！！！！！！！！！！！！！！！！！！！！！");
        // Saved for every callback sent by mhandle for this request, including the error cases.
        requestSigTokenresulthandle = resultHandle;

        final String orgString=new String(org.bouncycastle.util.encoders.Base64.decode(packSigToken));
        // execute() blocks, and Android rejects network calls on the main thread, so the request
        // runs on a new thread; results return only through mhandle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
              try { response = OkHttpUtils.postString()
                        .url(ServerNetAPI.GEN_SIGN_FILE_SIGNATURE)
                        .addHeader("Authorization", "Bearer " + OpenamStorage.readAccssToken())
                        .content(orgString)
                        .build()
                        .execute();

                String responseBody = null;

                try {
                    // If the body cannot be read, responseBody stays null; Gson then returns null,
                    // which the check below reports as no result.
                    responseBody = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                SignCertPkibean signCertPkibean = gson.fromJson(responseBody, SignCertPkibean.class);
                if (signCertPkibean == null) {//没有读到返回内容
                    mhandle.obtainMessage(USER_ERROR_FUN, "签名服务没有返回结果").sendToTarget();
                    return;
                }

                // Only resultCode "1" counts as success; anything else forwards the server's msg
                // as an error.
                if ("1".equals(signCertPkibean.getResultCode())) {//证明返回成功
                      //验证签名是否成功
                      X509Certificate x509Certificate = P12DataUtil.getX509CertFromP12Data(Sp.getString(Common.signcert(Common.index)),
                              MD5Util.string2MD5(strpin)).get(0);//签名公钥
                      publicKey = x509Certificate.getPublicKey();

                      boolean verified=false;
                      // The verification algorithm follows the certificate key. For any other key
                      // type, verified stays false and the failure branch runs.
                      if("RSA".equalsIgnoreCase(publicKey.getAlgorithm())){
                          verified = SignUtils2.verifySigning(Base64.decode(signCertPkibean.getSignFileSignature()),  Base64.decode(fileHash1), publicKey,"SHA1WithRSA");
                      }else if("EC".equalsIgnoreCase(publicKey.getAlgorithm())){
                          verified = SignUtils2.verifySigning(Base64.decode(signCertPkibean.getSignFileSignature()),  Base64.decode(fileHash1), publicKey,"SM3WithSM2");
                      }
                    if (verified) {
                          Log.i("SigCertPki", "验证签名成功" + verified);
                        Log.i("SigCertPki", "requestSigToken: "+responseBody);

                            // The signature is re-read from the raw JSON; if the key is missing,
                            // JSONException maps to "签名返回数据出错".
                            JSONObject respJson=new JSONObject(responseBody);
                            String  signFileSignature = respJson.getString("signFileSignature");

                            Message msg = new Message();
                            msg.what =USER_REQUEST_FUN;
                            msg.obj = signFileSignature;//把信息存起来
                            Log.i("SigCertPki", signFileSignature+"验签通过");
                            mhandle.sendMessage(msg);//发信息到handler里
                          Log.i("SigCertPki", "requestSigToken: "+responseBody);

                    } else {
                        Message msg = new Message();
                        msg.what =USER_REQUEST_FUN;
                        // The failure reuses USER_REQUEST_FUN. mhandle tells it apart from a
                        // success only by searching for this appended suffix.
                        msg.obj = signCertPkibean.getMsg()+"，但是验签失败，并没有通过！！！";//把信息存起来
                        mhandle.sendMessage(msg);//发信息到handler里
                        Log.i("SigCertPki", "验证签名失败" + verified);
                    }
                } else {
                      Log.i("SigCertPki", "requestSigToken: "+responseBody);
                    Log.i("SigCertPki", "requestSigToken: 调用出错了"+responseBody);
                    Message msg = new Message();
                    msg.what = USER_ERROR_FUN;
                    msg.obj = signCertPkibean.getMsg();//把信息存起来
                    mhandle.sendMessage(msg);//发信息到handler里
                }
            } catch (IOException e) {
                    // Each exception becomes USER_ERROR_FUN with a fixed text, so the page always
                    // receives a -1 callback.
                    e.printStackTrace();
                    mhandle.obtainMessage(USER_ERROR_FUN, "网络连接超时").sendToTarget();
                } catch (SignatureException e) {
                    e.printStackTrace();
                    mhandle.obtainMessage(USER_ERROR_FUN, "验证签名出错").sendToTarget();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                    mhandle.obtainMessage(USER_ERROR_FUN, "验证签名出错").sendToTarget();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                    mhandle.obtainMessage(USER_ERROR_FUN, "验证签名出错").sendToTarget();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    mhandle.obtainMessage(USER_ERROR_FUN, "验证签名出错").sendToTarget();
                } catch (UnrecoverableEntryException e) {
                    e.printStackTrace();
                    mhandle.obtainMessage(USER_ERROR_FUN, "验证签名出错").sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mhandle.obtainMessage(USER_ERROR_FUN, "签名返回数据出错").sendToTarget();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    mhandle.obtainMessage(USER_ERROR_FUN, "签名返回数据出错").sendToTarget();
                } catch (NoSuchProviderException e) {
                    e.printStackTrace();
                    mhandle.obtainMessage(USER_ERROR_FUN, "验证签名出错").sendToTarget();
                }
            }
        }).start();

    }

    /**
     * The no-argument Handler binds to the looper of the thread that built this object; every
     * loadUrl and Toast call runs there.
     */
    Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    // The PIN dialog exists by this point, because code 0 is only sent from
                    // packSignDate, which runs after the dialog was shown.
                    pinDialog.dismiss();
                    PackSignTokenJson = msg.obj.toString();
                    Toast.makeText(context, PackSignTokenJson, Toast.LENGTH_SHORT).show();
                    break;
                case USER_REQUEST_FUN:
                    Log.d("SigCertPki", "xxxxxxxxx" + msg.obj.toString());
                    Log.d("SigCertPki", msg.obj.toString());
                    String strsuccess = msg.obj.toString();
                      // Callback arguments are (data, code, message, handle): code -1 when the
                      // suffix is found, 0 otherwise. The third argument is always the JavaScript
                      // literal null.
                      if(strsuccess.indexOf("但是验签失败，并没有通过！！！")!=-1){
                          context.webView.loadUrl("javascript:ids3rdSDK.requestSigTokenWithoutPackageResponse(" + jsQuote(msg.obj.toString()) + ",-1," +null+ "," + jsQuote(requestSigTokenresulthandle) + ")");
                          Toast.makeText(context, strsuccess, Toast.LENGTH_LONG).show();
                      }else{
                          context.webView.loadUrl("javascript:ids3rdSDK.requestSigTokenWithoutPackageResponse(" + jsQuote(msg.obj.toString()) + ",0," +null+ "," + jsQuote(requestSigTokenresulthandle) + ")");
                          Toast.makeText(context, "签名成功", Toast.LENGTH_LONG).show();
                      }

                    break;
                case USER_ERROR_FUN:
                    String strerr = msg.obj.toString();
                    // Errors use the same callback with code -1, and the error text as the data
                    // argument.
                    context.webView.loadUrl("javascript:ids3rdSDK.requestSigTokenWithoutPackageResponse(" + jsQuote(strerr) + ",-1," +null+ "," + jsQuote(requestSigTokenresulthandle) + ")");
                    Toast.makeText(context, strerr, Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    // With no stored mobile number, the first argument is the quoted text 'null'
                    // and the code is -1.
                    if (Sp.getString(Common.mobile(OpenamStorage.readUnifyUserId())) != null) {
                        context.webView.loadUrl("javascript:ids3rdSDK.getPhoneNumResponse(" + jsQuote(Sp.getString(Common.mobile(OpenamStorage.readUnifyUserId()))) + ",0,"+null+"," + jsQuote(msg.obj.toString()) + ")");
                    } else {
                        context.webView.loadUrl("javascript:ids3rdSDK.getPhoneNumResponse('" + null + "',-1," + jsQuote("获取失败！！1") + "," + jsQuote(msg.obj.toString()) + ")");
                    }
                    break;
                case 6:
                    // certSN, certOwner, certDN and certB64 are gathered into JSON, which the page
                    // receives as a string literal rather than an object.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        Log.d("SigCertPki", "SubjectDN:" + Sp.getString(Common.SubjectDN(Common.index)));

                        jsonObject.put("certSN", Sp.getString(Common.signcertSn(Common.index)));
                        jsonObject.put("certOwner", Sp.getString(Common.userName(OpenamStorage.readUnifyUserId())));
                        jsonObject.put("certDN", Sp.getString(Common.SubjectDN(Common.index)));
                        jsonObject.put("certB64", Sp.getString(Common.Base64signcertx509(Common.index)));
                        Log.i("SigCertPki", "传输的证书信息" + jsonObject.toString());
                        String js = "javascript:ids3rdSDK.getSignCertInfoResponse({certInfo}, 0, '获取成功', {resultHandleId});";
                        // The placeholders are filled with jsQuote output, so neither value can
                        // break the surrounding script.
                        js = js.replace("{certInfo}", jsQuote(jsonObject.toString()));
                        js = js.replace("{resultHandleId}", jsQuote(msg.obj.toString()));
                        context.webView.loadUrl(js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        String js = "javascript:ids3rdSDK.getSignCertInfoResponse(null,-1,'获取失败!!',{resultHandleId});";
                        js = js.replace("{resultHandleId}", jsQuote(msg.obj.toString()));
                        Toast.makeText(context, "获取不到证书信息!", Toast.LENGTH_SHORT).show();
                        context.webView.loadUrl(js);
                    }

                    break;
                case 7:
                    Intent intent = new Intent(context, MainActivity.class);
                    // Starts MainActivity from the WebActivity context; this activity itself is
                    // not finished here.
                    context.startActivity(intent);
                    Log.i("SigCertPki", "回退到主界面");
                    break;
                case 8:
                    // The certificate text was captured when certB64 ran; the handle comes from
                    // the field set at that time.
                    context.webView.loadUrl("javascript:ids3rdSDK.certB64Response(" + jsQuote(msg.obj.toString()) + ",0," +null+ "," + jsQuote(certB64resulthandle) + ")");
                    break;
                case 9:
                    // Code 9 only shows msg.obj as a long toast.
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    public static final int UN_LOAD_KEYSTORE_NO_CERT = 3;//没有本地密文
    public static final int USER_JAVASCRIPT_FUN = 0;//用户自己js方法
    /**
     * USER_REQUEST_FUN and USER_ERROR_FUN are the message codes that requestSigToken sends to
     * mhandle.
     */
    public static final int USER_REQUEST_FUN = 1;//用户使用网络请求
    public static final int USER_ERROR_FUN = 2;
    public static  String staresulthandle1;//打包签名请求的handle
    public static  String stasigFileInfo;//打包签名请求的文件信息

    private static String jsQuote(String s) {
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.') {
                sb.append(c);
            } else {
                // Characters outside the BMP arrive as two UTF-16 chars; each is escaped
                // separately, and JavaScript recombines the pair.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }



    /**
     * 获取当前时间
     *
     */
    public String getCurrentTime() throws ParseException {
        Date currentTime = new Date();//获取系统最新时间
        // Local time with milliseconds after a colon, e.g. the time part 12:05:09:042. The same
        // string is signed and sent as the timestamp.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return formatter.format(currentTime);
    }

}
