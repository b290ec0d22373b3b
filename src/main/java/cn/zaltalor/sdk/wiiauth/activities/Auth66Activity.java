package cn.zaltalor.sdk.wiiauth.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;
import cn.zaltalor.sdk.wiiauth.base.BasePageActivity;
import cn.zaltalor.sdk.wiiauth.net.AuthApi;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.NiaAuthDataResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.IdAuthDataBean;
import cn.zaltalor.sdk.wiiauth.net.callback.ApiCallback2;
import cn.zaltalor.sdk.wiiauth.page.AuthResultPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtFailPage;
import cn.zaltalor.sdk.wiiauth.page.LvdtSuccPage;
import cn.zaltalor.sdk.wiiauth.senseid.SenseIdStore;
import cn.zaltalor.sdk.wiiauth.util.AuthHelper;
import cn.zaltalor.sdk.wiiauth.util.DebugLog;
import cn.zaltalor.sdk.wiiauth.util.RetryDialogHelper;
import cn.zaltalor.sdk.wiiauth.widget.ExitConfirmDialog;

import com.google.gson.Gson;

import okhttp3.Call;

/**
 * 模式 66/18 (人像 + 身份信息): 采集人像, 连同身份信息提交 idAuthData, 显示结果.
 * 结果走身份认证通道, 与 AuthNiaActivity 的流程相同.
 */
public class Auth66Activity extends BasePageActivity {

    private IDAuthApplResp authApplResp;
    private boolean authSucceeded = false;
    private boolean networkFailed = false;
    private String certToken = "";
    private View.OnClickListener resultListener;
    private View.OnClickListener exitConfirmListener;

    @Override
    protected void loadArguments(Bundle bundle) {
        authApplResp = new Gson().fromJson(bundle.getString("idAuthAppResp"), IDAuthApplResp.class);
        certToken = authApplResp.getAuthorizInfo().getCertToken();
    }

    @Override
    public void initViews() {
        super.initViews();
        StepIndicator.setTitles(R.string.wa_label_capture_portrait, R.string.wa_label_auth_result);
        StepIndicator.setSteps(10, 11);
        resultListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (authSucceeded) {
                    AuthHelper.sendAuthResult(certToken, 10000);
                } else if (networkFailed) {
                    AuthHelper.sendAuthResult(certToken, 10004);
                } else {
                    AuthHelper.sendAuthResult(certToken, resultCode, resultMessage);
                }
                finish();
            }
        };
        exitConfirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuthHelper.sendAuthResult(certToken, authSucceeded ? 10000 : 10005);
                finish();
            }
        };
        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
    }

    @Override
    public void checkPermissionsAndStart() {
        super.checkPermissionsAndStart();
        if (checkPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openCamera();
        } else {
            showPortraitFailure();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            byte[] portrait = SenseIdStore.getData();
            if (resultCode == RESULT_OK && portrait != null) {
                LvdtSuccPage succPage = new LvdtSuccPage(this);
                succPage.setAvatar(portrait);
                showPage(succPage);
                submitAuthData(portrait);
            } else {
                showPortraitFailure();
            }
        }
    }

    private void showPortraitFailure() {
        LvdtFailPage failPage = new LvdtFailPage(this);
        failPage.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermissions(Manifest.permission.CAMERA)) {
                    openCamera();
                }
            }
        });
        showPage(failPage);
    }

    private void submitAuthData(byte[] portrait) {
        IdAuthDataBean req = new IdAuthDataBean();
        IdAuthDataBean.AuthDataEntity authData = new IdAuthDataBean.AuthDataEntity();
        authData.setMode(authApplResp.getAuthData().getMode());
        authData.setPortrait(Base64.encodeToString(portrait, Base64.NO_WRAP));
        req.setClientType("sdk");
        req.setApiVersion("3.2.0");
        req.setAuthorizInfo(authApplResp.getAuthorizInfo());
        req.setAuthData(authData);
        req.setIdInfo(authApplResp.getIdInfo());

        showLoading(getString(R.string.wa_loading_default));
        AuthApi.idAuthData(this, req, new ApiCallback2<NiaAuthDataResp>() {
            @Override
            public void onResult(NiaAuthDataResp data, String message, int code) {
                DebugLog.log(message);
                hideLoading();
                resultCode = code;
                resultMessage = data.getRetMessage();
                authSucceeded = code == 0;
                AuthResultPage resultPage = new AuthResultPage(Auth66Activity.this);
                resultPage.setAuth66Result(data.getResStr());
                resultPage.setBtnListener(resultListener);
                showPage(resultPage, true);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                hideLoading();
                networkFailed = true;
                RetryDialogHelper.show(Auth66Activity.this, resultListener);
            }
        });
    }

    @Override
    public void onPageShown(BasePage p) {
        if (p instanceof AuthResultPage) {
            StepIndicator.setSteps(11, 10);
        } else {
            StepIndicator.setSteps(10, 11);
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        ExitConfirmDialog dialog = new ExitConfirmDialog(this);
        dialog.setMessage(getString(R.string.wa_exit_auth_flow));
        dialog.setOnConfirmListener(exitConfirmListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
