/*
 * Confirms a pending login, carried in by the launching intent as a label and a text to sign,
 * either by face verification or by signing that text with a locally stored certificate key. The
 * confirm button picks the path from the label. The face path fetches user info, runs real-person
 * verification and then posts a recall request on a worker thread, whose outcome reaches the UI
 * through mHandler. The certificate path checks the server's certificate list against the stored
 * serial numbers, asks for a PIN, loads the key pair, signs and posts. Child screens report back
 * through onActivityResult, and results can also be forwarded to QRService.onServerHandler.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.ActivityList;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.GetCertListRespHandle;
import com.g4b.shiminrenzheng.cau.model.GetCertListRequestParam;
import com.g4b.shiminrenzheng.cau.model.GetCertListResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.dialog.NewPinDialog2;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.handle.RefreshTokenIfNeedHandle;
import com.g4b.shiminrenzheng.server.QRService;
import com.g4b.shiminrenzheng.util.Async;
import com.g4b.shiminrenzheng.util.CaCSRUtil;
import com.g4b.shiminrenzheng.util.SignUtils2;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.shiminrenzheng.activity.LoginActivity;
import com.g4b.unifysdk.unify.handle.GetInfoHandle;
import com.g4b.unifysdk.unify.handle.RealManVerifyHandle;
import com.g4b.unifysdk.unify.openammodel.ErrorResp;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.net.URLEncoder;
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
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are shared across the asynchronous callbacks, so values set in init, or by a
 * child screen's result, are what the later network requests send.
 */
