/*
 * Shows the app version and checks the server for a newer one. A click on the update row disables
 * it, then posts the current version to the server on a background task. The completion callback
 * re-enables the row and either reports the result in a toast or opens a dialog with the download
 * link. Whether that dialog offers a way to decline depends on the server's forced-update flag.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.custom.CustomDialog;
import com.g4b.shiminrenzheng.util.Async;
import com.zhy.http.okhttp.OkHttpUtils;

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
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private static long lastClickTime;
    private ImageButton btn_back;

    private LinearLayout ll_banbengengxin;
    private LinearLayout ll_bangzhu;
    private TextView txtVersion;
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before init, because init looks up its views in this layout.
        setContentView(getLayoutId());
        init();
    }

    @Override
    protected void init() {

        btn_back = (ImageButton) findViewById(R.id.btn_back);
        txtVersion = (TextView) findViewById(R.id.txtVersion);
        ll_banbengengxin = (LinearLayout) findViewById(R.id.ll_banbengengxin);
        ll_bangzhu = (LinearLayout) findViewById(R.id.ll_bangzhu);
        ll_banbengengxin.setOnClickListener(this);
        ll_bangzhu.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        // If the version name cannot be read, the error is printed, the label keeps its layout
        // text and versionName stays null.
        try {
            versionName = getVersionName();
            txtVersion.setText("v " + versionName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_banbengengxin:
                testNewVersion();
                // The row stays unclickable until doCompleted turns it back on, which blocks a
                // second check while one is running; every branch there re-enables it.
                ll_banbengengxin.setFocusable(false);
                ll_banbengengxin.setClickable(false);
                break;
        }
    }

    //检查URL能否打开连接
    public static boolean checkURL(String url) {
        // Returns false only when the URL is malformed or openConnection throws IOException;
        // connect is never called, so no request reaches the server.
        boolean value = true;
        try {
            HttpURLConnection urlCon = (HttpURLConnection) new URL(url).openConnection();
        } catch (MalformedURLException e) {
            value = false;
            e.printStackTrace();
        } catch (IOException e) {
            value = false;
            e.printStackTrace();
        }
        return value;
    }

    private void testNewVersion() {

        final JSONObject mJson = new JSONObject();
        try {
            mJson.put("appVerNo", versionName);
            // The request body is {"appVerNo": current version, "appPlat": "2"}.
            mJson.put("appPlat", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Async async = new Async(this);
        async.onProgressing(new Async.Progress<SettingActivity, String>() {
            @Override
            public String doProgress(SettingActivity weakSelf) {
                String jsonStr = null;
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                try {
                    // Runs synchronously inside the Async background step; any exception,
                    // including a failed request, leaves jsonStr null, which doCompleted treats as
                    // a failed check.
                    Response response = OkHttpUtils.postString().mediaType(mediaType).url(ServerNetAPI.GETAPPLATESTVERINFO).content(mJson.toString()).build().execute();
                    ResponseBody responseBody = response.body();
                    jsonStr = responseBody.string();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonStr;
            }
        }).onCompleted(new Async.Completed<SettingActivity, String>() {
            @Override
            public void doCompleted(SettingActivity weakSelf, String jsonStr) {
                // A null response gives a failure toast and makes the row clickable again.
                if (jsonStr == null) {
                    Toast.makeText(mContext, "检测失败", Toast.LENGTH_SHORT).show();
                    ll_banbengengxin.setFocusable(true);
                    ll_banbengengxin.setClickable(true);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // resultCode "1" means latestVerInfo is present; any other code shows the
                        // server's msg instead.
                        if (jsonObject.getString("resultCode").equals("1")) {
                            JSONObject latestVerInfo = jsonObject.getJSONObject("latestVerInfo");
                            String latestVerNo = latestVerInfo.getString("latestVerNo");
                            String isAppForcedUpdate = latestVerInfo.getString("isAppForcedUpdate");
                            String latestAppUrl = latestVerInfo.getString("latestAppUrl");
                            // A plain string comparison, so any mismatch counts as an update; for
                            // example, current "1.0.2" and latest "1.0.3" opens the dialog.
                            if (!latestVerNo.equals(versionName)) {
                                showUpDateApp("当前版本:" + versionName + "\n最新版本: " + latestVerNo, isAppForcedUpdate, latestAppUrl);
                            } else {
                                Toast.makeText(mContext, "您已更新到最新版本", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                        ll_banbengengxin.setFocusable(true);
                        ll_banbengengxin.setClickable(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ll_banbengengxin.setFocusable(true);
                        ll_banbengengxin.setClickable(true);
                    }
                }
            }
        }).run();
    }

    private void showUpDateApp(String upDateContent, final String isAppForcedUpdate, final String latestAppUrl) {
        // The link is checked only for form before the dialog is built; a bad one gives a toast
        // and no dialog.
        if (!checkURL(latestAppUrl)) {
            Toast.makeText(this, "url错误", Toast.LENGTH_SHORT).show();
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(upDateContent);
            builder.setTitle("发现新版本");
            // A forced update ("1") gets only the update button; any other value also gets a
            // "以后再说" button.
            if (isAppForcedUpdate.equals("1")) {
                builder.setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens latestAppUrl with ACTION_VIEW, so the system picks which app
                        // handles the link.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(latestAppUrl);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                });
                builder.create().show();
            } else {
                builder.setPositiveButton("立即更新", new android.content.DialogInterface.OnClickListener() {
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
                builder.setNegativeButton("以后再说", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isAppForcedUpdate.equals("1")) {

                        }
                    }
                });
                builder.create().show();
            }
        }
    }
}
