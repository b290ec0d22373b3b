/*
 * Generates a fresh RSA key pair as soon as the screen opens, then sends the public key and a CSR
 * to the CA service through CauAPI and installs what comes back. The PIN comes from the ID number
 * passed in the intent. Its MD5 is both the PIN sent to the server and the password for the
 * returned P12 data, while the raw PIN protects the local keystore. On success, the certificates,
 * serial numbers, subject DN and encrypted key fragment are written to Sp under keys built from
 * the unified user ID, and the activity finishes with result 14. Failures finish it with result
 * 15.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.g4b.shiminrenzheng.dialog.PinDialog;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Base64;
import com.g4b.shiminrenzheng.util.CaCSRUtil;
import com.g4b.shiminrenzheng.util.CipherUtil;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.P12DataUtil;
import com.g4b.shiminrenzheng.util.Sp;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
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
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;

/**
 * 创建证书页面
 */
public class SdkCreatCert1 extends BaseActivity implements View.OnClickListener {
    private ImageButton btn_back;
    private String staticpin;
    private X509Certificate x509Cert,x509SignCert;
    /**
     * One keystore helper instance is used in order for init, newKey, genCSR, install and
     * saveStore, so key generation and certificate installation share its state.
     */
    private CaCSRUtil ca = new CaCSRUtil();
    /**
     * MD5 digest of the PIN from MD5Util.string2MD5; it is sent as the server PIN and later opens
     * both returned P12 strings.
     */
    private String md5Str;
    private PinDialog pinDialog;
    /**
     * Private key from newKey, kept so the success callback can install it with the issued
     * certificate and decrypt the returned key fragment.
     */
    private PrivateKey privateKey = null;
    private PublicKey publicKey = null;
    private KeyPair pair;
    private MyFrameAnimView imgShield;
    private MyFrameAnimView2 imgLoading;
    private String idCardNum;


