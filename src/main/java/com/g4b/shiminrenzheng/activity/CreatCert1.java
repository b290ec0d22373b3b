/*
 * Issues a user certificate from the certificate authority and installs it on the device. On
 * creation the activity asks whether the user wants to set a PIN; otherwise it uses the last six
 * characters of the card number. It then generates a local RSA or SM2 key pair and builds a CSR.
 * It sends both to the CA through CauAPI.applyCert. On success it opens the returned encryption
 * and signing P12 data with the MD5 of the PIN and installs the private key and certificate into a
 * PIN-protected keystore file. It writes certificate details to Sp under keys derived from
 * Common.index, then uses the "sign" extra to decide whether to open CreatCert2, report through
 * DataSignService or just finish.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.bean.CertViewInfo;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.CertStorage;
import com.g4b.shiminrenzheng.cau.handle.ApplyCertHandle;
import com.g4b.shiminrenzheng.cau.model.ApplyCertRequestParam;
import com.g4b.shiminrenzheng.cau.model.ApplyCertResp;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.common.MyFrameAnimView;
import com.g4b.shiminrenzheng.common.MyFrameAnimView2;
import com.g4b.shiminrenzheng.custom.CustomDialog;
import com.g4b.shiminrenzheng.dialog.PinDialog;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.server.DataSignService;
import com.g4b.shiminrenzheng.util.Base64;
import com.g4b.shiminrenzheng.util.CaCSRUtil;
import com.g4b.shiminrenzheng.util.CipherUtil;
import com.g4b.shiminrenzheng.util.FileService;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.P12DataUtil;
import com.g4b.shiminrenzheng.util.Sp;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatCert1 extends BaseActivity implements View.OnClickListener {
    private Boolean APPLICYCERT = true;
    private PinDialog pinDialog;
    private CaCSRUtil ca = new CaCSRUtil();
    private PublicKey publicKey = null;
    private FileService service;
    private X509Certificate x509Cert;
    private MyFrameAnimView2 imgLoading;
    private MyFrameAnimView imgShield;
    private String confirmCertSign;
    private String signText;
    private X509Certificate x509SignCert;
    /**
     * Set only when the user accepts the default PIN; checkIsDefaultPin combines it with
     * isApplyCert to record whether the PIN is still the default.
     */
    private boolean isDefaultPin = false;
    private boolean isApplyCert = false;
    /**
     * Chooses the algorithm string passed to newKey, genCSR and both algorithm fields of the
     * request: true gives "RSA", false gives "SM2".
     */
    private boolean isApplyCertRSA = true;

    /**
     * Reads the static flag while holding one permit of certApplySemaphore and releases it
     * afterwards; acquire can throw InterruptedException, which is why the method declares
     * Exception.
     */
    public boolean getIsCertApplyThreadRunning() throws Exception {
        certApplySemaphore.acquire();
        boolean retv=isCertApplyThreadRunning;
        certApplySemaphore.release();
        return retv;
    }
    /**
     * Writes the static flag under the same acquire/release pattern as the getter, so both
     * accessors share the one static semaphore.
     */
    public void setIsCertApplyThreadRunning(boolean value) throws Exception {
        certApplySemaphore.acquire();
        isCertApplyThreadRunning=value;
        certApplySemaphore.release();
    }
    /**
     * Static, so its ten permits and the flag below are shared by every instance of this activity,
     * not held per screen.
     */
    private static final Semaphore certApplySemaphore=new Semaphore(10);
    private static boolean isCertApplyThreadRunning=false;
    private ImageButton btn_back;
    private String cardNum;
    /*********************CA获取证书开始**********************/
    private KeyPair pair;
    private PrivateKey privateKey=null;
    CertStorage certStorage; // 密钥存储
    private boolean ifUserCACert = false; // 用户是否申请过CA证书
    /**
     * Hex MD5 of the chosen PIN; it is sent to the CA as the pin parameter and later serves as the
     * password for opening both returned P12 blobs, so both uses must come from the same PIN.
     */
    private String md5Str;
    private String smei;
    private String staticpin;
    private String cardName;
    @Override
    protected void init() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        imgShield = (MyFrameAnimView)findViewById(R.id.imgShield);
        imgLoading = (MyFrameAnimView2)findViewById(R.id.imgLoading);
        confirmCertSign = (String)getIntent().getExtras().get("sign");
        signText = (String)getIntent().getExtras().get("signText");

        cardName = (String) getIntent().getExtras().get("cardName");
        cardNum = (String) getIntent().getExtras().get("cardNumber");
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_creat_cert1;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init();
        noCert();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Stores "1" only when a certificate was issued and the default PIN was used, else "0". It is
     * called in onSuccess right after isApplyCert becomes true, so at that point isDefaultPin
     * alone decides the value.
     */
    public void checkIsDefaultPin(){
        if(isApplyCert&&isDefaultPin){
            Sp.putString(Common.isChangePin(Common.index),"1");
        }else{
            Sp.putString(Common.isChangePin(Common.index),"0");
        }
    }

    /**
     * Builds the choice dialog. The positive button ("no need") derives the PIN from the card
     * number; the negative button ("set one") opens PinDialog. Either path ends in applyCert.
     */
    private void noCert(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("若您不设置PIN码，系统将会默认PIN码为您身份证后六位");
        builder.setTitle("是否要设置PIN码");
        builder.setPositiveButton("不需要", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                // Takes the last six characters; for an 18-character card number this is
                // substring(12, 18). A card number shorter than six characters would throw
                // StringIndexOutOfBoundsException.
                String pin = cardNum.substring(cardNum.length() - 6,
                        cardNum.length());
                isDefaultPin = true;
                applyCert(pin);

            }
        });

        builder.setNegativeButton("要设置", new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                // The PinDialog is created lazily and reused, so a second click does not build
                // another window or lose the listeners set below.
                if (pinDialog == null) {
                    pinDialog = new PinDialog(mContext);
                    pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                pinDialog.show();
                pinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The back key dismisses the PIN dialog and finishes the activity, so no
                        // key pair is generated and no request is sent.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            pinDialog.dismiss();
                            finish();
                            return true;
                        } else
                            return false;
                    }
                });
                // Confirming passes the entered PIN straight to applyCert; isDefaultPin stays
                // false on this path.
                pinDialog.setOnComfirmClickListener(new PinDialog.OnComfirmClickListener() {
                    @Override
                    public void onComfirmClick(String pin) throws IOException {
                        pinDialog.dismiss();
                        applyCert(pin);
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * Runs in three stages: create a fresh keystore and key pair, build the CSR and request
     * parameters, then send them asynchronously. The PIN is used twice: hashed for the request and
     * P12 passwords, and in plain form for the keystore install and save in the callback.
     */
    private void applyCert(final String pin){
        APPLICYCERT = true;
        staticpin = pin;
        String mobileDeviceid = getMobileDeviceid();
        md5Str = MD5Util.string2MD5(pin);
        try {
            // An existing keystore file is deleted before ca.init, so the newly generated key
            // replaces any earlier one; both branches then generate the pair and save the private
            // key ID the same way.
            if (ca.ifHaveStore(mContext)) {
                ca.deleteFileKeyStore(mContext);
                ca.init();
                Log.d("CreatCert1", "初始化Keystore");

                if (isApplyCertRSA) {
                    pair = ca.newKey("RSA");
                } else {
                    pair = ca.newKey("SM2");
                }

                privateKey = pair.getPrivate();
                CertStorage.savePrivateKeyID(privateKey);

                Log.d("CreatCert1", "生成密钥对");
                publicKey = pair.getPublic();
                Log.i(TAG, "生成的公钥为: " + Base64.encode(publicKey.getEncoded()));
            } else {

                ca.init();
                Log.d("CreatCert1", "初始化Keystore");

                if (isApplyCertRSA) {
                    pair = ca.newKey("RSA");
                } else {
                    pair = ca.newKey("SM2");
                }
                privateKey = pair.getPrivate();
                CertStorage.savePrivateKeyID(privateKey);
                Log.d("CreatCert1", "生成密钥对");

                publicKey = pair.getPublic();
            }

        } catch (CertificateException e) {
            e.printStackTrace();
            Toast.makeText(mContext,"申请证书失败，请稍候再试",Toast.LENGTH_LONG).show();
            finish();
            return;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Toast.makeText(mContext,"申请证书失败，请稍候再试",Toast.LENGTH_LONG).show();
            finish();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext,"申请证书失败，请稍候再试",Toast.LENGTH_LONG).show();
            finish();
            return;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            Toast.makeText(mContext,"申请证书失败，请稍候再试",Toast.LENGTH_LONG).show();
            finish();
            return;
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
            Toast.makeText(mContext,"申请证书失败，请稍候再试",Toast.LENGTH_LONG).show();
            finish();
            return;
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            Toast.makeText(mContext,"申请证书失败，请稍候再试",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Subject distinguished name built from the card number; a card number "123" gives
        // "cn=123,O=GZ".
        String subject = "cn=" + cardNum + ",O=GZ";
        String certRequestData = null;
        try {

            if (isApplyCertRSA) {
                certRequestData = ca.genCSR(subject, "RSA");
            } else {
                certRequestData = ca.genCSR(subject, "SM2");
            }
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }

        // Request for the CA. IsKeyPairGenByCa is "false" because the pair was generated on the
        // device. EncodePubKey and VideoHash are sent as empty strings.
        ApplyCertRequestParam applyCertRequestParam = new ApplyCertRequestParam();
        applyCertRequestParam.setUnifyUserUuid(OpenamStorage.readUnifyUserId());
        applyCertRequestParam.setCertPubKey(Base64.encode(publicKey.getEncoded()));
        applyCertRequestParam.setCertRequestData(certRequestData);
        applyCertRequestParam.setEncodePubKey("");
        if (isApplyCertRSA) {
            applyCertRequestParam.setEncryptCertAlgo("RSA");
        } else {
            applyCertRequestParam.setEncryptCertAlgo("SM2");
        }
        applyCertRequestParam.setIsKeyPairGenByCa("false");
        applyCertRequestParam.setMobileHardwId(mobileDeviceid);
        // The PIN travels only as its MD5 hex, the same value used as the P12 password in the
        // callback.
        applyCertRequestParam.setPin(md5Str);
        if (isApplyCertRSA) {
            applyCertRequestParam.setSignCertAlgo("RSA");
        } else {
            applyCertRequestParam.setSignCertAlgo("SM2");
        }
        applyCertRequestParam.setVideoHash("");
        applyCertRequestParam.setIdcNum(cardNum);
        applyCertRequestParam.setName(cardName);

          //在这里发送证书信息给CA中心
         CauAPI.getInstant().applyCert(mContext, applyCertRequestParam, new ApplyCertHandle() {
             @Override
             public void onSuccess(ApplyCertResp applyCertResp) {


                 // Builds a per-day key from year, month and day with no zero padding; in month 3
                 // the day 5 appends "35" after the year. That day's pin-change counter is reset
                 // to "0".
                 Calendar date = Calendar.getInstance();
                 String year = date.get(Calendar.YEAR) + "";
                 String month = (date.get(Calendar.MONTH) + 1) + "";
                 String day = (date.get(Calendar.DATE)) + "";
                 StringBuilder sd = new StringBuilder();
                 String key = sd.append(year).append(month).append(day).toString();
                 Sp.putString(Common.changePinTimes(Common.index,key),"0");
                 Log.d("CreatCert1", "申请证书成功");
                 isApplyCert = true;

                 checkIsDefaultPin();

                 Log.d("CreatCert1", "申请证书成功");

                 Sp.putString(Common.certIdcNum(Common.index), cardNum);
                 // The account now has a certificate identity, so the user info is fetched again
                 // with the stored access token.
                 getInfo(OpenamStorage.readAccssToken());   // 账号已绑定证书身份，重新获取用户信息


 //                              在这里解析返回的数据
                 String msg = applyCertResp.getMsg();
                 String resultCode = applyCertResp.getResultCode();
                 String p12Data = applyCertResp.getEncryptedCertData();
                 String signP12 = applyCertResp.getSignCertData();
                 String privateKeyFragment = applyCertResp.getPriKey();
                 String encCertSn = applyCertResp.getEncryptedCertSn();

                 String signCertSn = applyCertResp.getSignCertSn();

 //                              存储获取的p12数据到本地
                 Sp.putString(Common.p12_Date(Common.index), p12Data);
                 String filename = "certList.txt";
                 String certLists = null;
                 // For card numbers longer than six characters, everything from index 3 up to
                 // length-3 is replaced by twelve asterisks. "ABCDEFGHIJ" becomes
                 // "ABC************HIJ". The entry format is "..name masked|full;,".
                 if (cardNum.length() > 6) {
                     String replaceidestr = cardNum.substring(3, cardNum.length() - 3);
                     String unidenCerstr = cardNum.replace(replaceidestr, "************");
                     certLists = ".." + cardName + " " + unidenCerstr + "|" + cardNum + ";,";
                 } else {
                     certLists = ".." + cardName + " " + cardNum + "|" + cardNum + ";,";
                 }

                 FileService service = new FileService(
                         getApplicationContext());
                 try {
                     // A failure to write certList.txt is only printed and does not stop the
                     // certificate install.
                     service.save(filename, certLists);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }


                 //从p12数据中获取证书,并且安装到本地中去
                 ArrayList<X509Certificate> x509CertList = P12DataUtil.getX509CertFromP12Data(p12Data, md5Str);
                 x509Cert = x509CertList.get(0);
                 String base64str = null;
                 try {
                     base64str = Base64.encode(x509Cert.getEncoded());
                 } catch (CertificateEncodingException e) {
                     e.printStackTrace();
                 }
                 // base64str stays null if encoding failed, and that null is what gets stored.
                 Sp.putString(Common.encX509Cert(Common.index), base64str);

                 CertViewInfo certViewInfo = null;
                 try {
                     certViewInfo = P12DataUtil.interpreteX509Cert(x509Cert);
                     // The serial stored here is encCertSn from the CA response, not the serial
                     // parsed out of the certificate.
                     Sp.putString(Common.certSn(Common.index), encCertSn);
                 } catch (Exception e) {
                     e.printStackTrace();
                 }

                 // Chain of a single certificate, paired with the locally generated private key.
                 X509Certificate[] certchn = {x509Cert};
                 //形成包含私钥和证书的Entry
                 try {
                     Log.d("CreatCert1", "拿到X509证书" + certchn);
                     // install must come before saveStore: the entry is added to the in-memory
                     // keystore under the plain PIN, then the store is written to file protected
                     // by the same PIN. Each failure toasts, finishes and returns.
                     ca.install(privateKey, certchn, pin);
                     Log.d("CreatCert1", "将证书跟公钥存储到Keystore中");
                     ca.saveStore(CreatCert1.this,pin);
                     Log.d("CreatCert1", "保存Keysore并输入到文件中");
                     Log.d("CreatCert1", "保存KeyStore文件结束");
                 } catch (CertificateException e) {
                     e.printStackTrace();
                     Toast.makeText(mContext,"申请证书失败，请稍候再试",Toast.LENGTH_LONG).show();
                     finish();
                     return;
                 } catch (NoSuchAlgorithmException e) {
                     e.printStackTrace();
                     Toast.makeText(mContext,"申请证书失败，请稍候再试",Toast.LENGTH_LONG).show();
                     finish();
                     return;
                 } catch (IOException e) {
                     e.printStackTrace();
                     Toast.makeText(mContext,"申请证书失败，请稍候再试",Toast.LENGTH_LONG).show();
                     finish();
                     return;
                 } catch (KeyStoreException e) {
                     e.printStackTrace();
                     Toast.makeText(mContext,"申请证书失败，请稍候再试",Toast.LENGTH_LONG).show();
                     finish();
                     return;
                 }

                 //保持证书相关的信息
                 Log.i(TAG, "run: 证书序列码" + certViewInfo.getCertSn());
                 Log.i(TAG, "run:类型 " + certViewInfo.getIdentCertType());
                 Log.i(TAG, "run:开始时间 " + certViewInfo.getCertValidStart());
                 Log.i(TAG, "run:结束日期 " + certViewInfo.getCertValidEnd());


                 // Validity dates come from the parsed encryption certificate and are shown later
                 // in CreatCert2 through the bundle.
                 Sp.putString(Common.certValidStart(Common.index), certViewInfo.getCertValidStart());
                 Sp.putString(Common.certValidEnd(Common.index), certViewInfo.getCertValidEnd());

                 // 解密私钥片段
                 Base64.encode(CipherUtil.decryptContent(Base64.decode(privateKeyFragment), privateKey));

                 //将签名证书存储到本地中去
                 Sp.putString(Common.signcert(Common.index), signP12);

                 // The private key fragment is stored exactly as it arrived in the CA response.
                 Sp.putString(Common.private_cert_sign(Common.index), privateKeyFragment);
                 //获取签名证书的解析信息
                 //获取证书中的X509证书
                 ArrayList<X509Certificate> x509CertList1 = P12DataUtil.getX509CertFromP12Data(signP12, md5Str);
                 x509SignCert = x509CertList1.get(0);
                 String base64str1 = null;
                 try {
                     base64str1 = Base64.encode(x509SignCert.getEncoded());
                 } catch (CertificateEncodingException e) {
                     e.printStackTrace();
                 }
                 Sp.putString(Common.Base64signcertx509(Common.index), base64str1);
                 // The subject DN and Base64 certificate stored here are read back by
                 // getSignCertInfo for the dataSignServices route.
                 String subjectDN = x509SignCert.getSubjectDN().toString();
                 Sp.putString(Common.SubjectDN(Common.index), subjectDN);
                 CertViewInfo certViewInfo1 = null;
                 try {
                     certViewInfo1 = P12DataUtil.interpreteX509Cert(x509SignCert);
                     Sp.putString(Common.signcertSn(Common.index), certViewInfo1.getCertSn());
                     //保持证书相关的信息
                     Log.i(TAG, "将签名证书的序列号给放到本地上：" + certViewInfo1.getCertSn() );
                     Log.i("CreatCert1", "获取私钥片段并存储到本地中(已加密)");
                     Log.i(TAG, "本地是否存在Keystore的文件" + ca.ifHaveStore(CreatCert1.this.mContext));
                     Log.i(TAG, "签名证书跟一半的私钥存储成功(签名证书还没加密)" );
                     // The bundle is filled by reading values back from Sp, so user name and
                     // certificate type come from entries this class does not write.
                     Bundle bundle = new Bundle();
                     bundle.putString("getCertSn",Sp.getString(Common.signcertSn(Common.index)));
                     bundle.putString("getUserName",Sp.getString(Common.userName(Common.index)));
                     bundle.putString("getIdentCertType",Sp.getString(Common.identCertType(Common.index)));
                     bundle.putString("getCertValidStart",Sp.getString(Common.certValidStart(Common.index)));
                     bundle.putString("getCertValidEnd",Sp.getString(Common.certValidEnd(Common.index)));

                     // Both loading animations are stopped before leaving the screen, whichever
                     // route follows.
                     if(imgShield!= null){
                         imgShield.stop();
                     }
                     if(imgLoading != null){
                         imgLoading.stop();
                     }
                     Log.d("CreatCert1", "confirmCertSign" + confirmCertSign);
                     // "sign" opens CreatCert2 with request code 11, the code onActivityResult
                     // checks for.
                     if (confirmCertSign.equals("sign")){
                         Intent intent = new Intent(mContext,CreatCert2.class);
                         intent.putExtra("creatCert",bundle);
                         intent.putExtra("sign","sign");
                         startActivityForResult(intent,11);
                         finish();
                     }
                     // FLAG_ACTIVITY_FORWARD_RESULT makes CreatCert2 answer whoever started this
                     // activity. That lets this activity finish without breaking the caller's
                     // result.
                     if (confirmCertSign.equals("confirmCertSign") || confirmCertSign.equals("bridge3appCertSign")) {
                         Intent intent = new Intent(mContext, CreatCert2.class);
                         intent.putExtra("creatCert", bundle);
                         intent.putExtra("sign", confirmCertSign);
                         intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                         startActivity(intent);
                         finish();
                     }
                     // The QR-login route reloads signText from the intent and passes it on; it
                     // does not call finish, so this activity stays on the back stack.
                     if(confirmCertSign.equals("QRcodeCertLogin")){
                         Intent intent = new Intent(mContext,CreatCert2.class);
                         intent.putExtra("creatCert",bundle);
                         signText = (String)getIntent().getExtras().get("signText");
                         intent.putExtra("signText",signText);
                         intent.putExtra("sign","QRcodeCertLogin");
                         startActivity(intent);
                     }
                     // The service route returns the signing certificate details through
                     // DataSignService's handler before finishing.
                     if(confirmCertSign.equals("dataSignServices")){
                         Toast.makeText(mContext,"申请证书成功",Toast.LENGTH_LONG).show();
                         getSignCertInfo();
                         finish();
                     }
                     if(confirmCertSign.equals("dataSignActivity")){
                         Toast.makeText(mContext,"申请证书成功",Toast.LENGTH_LONG).show();
                         finish();
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }

             @Override
             public void onError(ErrorResp errorResp) {
                 Log.d("CreatCert1", "申请证书失败");
                 Toast.makeText(mContext,"申请证书失败，请稍候再试",Toast.LENGTH_LONG).show();
                 if(imgShield!= null){
                     imgShield.stop();
                 }
                 if(imgLoading != null){
                     imgLoading.stop();
                 }
                 if (confirmCertSign.equals("dataSignServices")){

                 }
                 if (confirmCertSign.equals("dataSignActivity")){

                 }
                 finish();
             }
         });


    }

    /**
     * 获取证书信息的接口的响应方法
     */
    private void getSignCertInfo() {
        Log.d("CertCert1", "证书序列号：" + Sp.getString(Common.signcertSn(Common.index)));
        JSONObject jsonObject = new JSONObject();
        try {
            String signCertSn = Sp.getString(Common.signcertSn(Common.index));
            String userName = Sp.getString(Common.userName(Common.index));
            String subjectDN = Sp.getString(Common.SubjectDN(Common.index));
            String signCertB64 = Sp.getString(Common.Base64signcertx509(Common.index));
            jsonObject.put("certSN", signCertSn);
            jsonObject.put("certOwner", userName);
            jsonObject.put("certDN", subjectDN);
            jsonObject.put("certB64", signCertB64);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        success(jsonObject.toString());
    }
    /**
     * Wraps msg as {"code":"0","msg":msg} and hands it to the static DataSignService handler; if
     * no handler is registered the message is dropped.
     */
    public void error(String msg)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "0");
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(DataSignService.onServerHandler != null)
        {

            DataSignService.onServerHandler.Error(jsonObject.toString());
        }

    }

    /**
     * Same wrapping with code "1". Because msg is already JSON text, it ends up as an escaped
     * string value, for example {"code":"1","msg":"{\"certSN\":...}"}.
     */
    public void success(String msg)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "1");
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(DataSignService.onServerHandler != null)
        {

            DataSignService.onServerHandler.Success(jsonObject.toString());
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==11&&resultCode==13){
            setResult(13);
            Log.d("CreatCert1", "xxxxxxxx");
        }
    }

    /**
     * Starts Umeng page tracking under this activity's name; onPause ends it with the same name,
     * so the two calls must stay paired.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CreatCert1");
        MobclickAgent.onResume(this);
    }


    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CreatCert1");
        MobclickAgent.onPause(this);
    }

}
