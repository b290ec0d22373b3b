/*
 * Base for multi-step screens that swap whole pages inside one fixed layout, under a back button
 * and a step indicator. Subclasses load arguments, then override checkPermissionsAndStart to begin
 * once views exist; they call checkPermissions before camera work. openCamera's result arrives in
 * onActivityResult with request code 60, while the portrait bytes travel through SenseIdStore.
 * showPage replaces the current page and then calls the onPageShown hook.
 */
package cn.zaltalor.sdk.wiiauth.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.senseid.SenseIdCaptureActivity;
import cn.zaltalor.sdk.wiiauth.senseid.SenseIdStore;
import cn.zaltalor.sdk.wiiauth.widget.StepIndicatorView;
import cn.zaltalor.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页的认证页: 顶部返回键与步骤条, 下面一次显示一个 BasePage.
 * onCreate 依次调用 loadArguments(extras), initViews(), checkPermissionsAndStart().
 */
public abstract class BasePageActivity extends Activity {

    /**
     * Request code of the SenseID capture; subclasses match it in onActivityResult.
     */
    protected static final int REQUEST_CAMERA = 60;

    protected int resultCode;
    protected String resultMessage;
    protected StepIndicatorView stepIndicator;
    private View navbarBack;
    private FrameLayout pageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass shares this layout, which must contain navbar_back, step_indicator and
        // fl_page for the lookups in initViews.
        setContentView(R.layout.wa_activity_page);
        loadArguments(getIntent().getExtras());
        initViews();
        // Runs last, so overriding implementations can rely on both the arguments and the views
        // being ready.
        checkPermissionsAndStart();
    }

    protected void loadArguments(Bundle bundle) {
    }

    /**
     * Overrides must call super first; otherwise navbarBack and pageContainer stay null, and
     * setBackListener and showPage fail.
     */
    public void initViews() {
        navbarBack = findViewById(R.id.navbar_back);
        stepIndicator = (StepIndicatorView) findViewById(R.id.step_indicator);
        pageContainer = (FrameLayout) findViewById(R.id.fl_page);
    }

    /**
     * Hook for subclasses. It does nothing by default, so no flow starts on its own.
     */
    public void checkPermissionsAndStart() {
    }

    /**
     * 全部已授权返回 true; 否则申请未授权的, 返回 false
     */
    public boolean checkPermissions(String... permissions) {
        // Collects only the permissions not yet granted, so the system dialog asks for just those.
        // For example, with CAMERA granted and one other denied, only the denied one is requested.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        // The request uses code 0, and the user's answer arrives later through
        // onRequestPermissionsResult, so a false return means work must resume from there.
        ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), 0);
        return false;
    }

    /**
     * 打开 SenseID 人像采集, 结果 (requestCode 60) 的人像在 SenseIdStore
     */
    public void openCamera() {
        // Clears the earlier portrait first, so a stale image from a previous capture cannot be
        // read as this capture's result.
        SenseIdStore.setData(null);
        startActivityForResult(new Intent(this, SenseIdCaptureActivity.class), REQUEST_CAMERA);
    }

    public void setBackListener(View.OnClickListener listener) {
        navbarBack.setOnClickListener(listener);
    }

    public void showPage(BasePage page) {
        showPage(page, false);
    }

    public void showPage(BasePage page, boolean animate) {
        // Only one page is shown at a time; the previous page is removed from the container.
        pageContainer.removeAllViews();
        pageContainer.addView(page);
        if (animate) {
            // A 300 ms fade from fully transparent to opaque.
            AlphaAnimation anim = new AlphaAnimation(0f, 1f);
            anim.setDuration(300);
            page.startAnimation(anim);
        }
        // Called after the page is attached, so the hook sees it in the view tree.
        onPageShown(page);
    }

    public void onPageShown(BasePage page) {
    }

    public void showLoading(String message) {
        LoadingDialog.builder(this).setMessage(message).show();
    }

    public void hideLoading() {
        LoadingDialog.dismiss();
    }
}
