/*
 * Runs an on-device certificate application. It asks for a PIN in a dialog, creates a fresh key
 * pair in a local keystore (deleting any existing one first) and builds a CSR whose subject holds
 * the stored ID number. It sends the CSR and the MD5 of the PIN to the CA service through CauAPI.
 * On success it unpacks the encryption and signing certificates from the returned P12 data, using
 * that MD5 string as the password, and installs the encryption certificate with the local private
 * key into the keystore, which is saved under the raw PIN. Certificate details go into Sp under
 * keys indexed by Common.index before CreatCert2 opens with a summary bundle.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.bean.CertViewInfo;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.ApplyCertHandle;
import com.g4b.shiminrenzheng.cau.model.ApplyCertRequestParam;
import com.g4b.shiminrenzheng.cau.model.ApplyCertResp;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.common.MyFrameAnimView;
import com.g4b.shiminrenzheng.common.MyFrameAnimView2;
import com.g4b.shiminrenzheng.dialog.NewPinDialog2;
import com.g4b.shiminrenzheng.dialog.PinDialog2;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Base64;
import com.g4b.shiminrenzheng.util.CaCSRUtil;
import com.g4b.shiminrenzheng.util.CipherUtil;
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

/**
 * The PIN dialog's confirm callback and the nested applyCert callbacks share state through the
 * fields below, so values set before the request, such as privateKey and md5Str, are the ones the
 * success handler uses.
 */
public class CreatCert3 extends BaseActivity implements View.OnClickListener {

    private MyFrameAnimView2 imgLoading;
    /**
     * The encryption certificate, taken as the first entry of the P12 data returned in
     * encryptedCertData.
     */
    private X509Certificate x509Cert;
    /**
     * The signing certificate, taken as the first entry of the P12 data returned in signCertData.
     */
    private X509Certificate x509SignCert;
    private CertViewInfo certViewInfo;
    private NewPinDialog2 pinDialog;
    private PinDialog2 pinDialog2;
    /**
     * The private half of the key pair made in the confirm callback; it is later installed into
     * the keystore next to x509Cert and passed to CipherUtil.decryptContent.
     */
    private PrivateKey privateKey;
    public KeyPair pair;
    private String smei;
    private PublicKey publicKey = null;
    private CaCSRUtil ca = new CaCSRUtil();
    /**
     * The MD5 string of the PIN, used twice: sent to the server as the pin field and used as the
     * password for opening both returned P12 blobs.
     */
    private String md5Str;
    private ImageButton btn_back;
    private MyFrameAnimView imgShield;
    private String privatekey;
    private String confirmCertSign;
    private Boolean APPLICYCERT = true;
    private String staticpin;

    /**
     * Chooses "RSA" or "SM2" for key generation and for both algorithm fields of the request;
     * nothing shown changes it, so the RSA branches run.
     */
    private boolean isApplyCertRSA = true;

    @Override
    protected void init() {
        // Wires the back button and opens the PIN dialog at once, so the application flow starts
        // as soon as the activity is created.
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        showDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_creat_cert1;
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before init(), because init() looks up btn_back with
        // findViewById, which finds nothing until the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init();
    }


