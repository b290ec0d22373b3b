/*
 * Runs a mobile data-signing screen: it makes sure the user holds a valid local certificate,
 * applies for one if needed, then has a server sign a file hash and reports the result to a
 * waiting service handler. Control starts in judgeFlow, which either checks the stored certificate
 * serials against the server's list, applies for a new certificate, or sends the user to identity
 * capture. Once a certificate is usable, the typed PIN unlocks the keystore private key. That key
 * decrypts a stored key slice and signs the challenge hash plus a timestamp, and everything is
 * posted as JSON. The server's file signature is verified locally with the signing certificate's
 * public key before success or error is delivered, and all activities are closed.
 */
package com.g4b.shiminrenzheng.activity;

import Interface.onServerHandler;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.ActivityList;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.bean.CertViewInfo;
import com.g4b.shiminrenzheng.bean.SignCertPkibean;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.ApplyCertHandle;
import com.g4b.shiminrenzheng.cau.handle.GetCertListRespHandle;
import com.g4b.shiminrenzheng.cau.model.ApplyCertRequestParam;
import com.g4b.shiminrenzheng.cau.model.ApplyCertResp;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;
import com.g4b.shiminrenzheng.cau.model.GetCertListRequestParam;
import com.g4b.shiminrenzheng.cau.model.GetCertListResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.custom.CustomDialog;
import com.g4b.shiminrenzheng.dialog.PinDialog;
import com.g4b.shiminrenzheng.gainHandler;
import com.g4b.shiminrenzheng.server.DataSignService;
import com.g4b.shiminrenzheng.server.GetSignCertInfoService;
import com.g4b.shiminrenzheng.util.Base64;
import com.g4b.shiminrenzheng.util.CaCSRUtil;
import com.g4b.shiminrenzheng.util.CipherUtil;
import com.g4b.shiminrenzheng.util.FileService;
import com.g4b.shiminrenzheng.util.G4bPermissionUtil;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.P12DataUtil;
import com.g4b.shiminrenzheng.util.SignUtils2;
import com.g4b.shiminrenzheng.util.Sp;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every outcome ends in error or success, which pass a JSON string to a static handler owned by
 * the calling service. Most paths then close the whole activity stack through ActivityList.
 */
