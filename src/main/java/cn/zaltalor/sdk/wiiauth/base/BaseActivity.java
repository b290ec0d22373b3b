/*
 * Base for single-layout screens. The layout is set first so that initViews can find views, and
 * arguments are loaded before views so that initViews can use fields set by loadArguments. It also
 * holds the result code and message a screen will report, and wraps the shared LoadingDialog.
 */
package cn.zaltalor.sdk.wiiauth.base;

import android.app.Activity;
import android.os.Bundle;

import cn.zaltalor.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

/**
 * 认证页的基类: setContentView(getLayoutId()), 然后 loadArguments(extras), initViews()
 */
public abstract class BaseActivity extends Activity {

    protected int resultCode;
    protected String resultMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        loadArguments(getIntent().getExtras());
        initViews();
    }

    protected abstract int getLayoutId();

    protected void loadArguments(Bundle bundle) {
    }

    public void initViews() {
    }

    public void showLoading(String message) {
        LoadingDialog.builder(this).setMessage(message).show();
    }

    public void hideLoading() {
        LoadingDialog.dismiss();
    }
}