    private void showDialog() {
        // The dialog is created only once and reused; the confirm listener is attached again on
        // every call, replacing the earlier one.
        if (pinDialog == null) {
            pinDialog = new NewPinDialog2(mContext);
            pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        pinDialog.show();
        //  if button is clicked, close the custom dialog
        pinDialog.setOnComfirmClickListener(new NewPinDialog2.OnComfirmClickListener() {
            @Override
            public void onComfirmClick(final String pin) throws IOException {
                pinDialog.dismiss();
                APPLICYCERT = true;
                staticpin = pin;
                pinDialog.dismiss();
                //加载旋转的动画
                if (imgShield != null) {
                    imgShield.start();
                }
                if (imgLoading != null) {
                    imgLoading.start();
                }
                //获取手机的设备Id
                String mobileDeviceid = getMobileDeviceid();
                md5Str = MD5Util.string2MD5(pin);
                MD5Util.string2MD5(md5Str);

                //本地制作证书
                try {
                    // Both branches end with a freshly initialised keystore and a new key pair;
                    // when a keystore file already exists it is deleted first, so the old key and
                    // certificate are replaced rather than kept.
                    if (!ca.ifHaveStore(mContext)) {
                        ca.init();
                        Log.d("CreatCert3", "初始化Keystore");
                        //拿到密钥对
                        if(isApplyCertRSA) {
                            pair = ca.newKey("RSA");
                        }else{
                            pair = ca.newKey("SM2");
                        }
                        privateKey = pair.getPrivate();
                        Log.d("CreatCert3", "生成密钥对");
                        publicKey = pair.getPublic();
                    } else {
                        ca.deleteFileKeyStore(mContext);
                        ca.init();
                        Log.d("CreatCert3", "初始化Keystore");
                        //拿到密钥对
                        if(isApplyCertRSA) {
                            pair = ca.newKey("RSA");
                        }else{
                            pair = ca.newKey("SM2");
                        }
                        privateKey = pair.getPrivate();
                        Log.d("CreatCert3", "生成密钥对");
                        publicKey = pair.getPublic();
                        Log.i(TAG, "生成的公钥为: " + Base64.encode(publicKey.getEncoded()));
                    }
                } catch (CertificateException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                    return;
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                    return;
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                    return;
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                    return;
                } catch (NoSuchProviderException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                    return;
                }


                // The subject uses the ID number stored for the current index; for a stored value
                // "123" the subject is "cn=123,O=GZ".
                String subject = "cn=" + Sp.getString(Common.certIdcNum(Common.index)) + ",O=GZ";
                String certRequestData = null;
                // A CSR failure is only printed, so certRequestData stays null and the request
                // below is still sent with it.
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

                // The public key travels as Base64 of its encoded form, and isKeyPairGenByCa is
                // "false" because the key pair was made on the device; the pin field carries
                // md5Str, not the raw PIN.
                ApplyCertRequestParam applyCertRequestParam = new ApplyCertRequestParam();
                applyCertRequestParam.setUnifyUserUuid(OpenamStorage.readUnifyUserId()); //统一用户ID
                applyCertRequestParam.setCertPubKey(Base64.encode(publicKey.getEncoded())); // 证书公钥
                applyCertRequestParam.setCertRequestData(certRequestData); // 证书请求数据
                applyCertRequestParam.setEncodePubKey("");
                if(isApplyCertRSA){
                    applyCertRequestParam.setEncryptCertAlgo("RSA"); // 证书算法
                }else {
                    applyCertRequestParam.setEncryptCertAlgo("SM2"); // 证书算法
                }
                applyCertRequestParam.setIsKeyPairGenByCa("false"); // 私钥是否ca生成(true,false)
                applyCertRequestParam.setMobileHardwId(mobileDeviceid); // 手机设备Id
                applyCertRequestParam.setPin(md5Str); // 用户pin码

                if(isApplyCertRSA){
                    applyCertRequestParam.setSignCertAlgo("RSA"); // 证书算法
                }else {
                    applyCertRequestParam.setSignCertAlgo("SM2"); // 证书算法
                }

                applyCertRequestParam.setVideoHash("");

                applyCertRequestParam.setIdcNum(Sp.getString(Common.certIdcNum(Common.index)));
                applyCertRequestParam.setName(Sp.getString(Common.userName(Common.index)));



                // applyCert answers through the handler; only onSuccess goes on to store
                // certificates and navigate, and onError just reports.
                CauAPI.getInstant().applyCert(mContext, applyCertRequestParam, new ApplyCertHandle() {
                    @Override
                    public void onSuccess(ApplyCertResp applyCertResp) {
                        Log.d("CreatCert3", "申请证书成功");
                        Sp.putString(Common.certIdcNum(Common.index), Sp.getString(Common.certIdcNum(Common.index)));
                        // The account is now bound to a certificate identity, so user info is
                        // fetched again with the stored access token.
                        getInfo(OpenamStorage.readAccssToken());   // 账号已绑定证书身份，重新获取用户信息
                        applyCertResp.getMsg();
                        applyCertResp.getResultCode();
                        String encryptedCertData = applyCertResp.getEncryptedCertData();
                        String signCertData = applyCertResp.getSignCertData();
                        String priKey = applyCertResp.getPriKey();
                        applyCertResp.getEncryptedCertSn();
                        applyCertResp.getSignCertSn();
                        // The encryption P12 data is stored as received, before it is parsed, so
                        // it is kept even if parsing below fails.
                        Sp.putString(Common.p12_Date(Common.index),encryptedCertData);
                        //进行解推倒出证书
                        ArrayList<X509Certificate> x509CertList = P12DataUtil.getX509CertFromP12Data(encryptedCertData, md5Str);
                        x509Cert = x509CertList.get(0);
                        CertViewInfo certViewInfo = null;
                        try {
                            // Only the serial number and end date of the encryption certificate
                            // are written to Sp here.
                            certViewInfo = P12DataUtil.interpreteX509Cert(x509Cert);
                            Sp.putString(Common.certSn(Common.index), certViewInfo.getCertSn());
                            Sp.putString(Common.certValidEnd(Common.index), certViewInfo.getCertValidEnd());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //将证书和公钥存储到Keystore文件中
                        try {
                            // The chain holds only the issued certificate; no issuer certificates
                            // are added.
                            X509Certificate[] certchn = new X509Certificate[]{x509Cert};
                            Log.d("CreatCert1", "拿到X509证书" + certchn);
                            // The keystore entry and file are protected with the raw PIN, while
                            // the P12 data uses its MD5, so later code must supply the matching
                            // form for each.
                            ca.install(privateKey, certchn, pin);
                            Log.d("CreatCert1", "将证书跟公钥存储到Keystore中");
                            ca.saveStore(CreatCert3.this, pin);
                            Log.d("CreatCert1", "保存Keysore并输入到文件中");
                            Log.d("CreatCert1", "保存KeyStore文件结束");
                        } catch (CertificateException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                            return;
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                            return;
                        } catch (KeyStoreException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Log.i(TAG, "run: 证书序列码" + certViewInfo.getCertSn());
                        Log.i(TAG, "run:类型 " + certViewInfo.getIdentCertType());
                        Log.i(TAG, "run:开始时间 " + certViewInfo.getCertValidStart());
                        Log.i(TAG, "run:结束日期 " + certViewInfo.getCertValidEnd());
                        CipherUtil.decryptContent(Base64.decode(priKey), privateKey);
                        Log.i("私钥片段", "run: 拿下来解密私钥片段22222222");
                        // signCertData and priKey are saved exactly as the server returned them.
                        Sp.putString(Common.signcert(Common.index),signCertData);
                        Log.i("私钥片段", "run: 拿下来解密私钥片段33333333");
                        Sp.putString(Common.private_cert_sign(Common.index),priKey);

                        //签名证书
                        ArrayList<X509Certificate> x509CertList1 = P12DataUtil.getX509CertFromP12Data(signCertData, md5Str);
                        x509SignCert = x509CertList1.get(0);

                        String base64str = null;
                        try {
                            // The Base64 of the certificate's encoded bytes is stored; if encoding
                            // fails, base64str stays null and null is written under the key.
                            base64str = Base64.encode(x509SignCert.getEncoded());
                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        }
                        Sp.putString(Common.Base64signcertx509(Common.index),base64str);
                        String subjectDN = x509SignCert.getSubjectDN().toString();
                        Sp.putString(Common.SubjectDN(Common.index),subjectDN);

                        try {
                            // The signing certificate's serial goes under signcertSn, separate
                            // from the encryption certificate's serial stored under certSn.
                            CertViewInfo certViewInfo1 = P12DataUtil.interpreteX509Cert(x509SignCert);
                            Sp.putString(Common.signcertSn(Common.index), certViewInfo1.getCertSn());
                            Log.i(TAG, "将签名证书的序列号给放到本地上：" + certViewInfo1.getCertSn());

                            Log.i("CreatCert1", "获取私钥片段并存储到本地中(已加密)");
                            Log.i(TAG, "本地是否存在Keystore的文件" + ca.ifHaveStore(mContext));
                            Log.i(TAG, "签名证书跟一半的私钥存储成功(签名证书还没加密)");

                            // The bundle values are read back from Sp, so identCertType and
                            // certValidStart are whatever was stored earlier; this flow writes
                            // only certSn and certValidEnd.
                            Bundle bundle = new Bundle();
                            bundle.putString("getCertSn", Sp.getString(Common.certSn(Common.index)));
                            bundle.putString("getUserName", Sp.getString(Common.userName(Common.index)));
                            bundle.putString("getIdentCertType", Sp.getString(Common.identCertType(Common.index)));
                            bundle.putString("getCertValidStart", Sp.getString(Common.certValidStart(Common.index)));
                            bundle.putString("getCertValidEnd", Sp.getString(Common.certValidEnd(Common.index)));

                            //跳转
                            if (imgShield != null) {
                                imgShield.stop();
                            }
                            if (imgLoading != null) {
                                imgLoading.stop();
                            }
                            Log.d("CreatCert1", "confirmCertSign" + confirmCertSign);
                            // CreatCert2 gets the summary bundle and a "sign" extra, is started
                            // with request code 11, and then this activity finishes.
                            Intent intent = new Intent(mContext, CreatCert2.class);
                            intent.putExtra("creatCert", bundle);
                            intent.putExtra("sign", "sign");
                            startActivityForResult(intent, 11);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ErrorResp errorResp) {
                        Log.d("CreatCert3", "申请证书失败");
                        Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Opens PersonCertActivity with "delete" set to "back"; this activity is not
                // finished here and stays on the back stack.
                Intent intent = new Intent(CreatCert3.this, PersonCertActivity.class);
                intent.putExtra("delete", "back");
                startActivity(intent);
                break;

        }
    }


    /**
     * 加载onResume的时候
     */
    @Override
    public void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause so the analytics agent can time
        // how long this screen is visible.
        MobclickAgent.onPageStart("CreatCert3");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // It must mirror onResume, or the page timing opened there is never closed.
        MobclickAgent.onPageEnd("CreatCert3");
        MobclickAgent.onPause(this);
    }
}
