/*
 * Result screen for the NIA modes that take no portrait. It deserializes the "niaAuthAppResp"
 * extra and at once submits an auth-data request carrying only the cert token and signature, with
 * an empty auth data entity. The reply sets the status text and seal image and slides the content
 * panel in. The OK button and the exit dialog then report on the NIA channel, using authSucceeded,
 * networkFailed and the stored server code in the same order as AuthNiaActivity, and finish.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BaseActivity;
import cn.zaltalor.sdk.wiiauth.net.callback.ApiCallback2;
import cn.zaltalor.sdk.wiiauth.net.AuthApi;
import cn.zaltalor.sdk.wiiauth.net.bean.AuthorizInfoBean;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.NiaAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.NiaAuthDataResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.NiaIdAuthDataBean;
import cn.zaltalor.sdk.wiiauth.util.AuthHelper;
import cn.zaltalor.sdk.wiiauth.util.DebugLog;
import cn.zaltalor.sdk.wiiauth.util.RetryDialogHelper;
import cn.zaltalor.sdk.wiiauth.widget.ExitConfirmDialog;

import com.google.gson.Gson;

import okhttp3.Call;

public class NiaSimpleAuthActivity extends BaseActivity {
    private NiaAuthApplResp authApplResp;
    /**
     * True only for code 0 with a resStr starting with '0'.
     */
    private boolean authSucceeded = false;
    /**
     * Set by a transport failure so that okListener reports 10004.
     */
    private boolean networkFailed = false;
    private String certToken = "";
    private View.OnClickListener okListener;
    private View.OnClickListener exitListener;
    /**
     * Resolved in initViews and applied to statusText only for non-zero codes.
     */
    private int textColorDefault;
    Button confirmButton;
    TextView firstTitleText;
    TextView statusText;
    RelativeLayout navbarBack;
    RelativeLayout contentLayout;
    ImageView resultImage;

    @Override
    protected int getLayoutId() {
        return R.layout.wa_activity_nia_simple_auth;
    }

    @Override
    protected void loadArguments(Bundle bundle) {
        String niaAuthAppResp = bundle.getString("niaAuthAppResp");
        authApplResp = new Gson().fromJson(niaAuthAppResp, NiaAuthApplResp.class);
        certToken = authApplResp.getAuthorizInfo().getCertToken();
        // The request starts here, from loadArguments. Its callback writes to statusText,
        // resultImage and contentLayout, which initViews assigns, so those views must be bound
        // before the reply arrives.
        submitAuthData(authApplResp);

    }

    @Override
    public void initViews() {
        super.initViews();

        confirmButton = (Button) findViewById(R.id.btn);
        firstTitleText = (TextView) findViewById(R.id.tx_first);
        statusText = (TextView) findViewById(R.id.tv_first);
        navbarBack = (RelativeLayout) findViewById(R.id.navbar_back);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        resultImage = (ImageView) findViewById(R.id.img_result);

        textColorDefault = ContextCompat.getColor(this, R.color.wa_text_default);

        // Reports 10000 after success and 10004 after a transport failure; otherwise it reports
        // the server's code and message stored by the callback.
        okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (authSucceeded) {
                    AuthHelper.sendNiaResult(certToken, 10000);
                } else if (networkFailed) {
                    AuthHelper.sendNiaResult(certToken, 10004);
                } else {
                    AuthHelper.sendNiaResult(certToken, resultCode, resultMessage);
                }
                finish();
            }
        };

        // Leaving before success reports 10005, whatever the server answered.
        exitListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (authSucceeded) {
                    AuthHelper.sendNiaResult(certToken, 10000);
                } else {
                    AuthHelper.sendNiaResult(certToken, 10005);
                }
                finish();
            }
        };

        setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });

        confirmButton.setOnClickListener(okListener);

    }

    public void setBackListener(View.OnClickListener listener) {
        // A null listener hides the navbar back area. The listener is set either way, so null also
        // clears any earlier one.
        if (listener == null) {
            navbarBack.setVisibility(View.GONE);
        }
        navbarBack.setOnClickListener(listener);
    }


    /**
     * Unlike the upload in AuthNiaActivity, authData is sent empty here: no portrait is included.
     */
    private void submitAuthData(NiaAuthApplResp resp) {
        NiaIdAuthDataBean niaAuthDataReq = new NiaIdAuthDataBean();
        NiaIdAuthDataBean.AuthDataEntity authData = new NiaIdAuthDataBean.AuthDataEntity();
        AuthorizInfoBean authorizInfo = new AuthorizInfoBean();
        authorizInfo.setCertToken(resp.getAuthorizInfo().getCertToken());
        authorizInfo.setCertTokenSignature(resp.getAuthorizInfo().getCertTokenSignature());

        niaAuthDataReq.setClientType("sdk");
        niaAuthDataReq.setApiVersion("3.2.0");
        niaAuthDataReq.setAuthorizInfo(authorizInfo);
        niaAuthDataReq.setAuthData(authData);

        showLoading(getString(R.string.wa_loading_default));
        AuthApi.niaAuthData(this, niaAuthDataReq, new ApiCallback2<NiaAuthDataResp>() {
            @Override
            public void onResult(NiaAuthDataResp data, String message, int code) {
                DebugLog.log(message);
                hideLoading();
                resultCode = code;
                resultMessage = data.getRetMessage();
                switch (code) {
                    case 0:
                        // With code 0 the first character of resStr decides: "0…" succeeds and OK
                        // reports 10000; "1…" shows 失败 and OK reports the server's code and message.
                        // resStr needs at least one character.
                        authSucceeded = data.getResStr().charAt(0) == '0';
                        statusText.setText(data.getResStr().charAt(0) == '0' ? "成功" : "失败");

                        resultImage.setImageResource(data.getResStr().charAt(0) == '0' ? R.drawable.img_seal_success : R.drawable.img_seal_fail);
                        break;
                    // Any non-zero code shows 失败 in the default text color with the fail seal, and
                    // OK then reports that code with the server's message.
                    default:
                        statusText.setText("失败");
                        statusText.setTextColor(textColorDefault);
                        resultImage.setImageResource(R.drawable.img_seal_fail);
                        break;
                }
                // The panel is made visible on every reply, success or not, before it slides in.
                contentLayout.setVisibility(View.VISIBLE);
                playContentSlideIn(0);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                hideLoading();
                // A transport failure does not reveal the panel. The retry dialog gets okListener,
                // which reports 10004 because this flag is set.
                networkFailed = true;
                RetryDialogHelper.show(NiaSimpleAuthActivity.this, okListener);
            }
        });
    }


    /**
     * Slides the content panel down into place over 400 ms after startDelay ms. It starts at minus
     * the width AuthHelper.measureView reports, so a measured 300 starts at translationY -300.
     */
    private void playContentSlideIn(int startDelay) {
        contentLayout.getHeight();

        AuthHelper.ViewSize viewSize = AuthHelper.measureView(contentLayout);
        ObjectAnimator anim = ObjectAnimator.ofFloat(contentLayout, "translationY", -viewSize.getWidth(), 0);
        anim.setDuration(400);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setStartDelay(startDelay);
        anim.start();
    }

    private void showExitDialog() {
        ExitConfirmDialog dialog = new ExitConfirmDialog(this);
        dialog.setMessage(getString(R.string.wa_exit_auth_flow));
        // Only confirming runs exitListener; cancelling by back or an outside touch keeps the
        // screen open.
        dialog.setOnConfirmListener(exitListener);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
