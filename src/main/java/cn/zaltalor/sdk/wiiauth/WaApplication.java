/*
 * Sets up process-wide services when the app starts. It stores the application context for static
 * access, checks the package name on newer Android versions, installs a default HTTP client,
 * configures logging and registers how loading dialogs are built and updated. onCreate runs these
 * steps in a fixed order, and the context is captured before any other setup runs.
 */
package cn.zaltalor.sdk.wiiauth;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.util.Logger;
import cn.zaltalor.sdk.wiiauth.widget.dialog.DialogHelper;
import cn.zaltalor.sdk.wiiauth.widget.dialog.LoadingDialog;

import com.example.sdtverify.sdtVerify;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

public class WaApplication extends Application {

    private static Context appContext; // 应用程序上下文

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getAppContext stops returning null as soon as onCreate begins.
        appContext = getApplicationContext(); // 获取应用程序上下文环境
        verifyPackage();                      // 应用包验证
        initHttpClient();                     // 初始化网络请求帮助类
        initAuthConfig();                     // 初始化日志配置
        setupDialogProvider();                // 初始化App的自定义Dialog弹框
    }

    private void verifyPackage() {
        // 包名验证
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sdtVerify.verify(getPackageName());
        }
    }

    private void setupDialogProvider() {
        // 配置提示框
        DialogHelper.init(null, new DialogHelper.DialogCallback() {
            @Override
            public Dialog createDialog(Context context) {
                // Each loading dialog is a new LoadingDialog bound to the caller's context, not
                // the application context.
                return new LoadingDialog(context);
            }

            @Override
            public void setMessage(Dialog dialog, CharSequence message) {
                // findViewById returns null when the dialog layout has no R.id.tv_msg view; the
                // message is then silently dropped instead of throwing.
                TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
                if (tvMsg != null) {
                    tvMsg.setText(message);
                }
            }

            @Override
            public int getStyle() {
                return 0;
            }
        });
    }

    private void initHttpClient() {
        // 初始化OkHttp通信工具
        OkHttpUtils.initClient(new OkHttpClient());
    }

    private void initAuthConfig() {
        new Logger.ConfigBuilder(this)
                .setLogEnabled(true)
                .setTag("zaltalor")
                .setHeadEnabled(true)
                .setFileEnabled(false)
                .setDir("")
                .setBorderEnabled(true)
                .setLevel(Log.VERBOSE);
        Log.d("zaltalor", "HOST:https://rz.weijing.gov.cn/api/");
    }

    /**
     * Returns null until onCreate has run, because the field is assigned nowhere else.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
