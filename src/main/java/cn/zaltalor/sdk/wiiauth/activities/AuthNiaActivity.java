/*
 * Portrait-capture step of the NIA flow. It rebuilds the application response from the
 * "niaAuthAppResp" extra and opens the camera once permissions pass. A captured portrait is shown
 * on a success page and uploaded Base64-encoded together with the cert token and signature. The
 * upload reply drives the result page and sets authSucceeded and networkFailed. Those flags, plus
 * the stored server code, decide what resultListener and exitConfirmListener send on the NIA
 * channel before finishing. The step indicator swaps its two steps as pages are shown.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;
import cn.zaltalor.sdk.wiiauth.base.BasePageActivity;
import cn.zaltalor.sdk.wiiauth.net.callback.ApiCallback2;
import cn.zaltalor.sdk.wiiauth.net.AuthApi;
import cn.zaltalor.sdk.wiiauth.net.bean.AuthorizInfoBean;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.NiaAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.NiaAuthDataResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.NiaIdAuthDataBean;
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

public class AuthNiaActivity extends BasePageActivity {

    private NiaAuthApplResp authApplResp;

    /**
     * True only when the upload returns code 0 and a resStr starting with '0'; both listeners then
     * report 10000.
     */
    protected boolean authSucceeded = false;
    /**
     * Set by a transport failure of the upload; resultListener then reports 10004 instead of the
     * stored server code.
     */
    protected boolean networkFailed = false;
    /**
     * Taken from the deserialized response in loadArguments and sent with every result through
     * sendResult.
     */
    protected String certToken = "";
    protected View.OnClickListener resultListener;
    private View.OnClickListener exitConfirmListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadArguments(Bundle bundle) {
        // Same key that AuthEntryActivity.launchNiaActivity writes the JSON under.
        String niaAuthAppResp = bundle.getString("niaAuthAppResp");
        authApplResp = new Gson().fromJson(niaAuthAppResp, NiaAuthApplResp.class);
        certToken = authApplResp.getAuthorizInfo().getCertToken();
    }

    @Override
    public void initViews() {
        super.initViews();
        stepIndicator.setTitles(R.string.wa_label_capture_portrait, R.string.wa_label_auth_result);
        stepIndicator.setSteps(10, 11);
        // Checks success first, then transport failure. Otherwise it reports the server code and
        // message stored by the upload callback.
        resultListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (authSucceeded) {
                    sendResult(10000, "");
                } else if (networkFailed) {
                    sendResult(10004, "");
                } else {
                    sendResult(resultCode, resultMessage);
                }
                finish();
            }
        };
        // Leaving before success reports 10005, even after a failed upload or a rejected result.
        exitConfirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (authSucceeded) {
                    sendResult(10000, "");
                } else {
                    sendResult(10005, "");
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

    }

    @Override
    public void checkPermissionsAndStart() {
        super.checkPermissionsAndStart();
        // Both camera and storage permissions must pass to open the camera. Otherwise the failure
        // page is shown, and its retry button rechecks only the camera permission.
        if (checkPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openCamera();
        } else {
            showPortraitFailure();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CAMERA results are handled; any other request code is ignored.
        switch (requestCode) {
            case REQUEST_CAMERA:
                handleCameraResult(resultCode);
                break;
            default:
                break;
        }
    }

    private void handleCameraResult(int resultCode) {
        // A cancelled capture and an OK result with no portrait stored in SenseIdStore both lead
        // to the failure page.
        if (resultCode != RESULT_OK) {
            showPortraitFailure();
        } else {
            byte[] portraitBytes = SenseIdStore.getData();
            if (portraitBytes != null) {
                showPortraitSuccess(portraitBytes);
            } else {
                showPortraitFailure();
            }
        }
    }

    private void showPortraitFailure() {
        LvdtFailPage lvdtFailPage = new LvdtFailPage(this);
        lvdtFailPage.setBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens the camera only when checkPermissions returns true; otherwise this press
                // does nothing more.
                if (checkPermissions(Manifest.permission.CAMERA)) {
                    openCamera();
                }
            }
        });
        showPage(lvdtFailPage);
    }

    private void showPortraitSuccess(byte[] bytes) {
        LvdtSuccPage lvdtSuccPage = new LvdtSuccPage(this);
        lvdtSuccPage.setAvatar(SenseIdStore.getData());
        showPage(lvdtSuccPage);
        // The upload starts as soon as the success page is shown, with the bytes read in
        // handleCameraResult.
        submitAuthData(authApplResp, bytes);
    }


    /** The result goes out on the NIA channel; Auth66Activity sends it on the identity channel. */
    protected void sendResult(int code, String message) {
        AuthHelper.sendNiaResult(certToken, code, message);
    }

    /**
     * Builds the upload: the portrait as Base64 without line breaks, the cert token and signature
     * copied from the application response, client type "sdk" and api version "3.2.0". Loading is
     * shown until either callback runs.
     */
    protected void submitAuthData(NiaAuthApplResp resp, byte[] portrait) {
        NiaIdAuthDataBean niaAuthDataReq = new NiaIdAuthDataBean();
        NiaIdAuthDataBean.AuthDataEntity authData = new NiaIdAuthDataBean.AuthDataEntity();
        AuthorizInfoBean authorizInfo = new AuthorizInfoBean();

        String portraitStr = Base64.encodeToString(portrait, Base64.NO_WRAP);
        authData.setPortrait(portraitStr);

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
                // The code and message are stored before branching, so resultListener can report
                // them for any code that is not a pass.
                resultCode = code;
                resultMessage = data.getRetMessage();
                switch (code) {
                    case 0:
                        // With code 0 the first character of resStr decides: "0…" passes.
                        authSucceeded = data.getResStr().charAt(0) == '0';
                        showAuthResult(data.getResStr());
                        break;
                    default:
                        // A non-zero code still shows the result page with resStr, and
                        // authSucceeded stays false.
                        showAuthResult(data.getResStr());
                        break;
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                hideLoading();
                // The flag is set before the retry dialog gets resultListener, so that listener
                // reports 10004 rather than a stale server code.
                networkFailed = true;
                RetryDialogHelper.show(AuthNiaActivity.this, resultListener);
            }
        });
    }


    /**
     * Both upload outcomes land here; the page renders resStr, and its button runs resultListener.
     */
    protected void showAuthResult(String resStr) {
        AuthResultPage resultPage = new AuthResultPage(this);
        resultPage.setAuth66Result(resStr);
        resultPage.setBtnListener(resultListener);
        showPage(resultPage, true);
    }

    @Override
    public void onPageShown(BasePage p) {
        // The two capture pages show steps (10, 11), and the result page swaps them to (11, 10).
        if (p instanceof LvdtFailPage) {
            stepIndicator.setSteps(10, 11);
        } else if (p instanceof LvdtSuccPage) {
            stepIndicator.setSteps(10, 11);
        } else if (p instanceof AuthResultPage) {
            stepIndicator.setSteps(11, 10);
        }
    }

    /**
     * Hardware back and the navbar back both open the same exit dialog instead of finishing
     * directly.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        ExitConfirmDialog dialog = new ExitConfirmDialog(this);
        dialog.setMessage(getString(R.string.wa_exit_auth_flow));
        dialog.setOnConfirmListener(exitConfirmListener);
        // The dialog can be dismissed by back or an outside touch; only confirming runs
        // exitConfirmListener.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