    @Override
    protected void init() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.sdk_creat_cert1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init();
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        imgShield = (MyFrameAnimView) findViewById(R.id.imgShield);
        imgLoading = (MyFrameAnimView2) findViewById(R.id.imgLoading);
        // The launching intent must carry an extra named idCardNum, and applyCert starts straight
        // away, so a request is made every time this screen is created.
        idCardNum = (String) getIntent().getExtras().get("idCardNum");
        applyCert();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private void applyCert() {
        // The PIN is the last six characters of the ID number; for an 18-character number this is
        // substring(12, 18), and a value shorter than six characters throws here.
        final String pin = idCardNum.substring(idCardNum.length() - 6, idCardNum.length());
        staticpin = pin;
        if (imgShield != null) {
            imgShield.start();
        }
        if (imgLoading != null) {
            imgLoading.start();
        }
        final String mobileHardwId = getMobileDeviceid();
        md5Str = MD5Util.string2MD5(pin);
        String pin_md5 = MD5Util.string2MD5(md5Str);
        try {
            // Both branches end with a newly initialised store and a new key pair; an existing
            // store file is deleted first, so any earlier key and certificate in it are replaced.
            if (!ca.ifHaveStore(mContext)) {
                //之前没有创建过KeyStore，直接初始化并生成密钥对
                ca.init();
                Log.d("CreatCert1", "初始化Keystore");
                pair = ca.newKey();
                privateKey = pair.getPrivate();
                Log.d("CreatCert1", "生成密钥对");
                publicKey = pair.getPublic();
            } else {
                //已存在KeyStore，先删除再重新初始化并生成密钥对
                ca.deleteFileKeyStore(mContext);
                ca.init();
                Log.d("CreatCert1", "初始化Keystore");
                pair = ca.newKey();
                privateKey = pair.getPrivate();
                Log.d("CreatCert1", "生成密钥对");
                publicKey = pair.getPublic();
                Log.i(TAG, "生成的公钥为: " + Base64.encode(publicKey.getEncoded()));
            }

        } catch (CertificateException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
            setResult(15);
            finish();
            return;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
            setResult(15);
            finish();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
            setResult(15);
            finish();
            return;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
            setResult(15);
            finish();
            return;
        }

        // The CSR subject puts the unified user ID in CN with a fixed O=GZ.
        String subject = "cn=" + OpenamStorage.readUnifyUserId() + ",O=GZ";
        String certRequestData = null;
        try {
            //try to generate the CSR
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
        applyCertRequestParam.setUnifyUserUuid(OpenamStorage.readUnifyUserId());
        // The public key goes to the server as Base64 of its encoded form, and isKeyPairGenByCa is
        // "false" because the pair was generated on the device above.
        applyCertRequestParam.setCertPubKey(Base64.encode(publicKey.getEncoded()));
        applyCertRequestParam.setCertRequestData(certRequestData);
        applyCertRequestParam.setEncodePubKey("");
        applyCertRequestParam.setEncryptCertAlgo("RSA");
        applyCertRequestParam.setIsKeyPairGenByCa("false");
        applyCertRequestParam.setMobileHardwId(mobileHardwId);
        // The server gets the MD5 of the PIN rather than the PIN itself; the same md5Str later
        // opens the returned P12 data.
        applyCertRequestParam.setPin(md5Str);
        applyCertRequestParam.setSignCertAlgo("RSA");
        applyCertRequestParam.setVideoHash("");

        // The callback runs later; onError and the normal end of onSuccess both finish the
        // activity, with result 15 or 14.
        CauAPI.getInstant().applyCert(mContext, applyCertRequestParam, new ApplyCertHandle() {
            @Override
            public void onSuccess(final ApplyCertResp applyCertResp) {
                Log.d("CreatCert1", "申请证书成功");
                applyCertResp.getMsg();
                applyCertResp.getResultCode();
                String encryptedCertData = applyCertResp.getEncryptedCertData();
                String signCertData = applyCertResp.getSignCertData();
                String priKey = applyCertResp.getPriKey();
                applyCertResp.getEncryptedCertSn();
                applyCertResp.getSignCertSn();
                //p12文件中包含有证书和密钥,密钥是加了密的
                Sp.putString(Common.p12_Date(OpenamStorage.readUnifyUserId()), encryptedCertData);
                Sp.putString(Common.certIdcNum(Common.index), idCardNum);
                //把bean中的P12加密信息进行处理
                ArrayList<X509Certificate> x509CertList = P12DataUtil.getX509CertFromP12Data(encryptedCertData, md5Str);

                x509Cert = x509CertList.get(0);
                try {
                    X509Certificate[] certchn = new X509Certificate[1];
                    certchn[0] = x509Cert;                                  //得到证书文件
                    Log.d("CreatCert1", "拿到X509证书" + certchn);
                    // The install uses the raw six-character PIN, not its MD5, as the entry
                    // password, and saveStore writes the store with the same PIN, so later loads
                    // need that PIN.
                    ca.install(privateKey, certchn, pin);
                    Log.d("CreatCert1", "将证书跟公钥存储到Keystore中");
                    ca.saveStore(SdkCreatCert1.this, pin);
                    Log.d("CreatCert1", "保存Keysore并输入到文件中");
                    Log.d("CreatCert1", "保存KeyStore文件结束");
                } catch (CertificateException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                    setResult(15);
                    finish();
                    return;
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                    setResult(15);
                    finish();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                    setResult(15);
                    finish();
                    return;
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                    setResult(15);
                    finish();
                    return;
                }
                CertViewInfo certViewInfo = null;
                try {
                    // The encryption certificate's serial number is stored under certSn for this
                    // user.
                    certViewInfo = P12DataUtil.interpreteX509Cert(x509Cert);
                    Sp.putString(Common.certSn(OpenamStorage.readUnifyUserId()), certViewInfo.getCertSn());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "run: 证书序列码" + certViewInfo.getCertSn());
                Log.i(TAG, "run:类型 " + certViewInfo.getIdentCertType());
                Log.i(TAG, "run:开始时间 " +certViewInfo.getCertValidStart());
                Log.i(TAG, "run:结束日期 " + certViewInfo.getCertValidEnd());
                //私钥片段是加密的，用本地生成的私钥解密
                byte[] decypt = CipherUtil.decryptContent(Base64.decode(priKey),privateKey);
                String decry = Base64.encode(decypt);
                Log.i("私钥片段", "run: 拿下来解密私钥片段22222222"+decry.length());
                Sp.putString(Common.signcert(OpenamStorage.readUnifyUserId()),signCertData);
                Log.i("私钥片段", "run: 拿下来解密私钥片段33333333"+decry.length());
                Sp.putString(Common.private_cert_sign(OpenamStorage.readUnifyUserId()),priKey);
                //解析签名证书
                ArrayList<X509Certificate> x509CertList1 = P12DataUtil.getX509CertFromP12Data(signCertData, md5Str);
                x509SignCert = x509CertList1.get(0);

                String base64str = null;
                try {
                    base64str = Base64.encode(x509SignCert.getEncoded());
                } catch (CertificateEncodingException e) {
                    e.printStackTrace();
                }
                Sp.putString(Common.Base64signcertx509(OpenamStorage.readUnifyUserId()),base64str);
                String subjectDN = x509SignCert.getSubjectDN().toString();
                Sp.putString(Common.SubjectDN(OpenamStorage.readUnifyUserId()),subjectDN);

                try {
                    CertViewInfo certViewInfo1 = P12DataUtil.interpreteX509Cert(x509SignCert);
                    Sp.putString(Common.signcertSn(OpenamStorage.readUnifyUserId()), certViewInfo1.getCertSn());

                    Log.i(TAG, "将签名证书的序列号给放到本地上："+certViewInfo1.getCertSn());
                    Log.i("CreatCert1", "获取私钥片段并存储到本地中(已加密)");
                    Log.i(TAG, "本地是否存在Keystore的文件"+ca.ifHaveStore(mContext));
                    Log.i(TAG, "签名证书跟一半的私钥存储成功(签名证书还没加密)");
                    Bundle bundle = new Bundle();
                    bundle.putString("getCertSn", Sp.getString(Common.certSn(OpenamStorage.readUnifyUserId())));
                    bundle.putString("getUserName", Sp.getString(Common.userName(OpenamStorage.readUnifyUserId())));
                    bundle.putString("getIdentCertType", Sp.getString(Common.identCertType(OpenamStorage.readUnifyUserId())));
                    bundle.putString("getCertValidStart", Sp.getString(Common.certValidStart(OpenamStorage.readUnifyUserId())));
                    bundle.putString("getCertValidEnd", Sp.getString(Common.certValidEnd(OpenamStorage.readUnifyUserId())));
                    if (imgShield != null) {
                        imgShield.stop();
                    }
                    if (imgLoading != null) {
                        imgLoading.stop();
                    }
                    Toast.makeText(mContext, "申请证书成功", Toast.LENGTH_SHORT).show();
                    // 14 is the success result code; every failure path uses 15.
                    setResult(14);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorResp errorResp) {
                Log.d("CreatCert1", "申请证书失败");
                Toast.makeText(mContext, "申请证书失败", Toast.LENGTH_SHORT).show();
                setResult(15);
                finish();

            }
        });
    }

    /**
     * 由base64编码的字符串生成私钥
     */
    public static PrivateKey getPrivateKey(String key) throws Exception {

            // Decodes Base64 text into PKCS#8 bytes and builds an RSA private key from them;
            // malformed input surfaces as an exception from decode or generatePrivate.
            byte[] keyBytes = android.util.Base64.decode(key, android.util.Base64.NO_WRAP);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(keySpec);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child started with request code 11 that returns 13 makes this screen return 13 as
        // well, passing the code up to its own caller.
        if (requestCode == 11) {
            if (resultCode == 13) {
                setResult(13);
                Log.d("CreatCert1", "xxxxxxxx");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing under "CreatCert1" starts here and ends in onPause, so the two calls must
        // stay paired.
        MobclickAgent.onPageStart("CreatCert1");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CreatCert1");
        MobclickAgent.onPause(this);
    }
}
