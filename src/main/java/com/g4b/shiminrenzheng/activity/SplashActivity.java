/*
 * Runs the startup sequence: it sets the CAU and OpenAM base addresses, then asks for missing
 * permissions and closes if they are refused. Once permissions are granted, clipboard text
 * containing "sdk缓存key:" followed by JSON is parsed, and its key is checked through CauAPI.getKv;
 * a result code of "1" passes the parsed fields to SignService.signFile2. Every other outcome goes
 * to isAppForcedUpdate, which posts the app version to the update server and then either shows an
 * update dialog or calls getUnifyUserId. getUnifyUserId may move stored certificate info and
 * always ends in enterMain.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.GetKvHandle;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;
import com.g4b.shiminrenzheng.cau.model.GetKvParam;
import com.g4b.shiminrenzheng.cau.model.GetKvResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.custom.CustomDialog;
import com.g4b.shiminrenzheng.gainHandler;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.server.SignService;
import com.g4b.shiminrenzheng.util.Async;
import com.g4b.shiminrenzheng.util.G4bPermissionUtil;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.shiminrenzheng.util.UpdateAppUtil;
import com.g4b.unifysdk.G4BUnifyConfig;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import io.realm.Realm;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class SplashActivity extends BaseActivity {

    private boolean isLogin = false;
    private boolean isToIndex = true;
    private String latestAppUrl;
    private String latestVerNo;
    /**
     * Set by isAppForcedUpdate and read again in doCompleted to build the dialog text; it stays
     * null if getVersionName throws.
     */
    private String versionName;
    Realm realm = Realm.getDefaultInstance();

    @Override
    protected void init() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Both base addresses are set before initOperate, so they are in place before any CAU
        // request below is made.
        G4BUnifyConfig.setCauBaseApi(CauAPI.readBaseApi());
        G4BUnifyConfig.setOpenamBaseApi(OpenamAPI.readBaseApi());
        initOperate();
    }

    private void initOperate() {
        new G4bPermissionUtil().requestMissingPermissions(SplashActivity.this, new gainHandler() {
            @Override
            public void gainSuccess() {
                // The clipboard is read only after permissions are granted; a null clip goes
                // straight to the update check.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = cm.getPrimaryClip();
                if (data != null) {
                    // Only the first clip item is examined.
                    ClipData.Item item = data.getItemAt(0);
                    // 剪贴板内容可能不是文本
                    CharSequence text = item.getText();
                    String content = text == null ? "" : text.toString();
                    Log.d("SplashActivity", "粘贴板的内容长度" + content.length());
                    // indexOf finds the marker anywhere in the text, but substring(9) drops
                    // exactly the first nine characters, which is the marker's length; so the JSON
                    // is read only when the clip starts with the marker, e.g.
                    // 'sdk缓存key:{"key":...}' gives '{"key":...}'.
                    if (!(content.indexOf("sdk缓存key:") == -1)) {
                        Log.d("SplashActivity", "包含");
                        GetKvParam getKvParam = new GetKvParam();
                        String contentdata = content.substring(9);
                        String getKey = null;
                        String Json = null;
                        String idCardNumber = null;
                        String userName = null;
                        String userMobile = null;
                        String credibleOrgAcc = null;
                        String signature = null;
                        String timstamp = null;
                        // Fields are read in order; if one getString throws, that field and every
                        // field after it stay null, and those nulls are still passed on, including
                        // a null key to setKey.
                        try {
                            JSONObject jsonObject = new JSONObject(contentdata);
                            getKey = jsonObject.getString("key");
                            Json = jsonObject.getString("Json");
                            idCardNumber = jsonObject.getString("idCardNumber");
                            userName = jsonObject.getString("userName");
                            userMobile = jsonObject.getString("userMobile");
                            credibleOrgAcc = jsonObject.getString("credibleOrgAcc");
                            signature = jsonObject.getString("signature");
                            timstamp = jsonObject.getString("timstamp");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getKvParam.setKey(getKey);

                        // The anonymous GetKvHandle can capture only effectively final locals,
                        // hence these copies.
                        final String finalJson = Json;
                        final String finalIdCardNumber = idCardNumber;
                        final String finalUserName = userName;
                        final String finalUserMobile = userMobile;
                        final String finalCredibleOrgAcc = credibleOrgAcc;
                        final String finalSignature = signature;
                        final String finalTimstamp = timstamp;
                        CauAPI.getInstant().getKv(mContext, getKvParam, new GetKvHandle() {
                            @Override
                            public void onSucc(GetKvResp resp) {
                                // A result code of "1" sends the clipboard fields to signFile2,
                                // and this path calls neither the update check nor enterMain; any
                                // other code, or onError, falls back to isAppForcedUpdate.
                                if (resp.getResultCode().equals("1")) {
                                    String key = resp.getKey();
                                    String value = resp.getValue();
                                    SignService signService = new SignService(mContext);
                                    signService.signFile2(finalJson, finalIdCardNumber, finalUserName, finalUserMobile, finalCredibleOrgAcc, finalSignature, finalTimstamp);

                                } else {
                                    isAppForcedUpdate();
                                }
                            }

                            @Override
                            public void onError(ErrorResp resp) {
                                isAppForcedUpdate();
                            }
                        });
                    } else {
                        Log.d("SplashActivity", "不包含");
                        isAppForcedUpdate();
                    }
                } else {
                    isAppForcedUpdate();
                }
            }

            @Override
            public void gainFaild() {
                finish();
            }
        });
    }


    private void isAppForcedUpdate() {
        try {
            // If this throws, versionName stays null, and that null goes into both the request
            // body and the dialog text.
            versionName = getVersionName();
            Log.d("SplashActivity", "versionName" + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String mUrl = ServerNetAPI.GETAPPLATESTVERINFO;
        final JSONObject mJson = new JSONObject();
        try {
            mJson.put("appVerNo", versionName);
            mJson.put("appPlat", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The blocking OkHttp execute() call sits in doProgress, and its string result is handed
        // to doCompleted; any exception there yields null, which doCompleted treats as no update.
        Async<SplashActivity> async = new Async<>(this);
        async.onProgressing(new Async.Progress<SplashActivity, String>() {
            @Override
            public String doProgress(SplashActivity weakSelf) {
                String jsonStr = null;

                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                try {
                    Response response = OkHttpUtils
                            .postString()
                            .mediaType(mediaType)
                            .url(mUrl)
                            .content(mJson.toString())
                            .build()
                            .execute();
                    ResponseBody body = response.body();
                    // string() reads the whole response body into memory and consumes it.
                    jsonStr = body.string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonStr;
            }
        }).onCompleted(new Async.Completed<SplashActivity, String>() {
            @Override
            public void doCompleted(SplashActivity weakSelf, String jsonStr) {
                // Three outcomes skip the dialog and go to getUnifyUserId: no response, a
                // resultCode other than "1", or JSON that fails to parse or lacks a field. Only a
                // complete latestVerInfo reaches showUpDateApp.
                if (jsonStr == null) {
                    getUnifyUserId();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.getString("resultCode").equals("1")) {
                            JSONObject latestVerInfo = jsonObject.getJSONObject("latestVerInfo");
                            String latestVerNo = latestVerInfo.getString("latestVerNo");
                            String isAppForcedUpdate = latestVerInfo.getString("isAppForcedUpdate");
                            String latestAppUrl = latestVerInfo.getString("latestAppUrl");
                            // No local version comparison is made, so whenever the server answers
                            // "1" a dialog is shown; e.g. versionName 1.0.2 and latestVerNo 1.1.0
                            // give the two lines 当前版本:1.0.2 and 最新版本: 1.1.0.
                            String content = "当前版本:" + versionName + "\n最新版本: " + latestVerNo;
                            showUpDateApp(content, isAppForcedUpdate, latestAppUrl);
                        } else {
                            getUnifyUserId();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getUnifyUserId();
                    }

                }
            }
        }).run();
    }

    private void getUnifyUserId() {
        // Every branch ends in enterMain; moveCertInfoToIndex runs first only when a user id is
        // stored and Sp holds a value under Common.certSn for that id.
        if (!OpenamStorage.readUnifyUserId().equals("")) {
            Log.d("SplashActivity", "用户uuid" + OpenamStorage.readUnifyUserId());
            if (Sp.getString(Common.certSn(OpenamStorage.readUnifyUserId())) != null) {
                UpdateAppUtil.moveCertInfoToIndex(this);

                enterMain();
            } else {
                enterMain();
            }
        } else {
            enterMain();
            Log.d("SplashActivity", "用户uuid == " + OpenamStorage.readUnifyUserId());
        }
    }

    private void enterMain() {
        // Calling finish() after startActivity removes the splash from the back stack, so pressing
        // back in MainActivity does not return here.
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns false only when URL parsing fails or openConnection throws IOException, and a null
     * address also fails parsing. openConnection builds the connection object without sending a
     * request, so this checks the address format and scheme, not reachability.
     */
    public static boolean checkURL(String address) {
        boolean value = true;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (MalformedURLException e) {
            value = false;
            e.printStackTrace();
        } catch (IOException e) {
            value = false;
            e.printStackTrace();
        }
        return value;
    }

    private void showUpDateApp(String upDateContent, String isAppForcedUpdate, final String latestAppUrl) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        // An address that fails checkURL shows a toast and continues startup without a dialog.
        if (!checkURL(latestAppUrl)) {
            Toast.makeText(SplashActivity.this, "url错误", Toast.LENGTH_SHORT).show();
            getUnifyUserId();
        } else {
            // For "1" the dialog has only the update button, which opens the address through
            // ACTION_VIEW and never calls getUnifyUserId, so startup does not continue from this
            // dialog. Any other value adds a later button that dismisses the dialog and continues
            // to getUnifyUserId.
            if (isAppForcedUpdate.equals("1")) {
                builder.setMessage(upDateContent);
                builder.setTitle("发现新版本");
                builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(latestAppUrl);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
                builder.create().show();
            } else {
                builder.setMessage(upDateContent);
                builder.setTitle("发现新版本");
                builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(latestAppUrl);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getUnifyUserId();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Uses the same page-name pairing as onPause for the analytics calls.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashActivity");
        MobclickAgent.onPause(this);
    }
}