public class ConfirmLoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton btn_back;
    private Button btnConfirmLogin;
    private Button btnCancle;
    /**
     * Selects the confirmation path: "ac_mobilecert" leads to certificate signing and
     * "ac_facedect" to face verification.
     */
    private String label;
    /**
     * When equal to "service", outcomes are also reported to QRService.onServerHandler through
     * success and error.
     */
    private String serviceSign;
    /**
     * Set only for the three known labels; for any other label it stays null.
     */
    private String signText;
    /**
     * cardName and cardNum are filled only when a child screen returns result code 12, and are
     * then forwarded to faceActivity; otherwise they are sent as null.
     */
    private String cardName;
    private String cardNum;
    private QRService mService;
    CaCSRUtil ca = new CaCSRUtil();
    /**
     * Assigned from the certificate after a successful PIN entry, then handed to signData for the
     * verification check.
     */
    PublicKey publicKey = null;
    /**
     * Built on the thread that constructs the activity, so handleMessage runs there; this is what
     * lets the worker thread in qRCodeRequest show toasts and start activities.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent when the recall response has status "1": it toasts and opens MainActivity
                // but leaves this activity open.
                case 7: {
                    Log.d("faceActivity", msg.obj.toString());
                    Toast.makeText(ConfirmLoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                }
                break;
                // Sent for any failed recall (bad status, IO or JSON error): it dismisses the
                // progress indicator, toasts and closes this screen.
                case 8: {
                    getDisProgress();
                    Toast.makeText(ConfirmLoginActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    ConfirmLoginActivity.this.finish();
                }
                break;
            }
        }
    };

    @Override
    protected void init() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btnConfirmLogin = (Button) findViewById(R.id.btnConfirmLogin);
        btnCancle = (Button) findViewById(R.id.btnCancle);
        btnCancle.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btnConfirmLogin.setOnClickListener(this);
        // The intent must carry extras with label and serviceSign, because both are dereferenced
        // with equals below; a missing value throws NullPointerException.
        label = (String) getIntent().getExtras().get("label");
        serviceSign = (String) getIntent().getExtras().get("serviceSign");
        if (label.equals("ac_mobilecert")) {
            signText = (String) getIntent().getExtras().get("signText");
        } else if (label.equals("ac_accesstoken")) {
            signText = (String) getIntent().getExtras().get("signText");
        } else if (label.equals("ac_facedect")) {
            signText = (String) getIntent().getExtras().get("signText");
        }
        // ActivityList.lastActivity is only invoked when the screen was launched with serviceSign
        // "service".
        if (serviceSign.equals("service")) {
            ActivityList.getInstance().lastActivity();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init, because init looks up views with findViewById.
        setContentView(getLayoutId());
        init();
    }

    @Override
    public void onClick(View v) {
        // Back and cancel both just finish. Confirm dispatches on label, and there is no branch
        // for "ac_accesstoken", so confirm does nothing for that label.
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
            }
            break;
            case R.id.btnConfirmLogin: {
                if (label.equals("ac_mobilecert")) {
                    GetCertList();
                } else if (label.equals("ac_facedect")) {
                    facedect();
                }
            }
            break;
            case R.id.btnCancle: {
                finish();
            }
            break;
        }
    }

    /**
     * Two nested callbacks: getInfo supplies ident_cert_no and user_real_name, those feed
     * realManVerify, and only a successful verification reaches qRCodeRequest with the same two
     * values.
     */
    private void facedect() {
        G4BUnifyCore.getInfo(this, new GetInfoHandle() {
            @Override
            public void Error(ErrorResp errorResp) {
                Toast.makeText(ConfirmLoginActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void Success(HashMap msg) {
                Log.d("MainActivity", msg.toString());
                final String ident_cert_no = (String) msg.get("ident_cert_no");
                final String user_real_name = (String) msg.get("user_real_name");
                G4BUnifyCore.G4BUntify_realManVerify(user_real_name, ident_cert_no, new RealManVerifyHandle() {
                    @Override
                    public void Error(String s) {
                        // A failed face check toasts and returns to MainActivity without finishing
                        // this activity.
                        Toast.makeText(ConfirmLoginActivity.this, "刷脸失败", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void Success(String s) {
                        qRCodeRequest(user_real_name, ident_cert_no);
                    }
                });
            }
        });
    }

    /**
     * Runs the face-path recall. The blocking POST happens on a new thread, and every outcome goes
     * back as message 7 or 8, because toasts and navigation must not run off the UI thread.
     */
    private void qRCodeRequest(final String name, final String idcNum) {
        JSONObject mJson = new JSONObject();
        try {
            mJson.put("result", true);
            mJson.put("uuid", OpenamStorage.readUnifyUserId());
            mJson.put("signText", signText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Base64.encodeToString(mJson.toString().getBytes(), Base64.DEFAULT);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    url = ServerNetAPI.BASE_URL_80 + "/caunion/combinedauth/facedect/recall.do?is_verified=true&auth_id="
                            + signText + "&id_num="
                            + name + "&username=" + idcNum;
                    Log.d("faceActivity", url);
                    // Each query value is URL-encoded; the request sends idcNum as id_num and name
                    // as username, and authenticates with the stored access token as a Bearer
                    // header.
                    Response response = OkHttpUtils.post()
                            .url(ServerNetAPI.BASE_URL_80 + "/caunion/combinedauth/facedect/recall.do?is_verified=true&auth_id="
                                    + URLEncoder.encode(signText, "UTF-8")
                                    + "&id_num="
                                    + URLEncoder.encode(idcNum, "UTF-8") + "&username=" + URLEncoder.encode(name))
                            .addHeader("Authorization", "Bearer " + OpenamStorage.readAccssToken())
                            .build()
                            .execute();
                    String result = response.body().string();
                    Log.d("faceActivity", "code:" + response.code());
                    Log.d("faceActivity", result);
                    JSONObject json = new JSONObject(result);
                    // getString throws JSONException when "status" is absent, so a response
                    // without it takes the failure branch below.
                    String state = json.getString("status");
                    Log.d("faceActivity", "-------" + state);
                    // Only the exact string "1" counts as success; any other status, for example
                    // "0", is reported as a failure with message 8.
                    if (state.equals("1")) {
                        Message message = new Message();
                        message.what = 7;
                        message.obj = "登录成功!";
                        mHandler.sendMessage(message);

                    } else {
                        Message message = new Message();
                        message.what = 8;
                        message.obj = "登录失败!";
                        mHandler.sendMessage(message);
                    }
                    Log.d("faceActivity", "-------" + state + "-------");
                } catch (IOException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 8;
                    message.obj = "登录失败!";
                    mHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 8;
                    message.obj = "登录失败!";
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Sends the certificate-path recall through Async. doProgress performs the POST and returns
     * the parsed JSON, or null on an IO or parse error, and doCompleted then handles that value on
     * behalf of this activity.
     */
    private void qRCodeCertRequest(final String signText, final String certSN, final String signB64) {
        Async<ConfirmLoginActivity> async = new Async<ConfirmLoginActivity>(this);
        async.onProgressing(new Async.Progress<ConfirmLoginActivity, JSONObject>() {
            @Override
            public JSONObject doProgress(ConfirmLoginActivity weakSelf) {
                JSONObject json = null;
                try {
                    // cert_sn, auth_id and sign_data are URL-encoded as UTF-8. Unlike the face
                    // path, no Authorization header is added.
                    Response response = OkHttpUtils.post()
                            .url(ServerNetAPI.BASE_URL_80 + "/caunion/combinedauth/mobilecert/recallByCertSn.do?cert_sn=" + URLEncoder.encode(certSN, "UTF-8") + "&auth_id=" + URLEncoder.encode(signText, "UTF-8") + "&sign_data=" + URLEncoder.encode(signB64, "UTF-8"))
                            .build()
                            .execute();
                    String result = response.body().string();
                    json = new JSONObject(result);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json;
            }
        }).onCompleted(new Async.Completed<ConfirmLoginActivity, JSONObject>() {
            @Override
            public void doCompleted(ConfirmLoginActivity weakSelf, JSONObject o) {
                // A null result means the request or the parsing failed. It is treated like a
                // rejected login: progress is dismissed, the service is notified and the screen
                // closes.
                if (o == null) {
                    getDisProgress();
                    Toast.makeText(ConfirmLoginActivity.this, "登录失败!", Toast.LENGTH_SHORT).show();
                    error("登录失败!");
                    ConfirmLoginActivity.this.finish();
                } else {
                    // Defaults to "0" so that a response without "status" falls through to the
                    // failure branch rather than throwing.
                    String state = "0";
                    try {
                        state = o.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // On success the service handler is notified before MainActivity opens, and
                    // this screen is not finished.
                    if (state.equals("1")) {
                        Toast.makeText(ConfirmLoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
                        success("登录成功!");
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                    } else {
                        getDisProgress();
                        Toast.makeText(ConfirmLoginActivity.this, "登录失败!", Toast.LENGTH_SHORT).show();
                        error("登录失败!");
                        ConfirmLoginActivity.this.finish();
                    }
                }
            }
        }).run();
    }

    /**
     * Refreshes the token if needed and then checks OpenamAPI.authed. Only an authenticated
     * session continues to the certificate check; otherwise the user just gets a toast and nothing
     * else happens.
     */
    private void checkAccessTokenToacMobileCertLogin() {
        RefreshTokenIfNeedHandle refreshTokenIfNeedHandle = new RefreshTokenIfNeedHandle();
        refreshTokenIfNeedHandle.refreshTokenIfNeed().onNext(new RefreshTokenIfNeedHandle.INext() {
            @Override
            public void doNext(com.g4b.shiminrenzheng.openam.model.ErrorResp errorResp) {
                if (!OpenamAPI.authed()) {
                    Toast.makeText(mContext, "你的token过期了，请重新登录", Toast.LENGTH_SHORT).show();

                } else {
                    GetCertList();
                }
            }
        });
    }

    /**
     * Checks that the locally stored certificate is still listed by the server. It looks up the
     * list with the ID number saved under the current Common.index, then compares serial numbers
     * before asking for a PIN.
     */
    private void GetCertList() {
        getInStanceProgress(mContext);
        Toast.makeText(mContext, "检测证书有效性", Toast.LENGTH_SHORT).show();
        String spKey = Common.certIdcNum(Common.index);
        String certIdcNum = Sp.getString(spKey);
        GetCertListRequestParam getCertListRequestParam = new GetCertListRequestParam();
        getCertListRequestParam.setIdcnum(certIdcNum);
        CauAPI.getInstant().getCertList(mContext, getCertListRequestParam, new GetCertListRespHandle() {
            @Override
            public void onSuccess(GetCertListResp getCertListResp) {
                String getCertListRespMsg = getCertListResp.getMsg();
                Log.d("ConfirmLoginActivity", getCertListRespMsg);
                getCertListResp.getMobileHardwId();
                getMobileDeviceid();
                // certUsageType and certSN are read as parallel arrays: index i of one describes
                // index i of the other.
                String[] certUsageType = getCertListResp.getCertUsageType();
                String[] certSN = getCertListResp.getCertSn();
                if (certUsageType.length > 0) {
                    // Usage "1" is compared against the stored certSn and usage "2" against the
                    // stored signcertSn. The first match starts the PIN login. A mismatch is
                    // declared invalid only when it is at the last index. Example: usages
                    // ["1","2"] with serials ["A","B"], stored certSn "X" and signcertSn "B": i=0
                    // does not match and is not last, so the loop continues, and i=1 matches, so
                    // the login proceeds.
                    for (int i = 0; i < certUsageType.length; i++) {
                        if (certUsageType[i].equals("1")) {
                            String systemDefaultCertSN = Sp.getString(Common.certSn(Common.index));
                            if (systemDefaultCertSN.equals(certSN[i])) {
                                getDisProgress();
                                acMobileCertLogin();
                                break;
                            } else if (i == certUsageType.length - 1) {
                                getDisProgress();
                                Toast.makeText(mContext, "证书已失效", Toast.LENGTH_SHORT).show();
                                noCert();
                                break;
                            }
                        } else if (certUsageType[i].equals("2")) {
                            String systemDefaultCertSN = Sp.getString(Common.signcertSn(Common.index));
                            if (systemDefaultCertSN.equals(certSN[i])) {
                                getDisProgress();
                                acMobileCertLogin();
                                break;
                            } else if (i == certUsageType.length - 1) {
                                getDisProgress();
                                Toast.makeText(mContext, "证书已失效", Toast.LENGTH_SHORT).show();
                                noCert();
                                break;
                            }
                        }
                    }
                } else {
                    getDisProgress();
                    Toast.makeText(mContext, "证书已失效", Toast.LENGTH_SHORT).show();
                    noCert();
                }
            }

            @Override
            public void onError(com.g4b.shiminrenzheng.cau.model.ErrorResp errorResp) {
                getDisProgress();
                Toast.makeText(mContext, errorResp.getMsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void acMobileCertLogin() {
        // The dialog stays up until a usable PIN arrives. A PIN longer than five characters, so
        // six or more, proceeds; an empty one triggers a prompt; one to five characters does
        // nothing, leaving the dialog open.
        final NewPinDialog2 pinDialog = new NewPinDialog2(mContext);
        pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.show();
        pinDialog.setOnComfirmClickListener(new NewPinDialog2.OnComfirmClickListener() {
            @Override
            public void onComfirmClick(String pwd) throws IOException {

                if (pwd.length() > 5) {
                    pinDialog.dismiss();
                    //进入算法逻辑是否安装证书
                    CaCSRUtil caCSRUtil = new CaCSRUtil();
                    try {
                        // Without a local store the user is offered a certificate application
                        // instead of signing.
                        if (caCSRUtil.ifHaveStore(mContext)) {
                            // ReadStore unlocks the store with the PIN and returns a map in which
                            // "privatekey" holds a Base64 PKCS#8 RSA key and "X509Cert" holds the
                            // certificate.
                            Map<String, String> store = caCSRUtil.ReadStore(pwd);

                            byte[] keyBytes = android.util.Base64.decode(store.get("privatekey"), android.util.Base64.DEFAULT);
                            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
                            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);

                            X509Certificate cert = CaCSRUtil.getCertificate(store.get("X509Cert"));

                            publicKey = cert.getPublicKey();
                            Log.d("MainActivity", "publicKey:" + publicKey);
                            new com.g4b.shiminrenzheng.util.Base64();
                            Log.d("MainActivity", "publicKey:" + com.g4b.shiminrenzheng.util.Base64.encode(publicKey.getEncoded()));

                            // The private key signs and the certificate's public key is kept so
                            // that signData can check the signature it produced.
                            signData(privateKey, signText, publicKey);
                        } else {
                            showIsRequestCert();
                        }

                    } catch (CertificateException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        Log.i("SigCertPki", "从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
                        Toast.makeText(mContext, "PIN码输入错误", Toast.LENGTH_LONG).show();
                    } catch (InvalidKeySpecException e) {
                        e.printStackTrace();
                        Log.i("SigCertPki", "转化为私钥对象的时候报错！！！");
                        Toast.makeText(mContext, "转化为私钥对象的时候报错！", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i("SigCertPki", "从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
                        Toast.makeText(mContext, "PIN码输入错误", Toast.LENGTH_LONG).show();
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                        Log.d("MainActivity", "PIN码错误");
                        Toast.makeText(mContext, "PIN码错误", Toast.LENGTH_SHORT).show();
                        ConfirmLoginActivity.this.finish();
                    } catch (UnrecoverableKeyException e) {
                        e.printStackTrace();
                    }
                } else if (pwd.equals("")) {
                    Toast.makeText(mContext, "请输入密码！", Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * Signs signText with SHA256withRSA and sends the result to qRCodeCertRequest. The serial sent
     * is always read from the Common.certSn key for the current index.
     */
    private void signData(PrivateKey privateKey, String signText, PublicKey publicKey) {
        try {
            //对签名因子做RSA签名
            byte[] sigBuf = SignUtils2.signing(signText.getBytes(), privateKey, "SHA256withRSA");
            // Base64.DEFAULT wraps lines, so the signature can contain newlines; URL-encoding in
            // qRCodeCertRequest carries them as %0A.
            String signB64 = android.util.Base64.encodeToString(sigBuf, android.util.Base64.DEFAULT);
            String certSN = Sp.getString(Common.certSn(Common.index));
            //验证签名
            boolean verified = SignUtils2.verifySigning(sigBuf, signText.getBytes(), publicKey, "SHA256withRSA");
            Log.d("MainActivity", "sha1withRSA:" + verified);
            Log.d("MainActivity", "签名数据:" + signB64);
            Log.d("MainActivity", "签名数据长度:" + sigBuf.length);
            Log.d("MainActivity", "签名数据长度+UTF-8:" + sigBuf.length);
            Log.d("MainActivity", "证书序列号:" + certSN);
            // Any of the caught exceptions skips this call, so no request is sent and the user
            // gets no toast.
            qRCodeCertRequest(signText, certSN, signB64);
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every child screen (noLogin, noRealName, noRealMan, noCert) is started with request code 11,
     * so this handler re-enters the prerequisite chain until it reaches
     * checkAccessTokenToacMobileCertLogin. Each result code skips the checks already passed: 11
     * checks real-name, real-person and certificate; 12 skips real-name; 13 checks only the
     * certificate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {

            if (resultCode == 11) {
                Log.d("ConfirmLoginActivity", "登录成功返回!");
                // The verification flags are stored per unified user id and must equal "1" exactly
                // to pass.
                String realNameVerified = Sp.getString(Common.realNameVerified(OpenamStorage.readUnifyUserId()));
                if (realNameVerified.equals("1")) {
                    String realManVerified = Sp.getString(Common.realManVerified(OpenamStorage.readUnifyUserId()));
                    if (realManVerified.equals("1")) {
                        String certSN = Sp.getString(Common.certSn(Common.index));
                        if (certSN != null) {
                            checkAccessTokenToacMobileCertLogin();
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
            if (resultCode == 12) {
                // Only this result carries the card name and number from the returned intent; they
                // are kept so that later faceActivity launches can forward them.
                cardName = data.getStringExtra("cardName");   // 实名认证通过的身份交给后面的认证
                cardNum = data.getStringExtra("cardNumber");
                String realManVerified = Sp.getString(Common.realManVerified(OpenamStorage.readUnifyUserId()));
                if (realManVerified.equals("1")) {
                    String certSN = Sp.getString(Common.certSn(Common.index));
                    if (certSN != null) {
                        checkAccessTokenToacMobileCertLogin();
                    } else {
                        noCert();
                    }
                } else {
                    noRealMan();
                }
            }
            // The three result-code checks are separate ifs, but a single result matches at most
            // one of them.
            if (resultCode == 13) {
                String certSN = Sp.getString(Common.certSn(Common.index));
                if (certSN != null) {
                    Toast.makeText(this, "满足所有条件", Toast.LENGTH_SHORT).show();
                    checkAccessTokenToacMobileCertLogin();
                } else {
                    noCert();
                }
            }
        }
    }

    /**
     * Opens login with loginSign "confirmLogin"; the outcome returns through onActivityResult
     * under request code 11.
     */
    private void noLogin() {
        Toast.makeText(this, "您还没有登录", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("loginSign", "confirmLogin");
        startActivityForResult(intent, 11);
    }

    /**
     * Opens ID-card recognition with realNameSign "confirmIdCard" and waits for a result under
     * request code 11.
     */
    private void noRealName() {
        Toast.makeText(this, "您还没有进行实名认证", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(mContext, IdCardOcrActivity.class);
        intent.putExtra("realNameSign", "confirmIdCard");
        startActivityForResult(intent, 11);
    }

    /**
     * noRealMan and noCert both open faceActivity and differ only in the "cert1" extra, which is
     * "confirmFace" or "confirmCertSign".
     */
    private void noRealMan() {
        Toast.makeText(this, "您还没有进行实人认证", Toast.LENGTH_SHORT).show();
        Intent intent1 = new Intent(this, faceActivity.class);
        intent1.putExtra("cert1", "confirmFace");
        intent1.putExtra("cardName", cardName).putExtra("cardNumber", cardNum);
        startActivityForResult(intent1, 11);
    }

    private void noCert() {
        Toast.makeText(this, "您还没有证书", Toast.LENGTH_SHORT).show();
        Intent intent1 = new Intent(this, faceActivity.class);
        intent1.putExtra("cert1", "confirmCertSign");
        intent1.putExtra("cardName", cardName).putExtra("cardNumber", cardNum);
        startActivityForResult(intent1, 11);
    }

    // 本机没有证书，询问是否去申请
    private void showIsRequestCert() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setMessage("您还没有证书，去申请吗？");
        builder.setTitle("提示");
        // "Apply" goes to noCert; "cancel" only closes the dialog and leaves this screen as it is.
        builder.setPositiveButton("申请",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        noCert();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    /**
     * Builds a {"code":"0","msg":...} payload. It is delivered only for service launches with a
     * registered static handler and is otherwise dropped; success does the same with code "1".
     */
    public void error(String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", "0");
            json.put("msg", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("service".equals(serviceSign) && QRService.onServerHandler != null)
            QRService.onServerHandler.Error(json.toString());
    }

    public void success(String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", "1");
            json.put("msg", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("service".equals(serviceSign) && QRService.onServerHandler != null)
            QRService.onServerHandler.Success(json.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause under the same page name, so both names
        // must change together.
        MobclickAgent.onPageStart("ConfirmLoginActivity");
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ConfirmLoginActivity");
        MobclickAgent.onPause(this);
    }
}
