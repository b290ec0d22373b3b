/*
 * Runs a certificate-backed signing request passed in by an Intent. It reads the authorisation and
 * file JSON plus the holder's ID number and name from the extras, and asks for permissions. It
 * checks the locally stored certificate serials against the list that CauAPI.getCertList returns;
 * if nothing matches, it applies for a new certificate. Applying generates a key pair, sends a
 * CSR, stores the returned P12 data and installs the key in a keystore protected by the PIN.
 * Signing reopens that keystore with the typed PIN, signs the picture hash with a timestamp, posts
 * the request on a worker thread and verifies the returned file signature before reporting.
 * Results go to SignService.onServerHandler when one is set, otherwise out as a "THIS_IS"
 * broadcast; wrong PINs are counted per day and lock the screen at six.
 */
package com.g4b.shiminrenzheng.activity;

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
import com.g4b.shiminrenzheng.server.SignService;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Bridge3AppActivity extends BaseActivity{
    public static String info;
    public static String userinfo;
    public static String verifiedResult;
    private static int PAGE_INTO_LIVENESS = 100;
    /**
     * JSON text and identity values copied from the launching intent in onCreate. authzinfo must
     * hold a "picAuthz" object with a string "picHash", and signfileinfo must hold string "fileId"
     * and "fileHash" entries, as toPackSigToken reads them.
     */
    String authzinfo;
    String signfileinfo;
    String resulthandle;
    String idCardNumber;
    String userName;
    String strSignobg = null;
    String requestSigTokenresulthandle = null;
    String strpin = null;
    /**
     * Shared key fields. applyCert fills both from the newly generated pair. packSignDate replaces
     * privateKey with the key read back from the keystore, and the verification thread replaces
     * publicKey with the signing certificate's public key.
     */
    PublicKey publicKey = null;
    PrivateKey privateKey = null;
    /**
     * A separate instance from ca below: applyCert creates and saves the keystore through ca,
     * while packSignDate checks for and reads the keystore through this one.
     */
    CaCSRUtil caCSRUtil = new CaCSRUtil();
    /**
     * Kept as a field because the verification thread reads it as
     * Bridge3AppActivity.this.fileHash1; packSignDate's parameter of the same name hides it there.
     * It is reset to null at the start of every toPackSigToken call.
     */
    String fileHash1 = null;
    /**
     * Static, so the last result handle given to toPackSigToken stays reachable after this
     * activity instance is gone.
     */
    public static String packSignTokenresulthandle = null;
    String certB64resulthandle = null;
    /**
     * The PIN typed into ed_text. It is null until the button is pressed, and toPackSigToken does
     * nothing while it is null or empty. packSignDate opens the keystore with it, and hashes it to
     * reopen the signing P12 and to build signCertPinMD5.
     */
    public String editPin = null;
    public Dialog progressDialog;
    private byte[] imageBestData;
    private CaCSRUtil ca = new CaCSRUtil();
    /**
     * isDefaultPin is set when the user skips choosing a PIN, and isApplyCert is set after a
     * successful application; checkIsDefaultPin combines the two.
     */
    private boolean isDefaultPin = false;
    private KeyPair pair;
    /**
     * Single MD5 of the PIN used at application time. It is sent as the pin parameter and used as
     * the password for both returned P12 blobs.
     */
    private String md5Str;
    private X509Certificate x509Cert;
    private boolean isApplyCert = false;
    /**
     * Not reassigned in this class, so applyCert takes the RSA branches for key generation and for
     * both algorithm parameters.
     */
    private boolean isApplyCertRSA = true;
    private String staticpin;
    private String uuid;
    private X509Certificate x509SignCert;
    private Bitmap rectBitmap;
    private PinDialog pinDialog;
    private LinearLayout ll_all_layout;
    private EditText ed_text;
    private Button mbutton;

    SignService signService;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bridge3_app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ll_all_layout = findViewById(R.id.ll_all_layout);
        mbutton = findViewById(R.id.btn_bridgeSign);
        ed_text = findViewById(R.id.ed_text);
        ed_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // getExtras() is dereferenced directly, so the activity must be started with an extras
        // bundle; missing keys leave the fields null.
        String type = (String) getIntent().getExtras().get("type");
        authzinfo = (String) getIntent().getExtras().get("authzinfo");
        signfileinfo = (String) getIntent().getExtras().get("signfileinfo");
        resulthandle = (String) getIntent().getExtras().get("resulthandle");
        idCardNumber = (String) getIntent().getExtras().get("idCardNumber");
        userName = (String) getIntent().getExtras().get("userName");

        ActivityList.getInstance().lastActivity();
        // If today's failure count is already six, isLock disables the PIN field and button and
        // offers only an exit dialog. initOperate below still runs either way.
        if (isChangePinOverTimes()) {
            isLock();
        }
        // The first pass runs before any PIN has been typed. It can reach GetCertList and toSign,
        // but toSign then stops in toPackSigToken because editPin is still null. Actual signing
        // happens only after the button is pressed.
        initOperate();

        // The button path goes straight to GetCertList when a certificate serial is stored,
        // without repeating initOperate's ID number comparison. With no stored serial it offers a
        // new application through noCert.
        mbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPin = ed_text.getText().toString();
                if (editPin.equals("")||editPin==null){
                    Toast.makeText(mContext, "请输入PIN码！", Toast.LENGTH_SHORT).show();
                }else {
                    if (Sp.getString(Common.certSn(Common.index)) != null) {
                        GetCertList();
                    } else {
                        noCert();
                    }
                }
            }
        });
    }

    private void initOperate(){
        G4bPermissionUtil g4bPermissionUtil = new G4bPermissionUtil();
        // On success, an existing certificate is only used if the stored holder ID equals the ID
        // number from the intent. A mismatch reports "身份信息不一致" through error(), which finishes
        // only when a server handler is set. Refusing the permissions closes the activity.
        g4bPermissionUtil.requestMissingPermissions(mContext, new gainHandler() {
            @Override
            public void gainSuccess() {
                if (Sp.getString(Common.certSn(Common.index)) != null) {
                    //判断身份证号是否与证书持有人相同
                    Log.d("Bridge3AppActivity", Sp.getString(Common.certIdcNum(Common.index)));
                    if (idCardNumber.equals(Sp.getString(Common.certIdcNum(Common.index)))) {
                        GetCertList();
                    } else {
                        error("身份信息不一致");
                    }
                } else {
                    noCert();
                }
            }

            @Override
            public void gainFaild() {
                finish();
            }
        });
    }

    /**
     * Confirms that a locally stored serial is still listed on the server for this ID number, then
     * either continues to signing or falls back to a new application.
     */
    private void GetCertList() {
        getInStanceProgress(mContext);
        Toast.makeText(mContext,"检测证书有效性",Toast.LENGTH_SHORT).show();
        GetCertListRequestParam param = new GetCertListRequestParam();
        param.setIdcnum(idCardNumber);
        CauAPI.getInstant().getCertList(mContext, param, new GetCertListRespHandle() {
            @Override
            public void onSuccess(GetCertListResp data) {
                String msg = data.getMsg();
                Log.d("MainActivity", msg);
                String[] mobileHardwId = data.getMobileHardwId();
                String mobileDeviceid = getMobileDeviceid();
                String[] certUsageType = data.getCertUsageType();//证书类型
                String[] certSn = data.getCertSn();//证书序列号
                // The arrays are read in parallel by index, so certSn must be at least as long as
                // certUsageType. Type "1" entries are compared with the stored certSn and type "2"
                // entries with the stored signcertSn. The first match goes to toSign, and noCert
                // is reached only when the mismatch happens at the last index. For example, types
                // ["1","2"] and serials [A,B] with a local signcertSn of B mismatch at index 0 and
                // sign at index 1.
                if (certUsageType.length > 0) {
                    for (int i = 0; i < certUsageType.length; i++) {
                        if (certUsageType[i].equals("1")) {
                            //判断证书序列号是否与本地一致
                            if (Sp.getString(Common.certSn(Common.index)).equals(certSn[i])) {
                                //证书有效
                                getDisProgress();
                                toSign();
                                return;
                            } else {
                                if (i == certUsageType.length - 1) {
                                    getDisProgress();
                                    noCert();
                                    return;
                                }
                            }
                        } else if (certUsageType[i].equals("2")) {
                            if (Sp.getString(Common.signcertSn(Common.index)).equals(certSn[i])) {
                                getDisProgress();
                                toSign();
                                return;
                            } else {
                                if (i == certUsageType.length - 1) {
                                    getDisProgress();
                                    noCert();
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    // An empty list means the server holds no certificate for this ID, so a new
                    // one is offered.
                    getDisProgress();
                    noCert();
                }

            }

            @Override
            public void onError(ErrorResp error) {
                // Errors only show the message and hide the progress dialog; the activity stays
                // open so the button can retry.
                Toast.makeText(mContext, error.getMsg(), Toast.LENGTH_SHORT).show();
                getDisProgress();
            }
        });
    }

    private void toSign(){
        packSigToken(authzinfo, signfileinfo, resulthandle);
    }

    /**
     * Starts IdCardOcrActivity for request code 12 with a marker extra. onActivityResult here only
     * calls super, so this class does not act on what comes back.
     */
    private void noRealName(){
        Toast.makeText(this,"您还没有进行实名认证",Toast.LENGTH_SHORT).show();
        Intent i = new Intent(mContext, IdCardOcrActivity.class);
        i.putExtra("realNameSign", "bridge3appIdCard");
        startActivityForResult(i,12);
    }

    /**
     * Same pattern as noRealName, starting faceActivity with request code 12 and its own marker
     * extra.
     */
    private void noRealMan() {
        Toast.makeText(this, "您还没有进行实人认证", Toast.LENGTH_SHORT).show();
        Intent i = new Intent(this, faceActivity.class);
        i.putExtra("cert1", "bridge3appFace");
        startActivityForResult(i,12);

    }

    /**
     * It is called only from the application success callback, after isApplyCert has been set. So
     * it stores "1" exactly when the default PIN was chosen and "0" when the user picked one.
     */
    public void checkIsDefaultPin() {
        if (isApplyCert && isDefaultPin) {
            Sp.putString(Common.isChangePin(Common.index), "1");
        } else {
            Sp.putString(Common.isChangePin(Common.index), "0");
        }
    }

    private void noCert() {
        // The PIN entry layout is hidden while the application dialogs run. The success callback
        // shows it again.
        ll_all_layout.setVisibility(View.GONE);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("若您不设置PIN码，系统将会默认PIN码为您身份证后六位");
        builder.setTitle("是否要设置PIN码");
        builder.setPositiveButton("不需要", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Log.d("Bridge3AppActivity", idCardNumber);
                // The default PIN is the last six characters of the ID number, for example
                // "…123456" gives "123456". The ID number must be at least six characters long, or
                // substring throws.
                String pin = idCardNumber.substring(idCardNumber.length() - 6, idCardNumber.length());
                isDefaultPin = true;
                applyCert(pin);
            }
        });

        builder.setNegativeButton("要设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //正常情况去设定PIN码
                if (pinDialog == null) {
                    pinDialog = new PinDialog(mContext);
                    pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }
                pinDialog.show();
                pinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The back key dismisses the dialog and closes the whole activity, so no
                        // certificate is applied for.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            //对返回键进行监听
                            pinDialog.dismiss();
                            finish();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                pinDialog.setOnComfirmClickListener(new PinDialog.OnComfirmClickListener() {
                    @Override
                    public void onComfirmClick(String pinData) throws IOException {
                        pinDialog.dismiss();
                        applyCert(pinData);
                    }
                });
            }
        });
        builder.create().show();

    }


    /**
     * Replaces any local key material with a fresh pair, asks the CA for a certificate, and stores
     * the results. On success it moves straight on to toSign.
     */
    private void applyCert(String pinData) {
        Toast.makeText(this, "正在申请证书", Toast.LENGTH_SHORT).show();
        getInStanceProgress(mContext);
        staticpin = pinData;
        String szImei = getMobileDeviceid();
        // The server and both P12 blobs use this one-round MD5 of the PIN. The keystore itself is
        // saved with the raw PIN further down.
        md5Str = MD5Util.string2MD5(pinData);
        MD5Util.string2MD5(md5Str);


        try {
            // Both branches end with a newly generated pair. When a keystore file already exists,
            // it is deleted first so the old key is not kept alongside the new one.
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

        // The CSR subject carries the ID number as its common name.
        String subject = "cn=" + idCardNumber + ",O=GZ";
        String certRequestData = null;
        try {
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
            applyCertRequestParam.setEncryptCertAlgo("SM2");
        }
        // "false" tells the CA the key pair was generated on the device; only the public key and
        // CSR are sent.
        applyCertRequestParam.setIsKeyPairGenByCa("false");
        applyCertRequestParam.setMobileHardwId(szImei);
        if (isApplyCertRSA) {
            applyCertRequestParam.setSignCertAlgo("RSA");
        } else {
            applyCertRequestParam.setSignCertAlgo("SM2");
        }
        applyCertRequestParam.setPin(md5Str);
        applyCertRequestParam.setVideoHash("");
        applyCertRequestParam.setIdcNum(idCardNumber);
        applyCertRequestParam.setName(userName);
        //调用云API申请证书

        CauAPI.getInstant().applyCert(mContext, applyCertRequestParam, new ApplyCertHandle() {
            @Override
            public void onSuccess(ApplyCertResp data) {
                Log.d("CreatCert1", "申请证书成功");
                // This must come before checkIsDefaultPin, which reads isApplyCert.
                isApplyCert = true;
                checkIsDefaultPin();
                //记录证书持有对应的身份证信息
                Sp.putString(Common.certIdcNum(Common.index), idCardNumber);
                String msg = data.getMsg();
                String resultCode = data.getResultCode();
                String encCertData = data.getEncryptedCertData();//加密证书
                String signCertData = data.getSignCertData();//签名证书
                String prikey = data.getPriKey();//签名证书私钥
                String encCertSN = data.getEncryptedCertSn();//加密证书编号
                String signCertSN = data.getSignCertSn();//签名证书编号

                Sp.putString(Common.p12_Date(Common.index), encCertData);

                String filename = "certList.txt";
                String certLists = "";
                // Masks the middle of the ID for display by keeping the first and last three
                // characters. For an 18-character ID, the 12 middle characters become 12
                // asterisks. The unmasked ID follows after "|", and the name comes from the stored
                // userName value rather than the userName field.
                if (idCardNumber.length() > 6) {
                    String replaceidestr = idCardNumber.substring(3, idCardNumber.length() - 3);
                    String unidenCerstr = idCardNumber.replace(replaceidestr, "************");
                    certLists = ".." + Sp.getString(Common.userName(Common.index)) + " " + unidenCerstr + "|" + idCardNumber + ";,";
                } else {
                    certLists = ".." + Sp.getString(Common.userName(Common.index)) + " " + idCardNumber + "|" + idCardNumber + ";,";
                }
                FileService service = new FileService(getApplicationContext());

                try {
                    service.save(filename, certLists);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //P12数据存放完毕
                //存储X509证书，携带返回


                ArrayList<X509Certificate> x509CertList = P12DataUtil.getX509CertFromP12Data(encCertData, md5Str);
                Log.i(TAG, "P12Data: " + encCertData);
                Log.d("CreatCert1", "x509CertList:" + x509CertList);
                x509Cert = x509CertList.get(0);
                String base64str = null;
                try {
                    base64str = Base64.encode(x509Cert.getEncoded());
                } catch (CertificateEncodingException e) {
                    e.printStackTrace();
                }
                Sp.putString(Common.encX509Cert(Common.index), base64str);
                try {
                    X509Certificate[] certchn = new X509Certificate[1];
                    certchn[0] = x509Cert;
                    Log.d("CreatCert1", "拿到X509证书" + certchn);
                    // The new private key is installed under this certificate and saved with the
                    // raw PIN. packSignDate must therefore be given the same raw PIN to read it
                    // back.
                    ca.install(privateKey, certchn, pinData);
                    Log.d("CreatCert1", "将证书跟公钥存储到Keystore中");
                    ca.saveStore(Bridge3AppActivity.this, pinData);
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
                    // The stored encryption serial comes from the response, not from the parsed
                    // certificate. GetCertList later matches it against type "1" entries.
                    Sp.putString(Common.certSn(Common.index), encCertSN);//加密证书序列号
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "run: 证书序列码" + certViewInfo.getCertSn());
                Log.i(TAG, "run:用户名 " + certViewInfo.getUserName());
                Log.i(TAG, "run:类型 " + certViewInfo.getIdentCertType());
                Log.i(TAG, "run:号码 " + certViewInfo.getIdentCertNo());
                Log.i(TAG, "run:开始时间 " + certViewInfo.getCertValidStart());
                Log.i(TAG, "run:结束日期 " + certViewInfo.getCertValidEnd());
                Log.i(TAG, "run: 拿下来已经加密私钥片段" + prikey);
                String decry = Base64.encode(CipherUtil.decryptContent(Base64.decode(prikey), privateKey));
                Sp.putString(Common.signcert(Common.index), signCertData);//签名证书
                // The private key slice is stored still encrypted. packSignDate decrypts it with
                // the keystore private key each time it signs.
                Sp.putString(Common.private_cert_sign(Common.index), prikey);//签名证书私钥片段


                // The signing P12 also opens with md5Str. The verification thread later reopens it
                // with MD5 of the typed PIN, so both must come from the same PIN.
                ArrayList<X509Certificate> x509CertList1 = P12DataUtil.getX509CertFromP12Data(signCertData, md5Str);

                x509SignCert = x509CertList1.get(0);
                String base64str1 = null;
                try {
                    base64str1 = Base64.encode(x509SignCert.getEncoded());
                } catch (CertificateEncodingException e) {
                    e.printStackTrace();
                }
                Sp.putString(Common.Base64signcertx509(Common.index), base64str1);
                //存储证书关键信息
                String subjectDN = x509SignCert.getSubjectDN().toString();
                Sp.putString(Common.SubjectDN(Common.index), subjectDN);

                try {
                    CertViewInfo certViewInfo1 = P12DataUtil.interpreteX509Cert(x509SignCert);
                    // The signing serial is taken from the parsed certificate, not the response's
                    // signCertSn. GetCertList matches it against type "2" entries.
                    Sp.putString(Common.signcertSn(Common.index), certViewInfo1.getCertSn());
                    Log.i(TAG, "将签名证书的序列号给放到本地上：" + certViewInfo1.getCertSn());
                    //存储私钥片段（加密）
                    Log.i("CreatCert1", "获取私钥片段并存储到本地中(已加密)");


                    Log.i(TAG, "本地是否存在Keystore的文件" + ca.ifHaveStore(mContext));
                    Log.i(TAG, "签名证书跟一半的私钥存储成功(签名证书还没加密)");
                    Bundle mbundle = new Bundle();
                    mbundle.putString("getCertSn", Sp.getString(Common.certSn(Common.index)));
                    mbundle.putString("getUserName", Sp.getString(Common.userName(Common.index)));
                    mbundle.putString("getIdentCertType", Sp.getString(Common.identCertType(Common.index)));
                    mbundle.putString("getCertValidStart", Sp.getString(Common.certValidStart(Common.index)));
                    mbundle.putString("getCertValidEnd", Sp.getString(Common.certValidEnd(Common.index)));
                    Log.i(TAG, "handleMessage: " + mbundle);

                    Toast.makeText(mContext, "申请证书成功" , Toast.LENGTH_SHORT).show();
                    getDisProgress();
                    ll_all_layout.setVisibility(View.VISIBLE);
                    // This signs at once only if editPin already holds a value, that is, when the
                    // application was started from the button. Otherwise the user still has to
                    // type the PIN and press the button.
                    toSign();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(ErrorResp error) {
                Log.d("CreatCert1", "申请证书失败");
                Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                getDisProgress();
                finish();
            }
        });




    }

    public void packSigToken(String authzInfo, String sigFileInfo, String resulthandle) {

        // Pass-through kept so callers use packSigToken while the parsing lives in toPackSigToken.
        toPackSigToken(authzInfo, sigFileInfo, resulthandle);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void init() {

    }


    /**
     * 调用签名token服务
     *
     * @param authzInfo
     * @param sigFileInfo
     * @param resulthandle
     */

    public void toPackSigToken(String authzInfo, String sigFileInfo, String resulthandle) {

        Log.i("SigCertPki", "222222222222222222222");
        String picMD5 = null;
        // Stores the caller's handle in the static field before parsing, so it is set even if the
        // JSON below fails.
        packSignTokenresulthandle = resulthandle;
        String fileId = null;
        fileHash1 = null;

        try {
            // The casts require picHash, fileId and fileHash to be JSON strings. If parsing
            // throws, only the values read before the failure are set and the rest stay null.
            JSONObject jspichash = new JSONObject(authzInfo);
            JSONObject jsonObject = new JSONObject(sigFileInfo);
            JSONObject picAuthz = (JSONObject) jspichash.get("picAuthz");
            picMD5 = (String) picAuthz.get("picHash");
            fileId = (String) jsonObject.get("fileId");
            fileHash1 = (String) jsonObject.get("fileHash");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Signing is skipped when no PIN has been typed, which is the case on the automatic
        // startup pass.
        if (editPin != null&&!editPin.equals("")) {
            packSignDate(editPin, picMD5, fileId, fileHash1);
        }
    }

    /**
     * 判断是否修改pin
     * @return
     */
    public boolean isChangePinOverTimes() {
        //判断当天用户输入PIN码次数
        Calendar c = Calendar.getInstance();
        // The counter key is built from year, 1-based month and day joined without padding, so it
        // changes every day and the count starts over. Reading it has a side effect: a missing or
        // empty entry is written as "0". The method returns true only when the stored count is
        // exactly "6".
        String curYear = c.get(Calendar.YEAR) + "";// 获取当前年份
        String curMonth = (c.get(Calendar.MONTH) + 1) + "";// 获取当前月份
        String curDay = c.get(Calendar.DAY_OF_MONTH) + "";// 获取当前月份的日期号码
        String date = curYear + curMonth + curDay;
        if ("".equals(Sp.getString(Common.changePinTimes(Common.index, date))) || Sp.getString(Common.changePinTimes(Common.index, date)) == null) {
            //记录当天用户未输入pin码记录
            Sp.putString(Common.changePinTimes(Common.index, date), "0");
        }
        //判断用户今天输入PIN码错误次数是否达到6次
        return Sp.getString(Common.changePinTimes(Common.index, date)).equals("6");
    }

    public void isLock(){
        // Re-reads today's count so the screen locks as soon as a failure handler records the
        // sixth failure. The text size drops to 8 to fit the long lock hint and returns to 14 in
        // the normal state.
        if (isChangePinOverTimes()) {
            ed_text.setEnabled(false);
            mbutton.setEnabled(false);
            ed_text.setHint("您今天输入pin码错误次数已经超过限制，本功能已被锁定，请于明天重试");
            ed_text.setTextSize(8);
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            //设置AlertDialog标题
            builder.setTitle("提示");
            //设置AlertDialog内容
            builder.setMessage("您今天输入pin码错误次数已经超过限制，本功能将锁定一天。可以去市民证书APP重新下载证书来重置PIN码");
            //设置AlertDialog的按钮
            builder.setPositiveButton("退出",new DialogInterface.OnClickListener() {
                //设置确定按钮
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Exiting from the lock dialog closes the activity; the lock lasts until the
                    // date key changes.
                    finish();
                }
            });
            //通过create()函数来实现创建一个AlertDialog
            builder.create().show();

        } else {
            ed_text.setEnabled(true);
            mbutton.setEnabled(true);
            ed_text.setHint("若未设置PIN码，默认为身份证后6位");
            ed_text.setTextSize(14);
        }
    }
    /**
     * 进行签名业务
     *
     * @param syspin
     * @param picMD5
     * @param fileId
     * @param fileHash1
     */
    private void packSignDate(String syspin, String picMD5, String fileId, String fileHash1) {
        // getDeviceId needs the phone-state permission, which initOperate requests before any
        // signing path can run. Its value is sent as mobileHardwId.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        String mBase64prikey = null;
        String smei = tm.getDeviceId();
        String decyptprivkey = null;
        String datetime = null;
        try {
            // This one timestamp string is both appended to picMD5 for signing and sent as the
            // request's timestamp.
            datetime = getCurrentTime();
            boolean ifhave = caCSRUtil.ifHaveStore(this);
            if (!ifhave) {
                error("本地没有Keystore的文件，你本地并没有证书");
                sendErrorResult("本地没有Keystore的文件，你本地并没有证书");
                Log.i("SignCertPki", "本地没有Keystore的文件，你本地并没有证书");
                Toast.makeText(this, "本地没有Keystore的文件，你本地并没有证书", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Opening the keystore with the typed PIN returns the private key as Base64 PKCS#8
                // under "privatekey". The key factory tries RSA first and falls back to EC from
                // the BC provider when RSA parsing throws.
                Map<String, String> map = caCSRUtil.ReadStore(syspin);
                String prikey = map.get("privatekey");
                byte[] prikeyBytes = org.bouncycastle.util.encoders.Base64.decode(prikey);
                PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(prikeyBytes);
                try {
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    privateKey = keyFactory.generatePrivate(pKCS8EncodedKeySpec);
                } catch (Exception e) {
                    KeyFactory keyFactory = KeyFactory.getInstance("EC", "BC");
                    privateKey = keyFactory.generatePrivate(pKCS8EncodedKeySpec);
                }
                Log.i("SignCertPki", "私钥已经拿到了");
                //解密签名私钥片段
                String prisign = Sp.getString(Common.private_cert_sign(Common.index));//签名证书私钥片段
                Log.i("私钥片段", "run: 拿下来解密私钥片段22222222" + prisign);
                //解密
                byte[] decypt = CipherUtil.decryptContent(org.bouncycastle.util.encoders.Base64.decode(prisign), privateKey);
                //将解密结果转为字符
                decyptprivkey = new String(decypt);

                //用私钥去作签名
                byte[] sign = null;
                // The data signed is the bytes of picMD5 followed by the timestamp. RSA keys use
                // SHA1WithRSA and EC keys SM3WithSM2, and the Base64 result goes into
                // mBase64prikey.
                if ("RSA".equalsIgnoreCase(privateKey.getAlgorithm())) {
                    sign = SignUtils2.signing((picMD5 + datetime).getBytes(), privateKey, "SHA1WithRSA");
                } else if ("EC".equalsIgnoreCase(privateKey.getAlgorithm())) {
                    sign = SignUtils2.signing((picMD5 + datetime).getBytes(), privateKey, "SM3WithSM2");
                }
                mBase64prikey = org.bouncycastle.util.encoders.Base64.toBase64String(sign);
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Calendar c = Calendar.getInstance();
            String curYear = c.get(Calendar.YEAR) + "";// 获取当前年份
            String curMonth = (c.get(Calendar.MONTH) + 1) + "";// 获取当前月份
            String curDay = c.get(Calendar.DAY_OF_MONTH) + "";// 获取当前月份的日期号码
            String date = curYear + curMonth + curDay;
            //拿到已经输入密码的次数并+1
            int errorTimes = Integer.valueOf(Sp.getString(Common.changePinTimes(Common.index, date), "0")) + 1;
            //计算出剩余可输入的次数
            int currentTimes = 6 - errorTimes;
            //已经输入的次数放到本地上
            Sp.putString(Common.changePinTimes(Common.index, date), String.valueOf(errorTimes));
            isLock();
            if (currentTimes>0){
                error("从KeyStore中获取私钥有问题，请判断密码是否正确！！！如果再连续输入" + currentTimes + "次错误本功能今天将被锁定");
                sendErrorResult("从KeyStore中获取私钥有问题，请判断密码是否正确！！！如果再连续输入" + currentTimes + "次错误本功能今天将被锁定");
                Log.i("SigCertPki", "从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
                Toast.makeText(this, "获取私钥报错，密码是否正确！如果再连续输入" + currentTimes + "次错误本功能今天将被锁定", Toast.LENGTH_LONG).show();
            }
            return;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            error("转化为私钥对象的时候报错！！！");
            sendErrorResult("转化为私钥对象的时候报错！！！");
            Log.i("SigCertPki", "转化为私钥对象的时候报错！！！");
            Toast.makeText(this, "转化为私钥对象的时候报错！", Toast.LENGTH_LONG).show();
            return;
        } catch (IOException e) {
            // Handled the same way as the case above: the read failure is counted as a wrong PIN.
            e.printStackTrace();
            Calendar c = Calendar.getInstance();
            String curYear = c.get(Calendar.YEAR) + "";// 获取当前年份
            String curMonth = (c.get(Calendar.MONTH) + 1) + "";// 获取当前月份
            String curDay = c.get(Calendar.DAY_OF_MONTH) + "";// 获取当前月份的日期号码
            String date = curYear + curMonth + curDay;
            //拿到已经输入密码的次数并+1
            int errorTimes = Integer.valueOf(Sp.getString(Common.changePinTimes(Common.index, date), "0")) + 1;
            //计算出剩余可输入的次数
            int currentTimes = 6 - errorTimes;
            //已经输入的次数放到本地上
            Sp.putString(Common.changePinTimes(Common.index, date), String.valueOf(errorTimes));
            isLock();
            if (currentTimes>0){
                error("从KeyStore中获取私钥有问题，请判断密码是否正确！！！如果再连续输入" + currentTimes + "次错误本功能今天将被锁定");
                sendErrorResult("从KeyStore中获取私钥有问题，请判断密码是否正确！！！如果再连续输入" + currentTimes + "次错误本功能今天将被锁定");
                Log.i("SigCertPki", "从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
                Toast.makeText(this, "获取私钥报错，密码是否正确！如果再连续输入" + currentTimes + "次错误本功能今天将被锁定", Toast.LENGTH_LONG).show();
            }
            return;
        } catch (CertificateException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题！！！");
            sendErrorResult("从KeyStore中获取私钥有问题！！！");
            return;
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题！！！");
            sendErrorResult("从KeyStore中获取私钥有问题！！！");
            return;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题！！！");
            sendErrorResult("从KeyStore中获取私钥有问题！！！");
            return;
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
            error("从KeyStore中获取私钥有问题！！！");
            sendErrorResult("从KeyStore中获取私钥有问题！！！");
            return;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            error("签名失败");
            sendErrorResult("签名失败");
            return;
        } catch (SignatureException e) {
            e.printStackTrace();
            error("签名失败");
            sendErrorResult("签名失败");
            return;
        } catch (ParseException e) {
            e.printStackTrace();
            error("签名失败");
            sendErrorResult("签名失败");
            return;
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            error("签名失败");
            sendErrorResult("签名失败");
            return;
        }

        //将PIN次数输入为0
        Calendar c = Calendar.getInstance();
        String curYear = c.get(Calendar.YEAR) + "";// 获取当前年份
        String curMonth = (c.get(Calendar.MONTH) + 1) + "";// 获取当前月份
        String curDay = c.get(Calendar.DAY_OF_MONTH) + "";// 获取当前月份的日期号码
        String date = curYear + curMonth + curDay;
        Sp.putString(Common.changePinTimes(Common.index, date), "0");

        /**
         * 1。拿到用户信息得到整个json串
         */
        JSONObject signCertobj = new JSONObject();
        // The PIN is sent as MD5 applied twice, unlike the single hash used at application time.
        String pinMD5 = MD5Util.string2MD5(MD5Util.string2MD5(editPin));
        try {
            signCertobj.put("mobileHardwId", smei);
            signCertobj.put("signCertPinMD5", pinMD5);
            JSONObject picobj = new JSONObject();
            picobj.put("picHash", picMD5);
            picobj.put("picHashSigValue", mBase64prikey);
            JSONObject authzObj = new JSONObject();
            authzObj.put("picAuthz", picobj);
            signCertobj.put("authzInfo", authzObj);
            JSONObject prikeycobj = new JSONObject();
            prikeycobj.put("priKeySlice", decyptprivkey);
            signCertobj.put("sigCertInfo", prikeycobj);
            JSONObject identInfoobj = new JSONObject();
            identInfoobj.put("fullname", userName);
            identInfoobj.put("identCardHash", MD5Util.string2MD5(Sp.getString(Common.certIdcNum(Common.index))));
            signCertobj.put("identInfo", identInfoobj);
            JSONObject filehashobj = new JSONObject();
            filehashobj.put("fileId", fileId);
            filehashobj.put("fileHash", fileHash1);
            signCertobj.put("sigFileInfo", filehashobj);

            signCertobj.put("timestamp", datetime);
            String encCertsn = Sp.getString(Common.certSn(Common.index));
            String signcertsn = Sp.getString(Common.signcertSn(Common.index));
            Log.d("DataSignActivity", "加密序列号：" + encCertsn);
            Log.d("DataSignActivity", "签名序列号：" + signcertsn);
            signCertobj.put("encCertSn", encCertsn);
            signCertobj.put("signCertSn", signcertsn);
            String orgString = signCertobj.toString();
            // The HTTP call is synchronous, so it runs on a new thread. The result callbacks below
            // therefore run on that thread too.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String signfilerespose = null;
                        try {
                            Response response = OkHttpUtils.postString().url(ServerNetAPI.BASE_URL + "/cau/rest/mobileapp/sign/mc_genSignFileSignature")
                                    .content(orgString).build().execute();

                            // An IOException leaves signfilerespose null. Gson returns null for
                            // null input, so the error branch below handles it.
                            signfilerespose = response.body().string();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        Gson gson = new Gson();
                        SignCertPkibean signCertPkibean = gson.fromJson(signfilerespose, SignCertPkibean.class);
                        // Only resultCode "1" counts as success; any other code or an unparsable
                        // body is reported with the raw response text.
                        if (signCertPkibean == null || !"1".equals(signCertPkibean.getResultCode())) {
                            Log.i("SigCertPki", "requestSigToken: " + signfilerespose);
                            Log.i("SigCertPki", "requestSigToken: " + "调用出错了" + signfilerespose);
                            error("requestSigToken: " + "调用出错了" + signfilerespose);
                            sendErrorResult("requestSigToken: " + "调用出错了" + signfilerespose);
                        } else {
                            // Verifies the server's signature over the Base64-decoded fileHash
                            // with the public key of the signing certificate stored at application
                            // time. fileHash must therefore be Base64, and the P12 must open with
                            // MD5 of the typed PIN.
                            ArrayList<X509Certificate> x509CertList2 = P12DataUtil.getX509CertFromP12Data(Sp.getString(Common.signcert(Common.index)), MD5Util.string2MD5(editPin));
                            X509Certificate x509Cert = x509CertList2.get(0);
                            publicKey = x509Cert.getPublicKey();
                            //验证签名是否成功
                            boolean succes = false;
                            if ("RSA".equalsIgnoreCase(publicKey.getAlgorithm())) {
                                succes = SignUtils2.verifySigning(org.bouncycastle.util.encoders.Base64.decode(signCertPkibean.getSignFileSignature()), org.bouncycastle.util.encoders.Base64.decode(Bridge3AppActivity.this.fileHash1), publicKey, "SHA1WithRSA");
                            } else if ("EC".equalsIgnoreCase(publicKey.getAlgorithm())) {
                                succes = SignUtils2.verifySigning(org.bouncycastle.util.encoders.Base64.decode(signCertPkibean.getSignFileSignature()), org.bouncycastle.util.encoders.Base64.decode(Bridge3AppActivity.this.fileHash1), publicKey, "SM3WithSM2");
                            }
                            if (succes) {
                                Log.i("SigCertPki", "验证签名成功" + succes);

                                Log.i("SigCertPki", "requestSigToken: " + signfilerespose);
                                // The signature is read again from the raw response text, and both
                                // delivery paths are called. ActivityList.getInstance().exit()
                                // then runs, since success() does not finish the activity.
                                String signFileSignature = new JSONObject(signfilerespose).getString("signFileSignature");
                                Log.i("SigCertPki", signFileSignature + "验签通过");
                                //直接返回数据
                                Log.i("SigCertPki", "requestSigToken: " + signfilerespose);
                                success(signFileSignature);
                                sendSuccessResult(signFileSignature);
                                ActivityList.getInstance().exit();
                            } else {
                                error("签名失败");
                                sendErrorResult("签名失败");
                                Log.i("SigCertPki", "验证签名失败" + succes);
                            }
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
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*得到当前的系统时间*/
    public String getCurrentTime() throws ParseException {
        // The pattern separates milliseconds with a colon rather than a dot.
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return formatter.format(currentTime);
    }

    /**
     * Delivers the result only when no server handler is registered. It sends a "THIS_IS"
     * broadcast whose signResult extra is {"code":"1","msg":…}. Paired with success(), exactly one
     * of the two delivers.
     */
    private void sendSuccessResult(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "1");
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = jsonObject.toString();
        Log.d("Bridge3AppActivity", jsonObject.toString());
        if (SignService.onServerHandler == null) {
            Intent intent = new Intent("THIS_IS");
            intent.putExtra("signResult", result);
            sendBroadcast(intent);
        }

    }

    /**
     * Broadcast counterpart of error(), with code "0". Unlike sendSuccessResult, it also finishes
     * the activity, so every failure path ends it through one of the two.
     */
    private void sendErrorResult(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "0");
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = jsonObject.toString();
        Log.d("Bridge3AppActivity", jsonObject.toString());
        if (SignService.onServerHandler == null) {
            Intent intent = new Intent("THIS_IS");
            intent.putExtra("signResult", result);
            sendBroadcast(intent);
            finish();
        }

    }

    /**
     * Reports through the registered server handler and closes the activity. With no handler it
     * does nothing, and sendErrorResult takes over.
     */
    public void error(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "0");
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (SignService.onServerHandler != null) {
            SignService.onServerHandler.Error(jsonObject.toString());
            finish();
        }
    }

    /**
     * Handler counterpart of sendSuccessResult. It leaves the activity open; the caller closes it
     * afterwards.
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
        if (SignService.onServerHandler != null) {
            SignService.onServerHandler.Success(jsonObject.toString());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page name passed to onPageStart and onPageEnd must match so the two calls pair up.
        MobclickAgent.onPageStart("Bridge3AppActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page tracking that onResume started, using the same page name.
        MobclickAgent.onPageEnd("Bridge3AppActivity");
        MobclickAgent.onPause(this);
    }

}
