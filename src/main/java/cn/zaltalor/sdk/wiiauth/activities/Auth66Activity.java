/*
 * Runs the parent activity's capture screens, but takes its inputs from an idAuth response instead
 * of an NIA application and reports on the identity-auth channel. loadArguments parses that
 * response from the intent. submitAuthData posts the captured portrait, with the response's
 * authorization, mode and identity, to idAuthData. The callback then fills the inherited result
 * fields and shows the result page. On a transport failure it offers a retry.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.os.Bundle;
import android.util.Base64;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.net.AuthApi;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.NiaAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.NiaAuthDataResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resquest.IdAuthDataBean;
import cn.zaltalor.sdk.wiiauth.net.callback.ApiCallback2;
import cn.zaltalor.sdk.wiiauth.util.AuthHelper;
import cn.zaltalor.sdk.wiiauth.util.DebugLog;
import cn.zaltalor.sdk.wiiauth.util.RetryDialogHelper;

import com.google.gson.Gson;

import okhttp3.Call;

/**
 * 模式 66/18 (人像 + 身份信息): 采集人像, 连同身份信息提交 idAuthData, 显示结果.
 * 流程与 AuthNiaActivity 相同, 结果走身份认证通道.
 */
public class Auth66Activity extends AuthNiaActivity {

    /**
     * Parsed once in loadArguments and read again at submission time for mode, authorization and
     * identity.
     */
    private IDAuthApplResp authApplResp;

    @Override
    protected void loadArguments(Bundle bundle) {
        // Precondition: the 'idAuthAppResp' extra holds IDAuthApplResp JSON that includes
        // authorizInfo, because the next line reads from it straight away.
        authApplResp = new Gson().fromJson(bundle.getString("idAuthAppResp"), IDAuthApplResp.class);
        // Stored in the inherited certToken, so every result this screen sends is tagged with the
        // token the server issued.
        certToken = authApplResp.getAuthorizInfo().getCertToken();
    }

    @Override
    protected void sendResult(int code, String message) {
        // Sends every result of this screen on the identity-auth broadcast with the given message.
        AuthHelper.sendAuthResult(certToken, code, message);
    }

    /** The NIA application is not there in this mode: the portrait goes with this mode's identity. */
    @Override
    protected void submitAuthData(NiaAuthApplResp unused, byte[] portrait) {
        // Mode and identity are copied unchanged from the idAuth response given at launch, not
        // taken from user input.
        IdAuthDataBean req = new IdAuthDataBean();
        IdAuthDataBean.AuthDataEntity authData = new IdAuthDataBean.AuthDataEntity();
        authData.setMode(authApplResp.getAuthData().getMode());
        // NO_WRAP keeps the Base64 portrait on one line, with no newline characters inside the
        // JSON string.
        authData.setPortrait(Base64.encodeToString(portrait, Base64.NO_WRAP));
        // Fixed client type and API version strings are sent with every submission.
        req.setClientType("sdk");
        req.setApiVersion("3.2.0");
        req.setAuthorizInfo(authApplResp.getAuthorizInfo());
        req.setAuthData(authData);
        req.setIdInfo(authApplResp.getIdInfo());

        // Shown before the request and hidden in both callback branches, so the dialog never
        // outlives the call.
        showLoading(getString(R.string.wa_loading_default));
        AuthApi.idAuthData(this, req, new ApiCallback2<NiaAuthDataResp>() {
            @Override
            public void onResult(NiaAuthDataResp data, String message, int code) {
                DebugLog.log(message);
                hideLoading();
                // resultCode is the server's retCode. resultMessage comes from the body's
                // retMessage rather than the message argument, which is only logged.
                resultCode = code;
                resultMessage = data.getRetMessage();
                // Success needs both retCode 0 and a resStr whose first character is '0'. For
                // example, code 0 with resStr "1..." counts as a failure. AuthResultPage applies
                // the same first-character test.
                authSucceeded = code == 0 && data.getResStr().charAt(0) == '0';
                showAuthResult(data.getResStr());
            }

            @Override
            public void onFailure(Call call, Exception e) {
                hideLoading();
                // Marks a transport failure as distinct from a server rejection. The retry dialog
                // reports back through the inherited resultListener.
                networkFailed = true;
                RetryDialogHelper.show(Auth66Activity.this, resultListener);
            }
        });
    }
}