public class DataSignActivity extends BaseActivity {
    private EditText ed_text;
    private Button mbutton;
    private LinearLayout ll_all_layout;
    /**
     * Progress dialog shared with the base class helpers getInStanceProgress and getDisProgress,
     * which open and dismiss it around each server call.
     */
    public Dialog progressDialog;
    /**
     * Holds the raw PIN from the last applyCert call; nothing else in this class reads it.
     */
    private String staticpin;
    private PinDialog pinDialog;
    String authzinfo;
    String signfileinfo;
    String name;
    String idcNum;
    String realManSignture;
    String timstamp;
    String strSignobg=null;
    String requestSigTokenresulthandle=null;
    String strpin=null;
    /**
     * Set from the freshly generated pair in applyCert, then replaced in packSignDate by the key
     * read back from the keystore with the user's PIN.
     */
    PublicKey publicKey=null;
    PrivateKey privateKey=null;
    /**
     * Instance used only by packSignDate to read the keystore; certificate application uses the
     * separate instance ca.
     */
    CaCSRUtil caCSRUtil=new CaCSRUtil();
    public static String info;
    public static String userinfo;
    /**
     * Kept as a field because the background thread in packSignDate verifies the server's
     * signature against this value after toPackSigToken has returned.
     */
    String fileHash1 =null;
    String certB64resulthandle=null;
    public static String verifiedResult;
    DataSignService dataSignService;
    public static String packSignTokenresulthandle=null;
    /**
     * PIN typed into ed_text; stays null until the sign button is pressed, which keeps the
     * permission-triggered pass of judgeFlow from signing.
     */
    public String editPin = null;
    /**
     * Single MD5 of the PIN. It is sent as the certificate PIN and is also the password for
     * opening both returned P12 blobs.
     */
    private String md5Str;
    private X509Certificate x509Cert;
    private X509Certificate x509SignCert;
    private KeyPair pair;
    private byte[] imageBestData;
    private Bitmap rectBitmap;
    private boolean isDefaultPin = false;//生成默认密码标志，默认是false
    private boolean isApplyCert = false;//申请证书成功标志，默认不成功：false
    private static int PAGE_INTO_LIVENESS = 100;
    /**
     * Instance that generates the key pair, builds the CSR and installs the issued certificate
     * into the local keystore.
     */
    private CaCSRUtil ca = new CaCSRUtil();
    /**
     * Chooses RSA versus SM2 for key generation and for both requested certificate algorithms; it
     * is always true here, so RSA is used.
     */
    private boolean isApplyCertRSA = true;;
    private String uuid;
    @Override
    protected void init() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bridge3_app;
    }

    /**
     * The extras are read with unchecked casts, so a missing extra yields null. idcNum in
     * particular is dereferenced later with equals and substring.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ll_all_layout = (LinearLayout) findViewById(R.id.ll_all_layout);
        mbutton = (Button) findViewById(R.id.btn_bridgeSign);
        ed_text = (EditText) findViewById(R.id.ed_text);
        // Masks the PIN field so typed characters show as dots.
        ed_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        authzinfo = (String) getIntent().getExtras().get("authzinfo");
        signfileinfo = (String) getIntent().getExtras().get("signfileinfo");
        name = (String) getIntent().getExtras().get("name");
        idcNum =  (String) getIntent().getExtras().get("idcNum");
        realManSignture = (String) getIntent().getExtras().get("realManSignture");
        timstamp =  (String) getIntent().getExtras().get("timstamp");
        ActivityList.getInstance().lastActivity();
        // Starts the flow once, right after permissions are granted; the button click below runs
        // the same flow again with the PIN.
        initOperate();
        mbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPin = ed_text.getText().toString();
                // An empty PIN only shows a toast, so signing cannot start without one.
                if (editPin.equals("") || editPin == null) {
                    Toast.makeText(mContext,"请输入PIN码！",Toast.LENGTH_SHORT).show();
                } else {
                    judgeFlow();
                }
            }
        });
    }

    /**
     * Chooses the next step from two facts, whether an identity number was passed in and whether a
     * certificate serial is stored. With no identity but a stored serial it signs directly. With
     * no identity and no serial it goes to identity capture. With an identity and a stored serial
     * it checks the serial online, but only if the identity matches the one saved with the
     * certificate. With an identity and no serial it applies for a certificate.
     */
    private void judgeFlow() {

        if (idcNum.equals("")) {//如果没有实名
            if (Sp.getString(Common.certSn(Common.index)) != null) {
                toSign();
            } else {
                noRealName();//没有实名也没有证书，转去实名认证
            }
        } else {
            if (Sp.getString(Common.certSn(Common.index)) != null) {
                // The identity number given by the caller must equal the one saved when the
                // certificate was issued; otherwise the caller gets an identity-mismatch error.
                if (idcNum.equals(Sp.getString(Common.certIdcNum(Common.index)))) {
                    GetCertList(Sp.getString(Common.certIdcNum(Common.index)));
                } else {
                    error("身份信息不一致");
                }
            } else {
                haveIdcNumNoCert();
            }
        }
    }

    /**
     * Everything depends on the permissions G4bPermissionUtil requests; refusal closes the screen
     * without calling error, so the waiting service handler gets no reply.
     */
    private void initOperate() {
        new G4bPermissionUtil().requestMissingPermissions(mContext, new gainHandler() {
            @Override
            public void gainSuccess() {
                judgeFlow();
            }

            @Override
            public void gainFaild() {
                finish();
            }
        });
    }
    /**
     * Asks the server for every certificate registered to this identity number and signs only if
     * one of them still matches a serial stored on the device.
     */
    private void GetCertList(String cardNum) {
        getInStanceProgress(mContext);
        Toast.makeText(mContext,"检测证书有效性",Toast.LENGTH_SHORT).show();

        GetCertListRequestParam param = new GetCertListRequestParam();
        param.setIdcnum(cardNum);
        CauAPI.getInstant().getCertList(mContext, param, new GetCertListRespHandle() {
            @Override
            public void onSuccess(GetCertListResp getCertListResp) {
                String getCertListRespMsg = getCertListResp.getMsg();
                Log.d("MainActivity",getCertListRespMsg);
                getCertListResp.getMobileHardwId();
                getMobileDeviceid();
                // The two arrays run in parallel: certUsageType[i] describes certSn[i].
                String[] certUsageType = getCertListResp.getCertUsageType();
                String[] certSn = getCertListResp.getCertSn();
                // The first entry that matches wins, and the loop breaks. Usage type "1" is
                // compared with the stored certSn, and type "2" with the stored
                // signature-certificate serial. Example: types ["1","2"] with serials ["A","B"],
                // stored certSn "X" and stored sign serial "B". Index 0 does not match and is not
                // last. Index 1 matches, so toSign runs.
                if(certUsageType.length > 0){
                    for(int i = 0;i < certUsageType.length;i++){
                        if(certUsageType[i].equals("1")){
                            if(Sp.getString(Common.certSn(Common.index)).equals(certSn[i])){
                                getDisProgress();
                                toSign();
                                break;
                            }else if(i == certUsageType.length - 1){
                                getDisProgress();
                                if (idcNum.equals("")) {
                                    error("证书已失效");
                                } else {
                                    haveIdcNumNoCert();
                                }
                            }
                        }else if(certUsageType[i].equals("2")){
                            if(Sp.getString(Common.signcertSn(Common.index)).equals(certSn[i])){
                                getDisProgress();
                                toSign();
                                break;//结束循环
                            }else if(i == certUsageType.length - 1){
                                getDisProgress();
                                if (idcNum.equals("")) {
                                    error("证书已失效");
                                } else {
                                    haveIdcNumNoCert();
                                }
                            }
                        }
                    }
                }else{
                    // An empty list means the server holds no certificate for this identity, so a
                    // new one is applied for.
                    getDisProgress();
                    haveIdcNumNoCert();
                }
            }

            @Override
            public void onError(ErrorResp errorResp) {
                // On a network or server error only a toast is shown; the dialog is dismissed and
                // the screen stays open for another try.
                Toast.makeText(mContext,errorResp.getMsg(),Toast.LENGTH_SHORT).show();
                getDisProgress();
            }
        });
    }

    /**
     * Signs with the authorisation and file JSON received in the intent extras.
     */
    private void toSign() {
        Log.d("xxxxxxxxxxxx",Sp.getString(Common.certIdcNum(Common.index)));
        packSigToken(authzinfo,signfileinfo);
    }

    /**
     * Request code 12 links this launch to onActivityResult, which chains on to face capture or
     * certificate creation depending on the result code.
     */
    private void noRealName() {
        Intent intent = new Intent(mContext, IdCardOcrActivity.class);
        intent.putExtra("realNameSign", "dataSignActivity");
        startActivityForResult(intent, 12);
    }

    /**
     * Uses the same request code 12, so its result also goes through onActivityResult.
     */
    private void noRealMan() {
        Intent intent1 = new Intent(this, faceActivity.class);
        intent1.putExtra("cert1", "dataSignActivity");
        startActivityForResult(intent1, 12);
    }
    /**
     * Started without a result callback, so this screen gets nothing back from certificate
     * creation.
     */
    private void noCert() {
        Intent intent1 = new Intent(mContext, CreatCert1.class);
        intent1.putExtra("sign", "dataSignActivity");
        intent1.putExtra("cardName", name);
        intent1.putExtra("cardNumber", idcNum);
        startActivity(intent1);
    }

    /**
     * Hides the PIN layout while a certificate is being obtained; applyCert shows it again on
     * success so the user can then enter the PIN and sign.
     */
    private void haveIdcNumNoCert() {
        ll_all_layout.setVisibility(View.GONE);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("若您不设置PIN码，系统将会默认PIN码为您身份证后六位");
        builder.setTitle("是否要设置PIN码");
        builder.setPositiveButton("不需要",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // The default PIN is the last six characters of the identity number; for
                        // example "...011234" gives "011234". This needs idcNum to be at least six
                        // characters long.
                        String pin = idcNum.substring(idcNum.length() - 6,idcNum.length());
                        isDefaultPin = true;
                        applyCert(pin);
                    }
                });
        builder.setNegativeButton("要设置",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        // The PIN dialog is created once and reused if this prompt is shown again.
                        if (pinDialog == null) {
                            pinDialog = new PinDialog(mContext);
                            pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        }
                        pinDialog.show();
                        pinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                                boolean b = false;
                                // Back on the PIN dialog abandons the whole screen, not just the
                                // dialog.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    pinDialog.dismiss();
                                    finish();
                                    b = true;
                                }
                                return b;
                            }
                        });
                        // The confirmed PIN goes straight to applyCert, and isDefaultPin stays
                        // false, so checkIsDefaultPin records a custom PIN.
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
     * Stores "1" only when a certificate was issued with the identity-number default PIN, and "0"
     * in every other case.
     */
    public void checkIsDefaultPin() {
        if(isApplyCert && isDefaultPin) {
            Sp.putString(Common.isChangePin(Common.index),"1");//默认PIN码
        } else {
            Sp.putString(Common.isChangePin(Common.index),"0");//自定义PIN码
        }
    }

    /**
     * Generates a local key pair and sends a CSR with the public key and the MD5 of the PIN. It
     * then stores the returned encryption and signing certificates, their serials and the
     * encrypted private key slice. The private key and certificate are installed into a keystore
     * file protected by the raw PIN.
     */
    private void applyCert(final String pin) {
        Toast.makeText(this, "正在申请证书", Toast.LENGTH_SHORT).show();
        getInStanceProgress(mContext);
        staticpin = pin;//保存一下用户输入的原始Pin码
        String mobileDeviceid = getMobileDeviceid();
        // The server receives only the MD5 digest of the PIN, never the PIN itself.
        md5Str = MD5Util.string2MD5(pin);//+对原始密码进行一次MD5
        MD5Util.string2MD5(md5Str);//+(+)对原始密码进行二次MD5

        //生成密钥对
        try {
            // Both branches end with a fresh keystore and a new key pair. An existing keystore
            // file is deleted first, so a new application replaces any earlier key.
            if (!ca.ifHaveStore(mContext)) {
                ca.init();
                Log.d("CreatCert1", "初始化Keystore");
                if (isApplyCertRSA) {
                    pair = ca.newKey("RSA");
                } else {
                    pair = ca.newKey("SM2");
                }
                privateKey = pair.getPrivate();
                Log.d("CreatCert1", "生成密钥对");
                publicKey = pair.getPublic();
            } else {
                ca.deleteFileKeyStore(mContext);
                ca.init();
                Log.d("CreatCert1", "初始化Keystore");
                if (isApplyCertRSA) {
                    pair = ca.newKey("RSA");
                } else {
                    pair = ca.newKey("SM2");
                }
                privateKey = pair.getPrivate();
                Log.d("CreatCert1", "生成密钥对");
                publicKey = pair.getPublic();
                Log.i(TAG, "生成的公钥为: " + Base64.encode(publicKey.getEncoded()));
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        //封装申请证书所需的数据
        String subject = "cn=" + idcNum + ",O=GZ";
        String certRequestData = null;
        try {
            // The CSR subject is built from the identity number, for example "cn=<idcNum>,O=GZ".
            // If building it fails, certRequestData stays null and is sent as such.
            certRequestData = ca.genCSR(subject);

        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }

        ApplyCertRequestParam applyCertRequestParam = new ApplyCertRequestParam();
        applyCertRequestParam.setUnifyUserUuid("");
        applyCertRequestParam.setCertPubKey(Base64.encode(publicKey.getEncoded()));
        applyCertRequestParam.setCertRequestData(certRequestData);

        applyCertRequestParam.setEncodePubKey("");
        if (isApplyCertRSA) {
            applyCertRequestParam.setEncryptCertAlgo("RSA");
        } else {
            applyCertRequestParam.setEncryptCertAlgo("SM2");//默认为RSA算法，不能设为空
        }
        // "false" tells the server the key pair was made on the device, so only the public key and
        // the CSR are sent.
        applyCertRequestParam.setIsKeyPairGenByCa("false");
        applyCertRequestParam.setMobileHardwId(mobileDeviceid);
        if (isApplyCertRSA) {
            applyCertRequestParam.setSignCertAlgo("RSA");
        } else {
            applyCertRequestParam.setSignCertAlgo("SM2");//默认为RSA算法，不能设为空
        }
        applyCertRequestParam.setPin(md5Str);
        applyCertRequestParam.setVideoHash("");
        applyCertRequestParam.setIdcNum(idcNum);
        applyCertRequestParam.setName(name);
        // The callbacks update this activity's fields and views, so they run after applyCert has
        // already returned.
        CauAPI.getInstant().applyCert(mContext, applyCertRequestParam, new ApplyCertHandle() {
            @Override
            public void onSuccess(ApplyCertResp applyCertResp) {
                Log.d("CreatCert1", "申请证书成功");
                // Set before checkIsDefaultPin, which needs both flags to record a default PIN.
                isApplyCert = true;
                checkIsDefaultPin();
                Sp.putString(Common.certIdcNum(Common.index),idcNum);
                applyCertResp.getMsg();
                applyCertResp.getResultCode();
                String encCertData = applyCertResp.getEncryptedCertData();
                String signCertData = applyCertResp.getSignCertData();
                String encryptedPrivateKey = applyCertResp.getPriKey();//+加密私钥
                String encCertSn = applyCertResp.getEncryptedCertSn();//+
                applyCertResp.getSignCertSn();
                // The raw P12 data of the encryption certificate is stored as returned; it is
                // opened below with md5Str.
                Sp.putString(Common.p12_Date(Common.index), encCertData);

                String certLists;
                String filename="certList.txt";
                // Masks the middle of the identity number for display. For an 18-character number,
                // substring(3,15) is replaced by twelve asterisks, giving the first three and last
                // three characters around the stars. Numbers of six characters or fewer are shown
                // unmasked.
                if (idcNum.length() > 6) {
                    String replaceidestr = idcNum.substring(3,idcNum.length()-3);
                    String unidenCerstr = idcNum.replace(replaceidestr,"************");
                    certLists = ".." + Sp.getString(Common.userName(Common.index)) + " " + unidenCerstr + "|" + idcNum + ";,";
                } else {
                    certLists = ".." + Sp.getString(Common.userName(Common.index)) + " " + idcNum + "|" + idcNum + ";,";
                }
                // The entry is written to certList.txt through FileService; a write failure is
                // printed and does not stop issuance.
                FileService service=new FileService(getApplicationContext());
                try{
                    service.save(filename,certLists);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The P12 password is the single MD5 digest, matching the PIN value sent in the
                // request. Only the first certificate in the returned list is used.
                ArrayList<X509Certificate> x509CertList = P12DataUtil.getX509CertFromP12Data(encCertData, md5Str);
                Log.i(TAG, "P12Data: " + encCertData);
                Log.d("CreatCert1", "x509CertList:" + x509CertList);
                x509Cert = x509CertList.get(0);//保存X509Cert
                String encX509Cert = null;
                try {
                    encX509Cert = Base64.encode(x509Cert.getEncoded());
                } catch (CertificateEncodingException e) {
                    e.printStackTrace();
                }
                // The encryption certificate is also kept as Base64 DER, separate from the P12
                // blob.
                Sp.putString(Common.encX509Cert(Common.index), encX509Cert);
                X509Certificate[] certchn = new X509Certificate[1];
                certchn[0] = x509Cert;
                try {
                    Log.d("CreatCert1", "拿到X509证书" + certchn);
                    // The keystore entry and the saved file are protected with the raw PIN, which
                    // packSignDate later uses to read the private key back.
                    ca.install(privateKey, certchn, pin);
                    Log.d("CreatCert1", "将证书跟公钥存储到Keystore中");
                    ca.saveStore(DataSignActivity.this, pin);
                    Log.d("CreatCert1", "保存Keysore并输入到文件中");
                    Log.d("CreatCert1", "保存KeyStore文件结束");
                } catch (CertificateException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                }
                CertViewInfo certViewInfo = null;
                try {
                    certViewInfo = P12DataUtil.interpreteX509Cert(x509Cert);
                    // The stored certSn is the serial string sent by the server, not one parsed
                    // from the certificate; GetCertList and the signing request compare against
                    // this value.
                    Sp.putString(Common.certSn(Common.index), encCertSn);//+用于云端对比
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "run: 证书序列码" + certViewInfo.getCertSn());
                Log.i(TAG, "run:用户名 " + certViewInfo.getUserName());
                Log.i(TAG, "run:类型 " + certViewInfo.getIdentCertType());
                Log.i(TAG, "run:号码 " + certViewInfo.getIdentCertNo());
                Log.i(TAG, "run:开始时间 " + certViewInfo.getCertValidStart());
                Log.i(TAG, "run:结束日期 " + certViewInfo.getCertValidEnd());

                //+加密私钥
                Log.i(TAG, "run: 拿下来已经加密私钥片段" + encryptedPrivateKey);
                // The stored slice stays encrypted. packSignDate decrypts it again with the
                // keystore private key each time it signs.
                byte[] encryptedPrivateKeyBytes=Base64.decode(encryptedPrivateKey);
                CipherUtil.decryptContent(encryptedPrivateKeyBytes, privateKey);
                //+加密私钥结束
                //+签名证书
                Sp.putString(Common.signcert(Common.index), signCertData);
                // Stored still encrypted under the local key pair's public key, so it can only be
                // recovered with the PIN-protected private key.
                Sp.putString(Common.private_cert_sign(Common.index), encryptedPrivateKey);

                // The signing certificate's P12 is also opened with md5Str. The signature check in
                // packSignDate reopens it using the same single MD5 of the typed PIN.
                ArrayList<X509Certificate> x509CertList1 = P12DataUtil.getX509CertFromP12Data(signCertData, md5Str);
                x509SignCert = x509CertList1.get(0);//保存X509Cert
                String signX509Cert = null;
                try {
                    signX509Cert = Base64.encode(x509SignCert.getEncoded());
                } catch (CertificateEncodingException e) {
                    e.printStackTrace();
                }
                Sp.putString(Common.Base64signcertx509(Common.index), signX509Cert);
                // Subject DN of the signing certificate, stored for other screens that read it
                // from Sp.
                String subjectDN=x509SignCert.getSubjectDN().toString();
                Sp.putString(Common.SubjectDN(Common.index), subjectDN);
                CertViewInfo certViewInfo1 = null;
                try {
                    certViewInfo1 = P12DataUtil.interpreteX509Cert(x509SignCert);
                    // This serial is parsed from the certificate itself. GetCertList compares it
                    // against usage type "2" entries.
                    Sp.putString(Common.signcertSn(Common.index), certViewInfo1.getCertSn());//+保存签名证书序列号
                    Log.i(TAG,"将签名证书的序列号给放到本地上："+certViewInfo1.getCertSn());
                    Log.i("CreatCert1","获取私钥片段并存储到本地中(已加密)");
                    Log.i(TAG,"本地是否存在Keystore的文件"+ca.ifHaveStore(mContext));
                    Log.i(TAG,"签名证书跟一半的私钥存储成功(签名证书还没加密)");
                    // The bundle is only logged; it is not passed to any screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("getCertSn", Sp.getString(Common.certSn(Common.index)));
                    bundle.putString("getUserName", Sp.getString(Common.userName(Common.index)));
                    bundle.putString("getIdentCertType", Sp.getString(Common.identCertType(Common.index)));
                    bundle.putString("getCertValidStart", Sp.getString(Common.certValidStart(Common.index)));
                    bundle.putString("getCertValidEnd", Sp.getString(Common.certValidEnd(Common.index)));
                    Log.i(TAG, "handleMessage: " + bundle);
                    Toast.makeText(mContext,"申请证书成功",Toast.LENGTH_SHORT).show();
                    getDisProgress();
                    // The PIN layout reappears; pressing the sign button then runs judgeFlow
                    // again, which now finds the stored serial.
                    ll_all_layout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorResp errorResp) {
                Log.d("CreatCert1", "申请证书失败");
                Toast.makeText(mContext,"申请证书失败",Toast.LENGTH_SHORT).show();
                getDisProgress();
                finish();
            }
        });
    }




    /**
     * Public entry point that simply forwards both JSON strings to toPackSigToken.
     */
    public void packSigToken(String fileinfo, String signfileinfo) {
        toPackSigToken(fileinfo, signfileinfo);
    }

    /**
     * Only request code 12 is handled. Result code 12 moves on to face capture, and 13 moves on to
     * certificate creation; any other result leaves this screen waiting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            if (resultCode == 12) {
                noRealMan();
            }
            if (resultCode == 13) {
                noCert();
            }
        }
    }

    /**
     * Pulls picAuthz.picHash from the authorisation JSON and fileId and fileHash from the file
     * JSON, then signs only if a PIN has been typed.
     */
    public void toPackSigToken(String authzInfo, String sigFileInfo) {
        Log.i("SigCertPki", "222222222222222222222");
        //JsonObject参与，封装参数信息，转json送到自己的服务器去，并返回响应的数据
        String picMD5 = null;
        String fileId = null;
        // Cleared first so a failed parse cannot leave a hash from an earlier request.
        fileHash1 = null;
        try {
            // A missing key or bad JSON is only printed; the remaining values stay null and are
            // still sent on.
            JSONObject jspichash = new JSONObject(authzInfo);
            JSONObject jsonObject = new JSONObject(sigFileInfo);
            JSONObject picAuthz = (JSONObject) jspichash.get("picAuthz");
            picMD5 = (String) picAuthz.get("picHash");
            fileId = (String) jsonObject.get("fileId");
            fileHash1 = (String) jsonObject.get("fileHash");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On the pass triggered by permissions editPin is still null, so nothing is signed until
        // the button supplies a PIN.
        if(editPin!=null&&!editPin.equals("")){
            packSignDate(editPin, picMD5, fileId, fileHash1);
        }
    }

    /**
     * Unlocks the keystore with the PIN, decrypts the stored key slice and signs picMD5 plus the
     * timestamp. It then posts all of this on a background thread and verifies the server's file
     * signature with the signing certificate. The result is reported through success or error.
     */
    private void packSignDate(String pin, String picMD5, String fileId, String fileHash) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String picHashSigValue = null;
        // Device identifier from TelephonyManager.getDeviceId, sent as mobileHardwId; it needs the
        // phone-state permission requested in initOperate.
        String smei = telephonyManager.getDeviceId();
        String decyptprivkey=null;
        String datetime=null;
        try {
            datetime = getCurrentTime();
            // Without a keystore file there is no key to sign with, so the caller gets an error
            // and the whole stack closes.
            boolean ifhave = caCSRUtil.ifHaveStore(DataSignActivity.this);
            if (!ifhave) {
                error("本地没有Keystore的文件，你本地并没有证书");
                Log.i("SignCertPki", "本地没有Keystore的文件，你本地并没有证书");
                ActivityList.getInstance().exit();
                return;
            }
            // A wrong PIN fails here; the catch blocks below report it and close every activity.
            Map<String, String> map = caCSRUtil.ReadStore(pin);
            String prikey = map.get("privatekey");
            byte[] prikeyBytes = Base64.decode(prikey);
            // The stored key is rebuilt as PKCS#8 with an RSA key factory, so a key in any other
            // format fails with InvalidKeySpecException.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(prikeyBytes);
            privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            Log.i("SignCertPki", "私钥已经拿到了");
            String prisign = Sp.getString(Common.private_cert_sign(Common.index));
            Log.i("私钥片段","run: 拿下来解密私钥片段22222222"+prisign);
            // Recovers the key slice that applyCert stored encrypted; the decrypted bytes are sent
            // to the server as priKeySlice.
            byte[] decypt=CipherUtil.decryptContent(Base64.decode(prisign),privateKey);
            decyptprivkey=new String(decypt);

            // The signed bytes are picMD5 followed directly by the timestamp. For example, hash
            // "ab12" and time "<date> 10:15:30:123" give "ab12<date> 10:15:30:123". The algorithm
            // follows the key type: RSA uses SHA1WithRSA and EC uses SM3WithSM2.
            byte[] signByte = null;

            //挑战码+时间戳
            if ("RSA".equalsIgnoreCase(privateKey.getAlgorithm())) {
                signByte = SignUtils2.signing((picMD5 + datetime).getBytes(), privateKey, "SHA1WithRSA");
            } else if ("EC".equalsIgnoreCase(privateKey.getAlgorithm())) {
                signByte = SignUtils2.signing((picMD5 + datetime).getBytes(), privateKey, "SM3WithSM2");
            }
            picHashSigValue = org.bouncycastle.util.encoders.Base64.toBase64String(signByte);
        } catch (NoSuchAlgorithmException e) {
            // Key-loading failures are reported to the caller and end the flow. The later catches
            // only print, so picHashSigValue or priKeySlice may then be sent as null.
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
            Log.i("SigCertPki", "从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
            ActivityList.getInstance().exit();
            return;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            error("转化为私钥对象的时候报错！！！");
            Log.i("SigCertPki", "转化为私钥对象的时候报错！！！");
            ActivityList.getInstance().exit();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题，请判断密码是否正确！！");
            Log.i("SigCertPki", "从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
            ActivityList.getInstance().exit();
            return;
        } catch (CertificateException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题！！！");
            ActivityList.getInstance().exit();
            return;
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题！！！");
            ActivityList.getInstance().exit();
            return;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题！！！");
            ActivityList.getInstance().exit();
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
        // Request body: device id, the PIN hashed twice with MD5, picAuthz with the hash and its
        // signature, the decrypted key slice, and the full name with an MD5 of the stored identity
        // number. It also carries fileId and fileHash, the signed timestamp, and both stored
        // certificate serials.
        JSONObject signCertobj = new JSONObject();
        // The double MD5 here differs from md5Str, the single MD5 used as the certificate PIN and
        // P12 password.
        String stringMD5 = MD5Util.string2MD5(pin);
        String pinMD5 = MD5Util.string2MD5(stringMD5);
        try {
            //手机的IEME号
            signCertobj.put("mobileHardwId", smei);
            //签名证书Pin两次MD5
            signCertobj.put("signCertPinMD5", pinMD5);

            JSONObject picobj = new JSONObject();
            picobj.put("picHash", picMD5);
            //挑战码加时间戳的签名
            picobj.put("picHashSigValue", picHashSigValue);
            JSONObject authzObj = new JSONObject();
            authzObj.put("picAuthz", picobj);
            signCertobj.put("authzInfo", authzObj);

            JSONObject prikeycobj = new JSONObject();
            prikeycobj.put("priKeySlice", decyptprivkey);
            signCertobj.put("sigCertInfo", prikeycobj);

            JSONObject identInfoobj = new JSONObject();
            identInfoobj.put("fullname", Sp.getString(Common.userName(Common.index)));
            identInfoobj.put("identCardHash", MD5Util.string2MD5(Sp.getString(Common.certIdcNum(Common.index))));
            signCertobj.put("identInfo", identInfoobj);

            JSONObject filehashobj = new JSONObject();
            filehashobj.put("fileId", fileId);
            filehashobj.put("fileHash", fileHash);
            signCertobj.put("sigFileInfo", filehashobj);

            signCertobj.put("timestamp", datetime);
            // Both serials come from Sp, so they reflect the last successful applyCert on this
            // device.
            String certSn=Sp.getString(Common.certSn(Common.index));
            String signCertSn=Sp.getString(Common.signcertSn(Common.index));
            Log.d("DataSignActivity","加密序列号："+certSn);
            Log.d("DataSignActivity","签名序列号："+signCertSn);
            signCertobj.put("encCertSn",certSn);//+用于云端对比
            signCertobj.put("signCertSn",signCertSn);
            // Copied to a final local so the background thread can send it.
            final String orgString = signCertobj.toString();
            // The post runs on a new thread because execute() is synchronous. success and error
            // are therefore called from that thread, not the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String signfilerespose = null;
                    try {
                        // A network failure leaves signfilerespose null, and Gson then returns
                        // null, which the next check treats as a failed call.
                        Response response = OkHttpUtils.postString()
                                .url(ServerNetAPI.BASE_URL + "/cau/rest/mobileapp/sign/mc_genSignFileSignature")
                                .content(orgString)
                                .build()
                                .execute();
                        try {
                            signfilerespose = response.body().string();//String类型
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Gson gson = new Gson();
                    // Only resultCode "1" counts as success; a missing body, a null bean or any
                    // other code is reported as an error and closes the stack.
                    SignCertPkibean signCertPkibean = gson.fromJson(signfilerespose, SignCertPkibean.class);
                    String resultCode = signCertPkibean == null ? null : signCertPkibean.getResultCode();
                    if (!"1".equals(resultCode)) {//判断服务器返回值
                        Log.i("SigCertPki", "requestSigToken: " + signfilerespose);
                        Log.i("SigCertPki", "requestSigToken: 调用出错了" + signfilerespose);
                        error("requestSigToken: 调用出错了" + signfilerespose);
                        ActivityList.getInstance().exit();
                    } else {
                        // The signing certificate's P12 stored by applyCert is reopened with a
                        // single MD5 of the typed PIN, the same password used at issuance.
                        String cert = Sp.getString(Common.signcert(Common.index));
                        ArrayList<X509Certificate> x509CertList;
                        x509CertList = P12DataUtil.getX509CertFromP12Data(cert, MD5Util.string2MD5(pin));
                        X509Certificate signingCertificate = x509CertList.get(0);
                        PublicKey signPublicKey = signingCertificate.getPublicKey();
                        boolean verified = false;
                        try {
                            // The server's signature is checked against the Base64-decoded
                            // fileHash1 with SHA1WithRSA and the signing certificate's public key.
                            // Only a passing check reaches success.
                            byte[] signByte = Base64.decode(signCertPkibean.getSignFileSignature());
                            byte[] fileHashBytes = Base64.decode(DataSignActivity.this.fileHash1);
                            verified = SignUtils2.verifySigning(signByte, fileHashBytes, signPublicKey, "SHA1WithRSA");
                            if (verified) {
                                Log.i("SigCertPki", "验证签名成功" + verified);
                                Log.i("SigCertPki", "requestSigToken: " + signfilerespose);
                                JSONObject jsonObject = new JSONObject(signfilerespose);
                                // The signature value handed to the caller is re-read from the raw
                                // JSON response, not from the Gson bean.
                                String signFileSignature = jsonObject.getString("signFileSignature");
                                Log.i("SigCertPki", signFileSignature + "验签通过");
                                Log.i("SigCertPki", "requestSigToken: " + signfilerespose);
                                //返回去app上签名值
                                success(signFileSignature);
                                ActivityList.getInstance().exit();
                            } else {
                                error("验证签名失败" + verified);
                                Log.i("SigCertPki", "验证签名失败" + verified);
                                ActivityList.getInstance().exit();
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
                    }
                }
            }).start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Local time with millisecond precision in the pattern yyyy-MM-dd HH:mm:ss:SSS, with a colon
     * before the milliseconds. The same string is both signed and sent as the timestamp, so the
     * server must see exactly this value.
     */
    public String getCurrentTime() throws ParseException {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return formatter.format(currentTime);//注意mm是分钟，MM是月份
    }

    /**
     * Sends {"code":"0","msg":msg} to the waiting service. If that service's static handler is
     * null, the message is silently dropped.
     */
    public void error(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "0");
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An intent carrying the "service" extra belongs to GetSignCertInfoService; any other
        // intent reports to DataSignService.
        onServerHandler handler = getIntent().hasExtra("service") ? GetSignCertInfoService.onServerHandler : DataSignService.onServerHandler;
        if (handler != null) handler.Error(jsonObject.toString());
    }

    /**
     * Same routing as error, with code "1"; msg carries the verified file signature.
     */
    public void success(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "1");
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Bridge3AppActivity", jsonObject.toString());
        onServerHandler handler = getIntent().hasExtra("service") ? GetSignCertInfoService.onServerHandler : DataSignService.onServerHandler;
        if (handler != null) handler.Success(jsonObject.toString());
    }

    /**
     * Analytics page tracking under the name Bridge3AppActivity; its start here pairs with the
     * page end in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Bridge3AppActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * Closes the analytics page started in onResume so the time on this page is recorded.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Bridge3AppActivity");
        MobclickAgent.onPause(this);
    }
}
