/*
 * Entry point of the authentication flow. It checks the bundled logo, reads the request from the
 * launching intent's extras, and sends either an NIA application or an identity application, as
 * AuthHelper.isNiaMode decides. A successful application is followed by a license request, and the
 * license string is stored in PrefsStore under "LicenseStr". Only after that is the response
 * serialized with Gson and handed to an activity chosen by its mode. The loading dialog opened
 * with the application stays up through the license call. Each branch shown ends in finish():
 * either after starting the next screen or after reporting a code through
 * AuthHelper.sendAuthResult or sendNiaResult.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.net.callback.ApiCallback2;
import cn.zaltalor.sdk.wiiauth.net.AuthApi;
import cn.zaltalor.sdk.wiiauth.net.bean.IdInfoBean;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.LicenseResp;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.NiaAuthApplResp;
import cn.zaltalor.sdk.wiiauth.util.AuthHelper;
import cn.zaltalor.sdk.wiiauth.util.DebugLog;
import cn.zaltalor.sdk.wiiauth.util.HashUtils;
import cn.zaltalor.sdk.wiiauth.util.PrefsStore;
import cn.zaltalor.sdk.wiiauth.widget.dialog.loading.LoadingDialog;

import com.google.gson.Gson;

import okhttp3.Call;

public class AuthEntryActivity extends Activity {
    /**
     * Set by loadRequest in onCreate, even when the request is invalid. The license callbacks,
     * launch methods and showNfcBleUnsupported read the cert token, mode and identity fields from
     * it after the network calls return.
     */
    private AuthRequestContent authRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed logo check ends the flow before the request is parsed, so no token is known and
        // both result channels get code 110 with an empty token.
        if (!isLogoValid()) {
            AuthHelper.sendAuthResult("", 110);
            AuthHelper.sendNiaResult("", 110);
            finish();
            return;
        }

        // loadRequest keeps the parsed request in authRequest before validating it, so the error
        // branch can still report the cert token of an invalid request. It passes null only when
        // parsing gave no object at all.
        if (loadRequest(getIntent().getExtras())) {
            if (AuthHelper.isNiaMode(authRequest)) {
                requestNiaAuth(authRequest);
            } else {
                requestIdAuth(authRequest);
            }
        } else {
            // Both channels get 10006, because the NIA/identity choice is only made for a valid
            // request.
            AuthHelper.sendAuthResult(authRequest != null ? authRequest.getCertToken() : null, 10006);
            AuthHelper.sendNiaResult(authRequest != null ? authRequest.getCertToken() : null, 10006);
            finish();
        }
    }

    /**
     * Returns AuthHelper.isRequestValid on the parsed content; the field is assigned either way.
     */
    public boolean loadRequest(Bundle bundle) {
        authRequest = AuthHelper.getRequestContent(bundle);
        return AuthHelper.isRequestValid(authRequest);
    }

    // Compares the hash of the bundled logo resource with the expected value
    private boolean isLogoValid() {
        return "8272FFDEBD579A73FCE2FE38D33B58B1".equals(HashUtils.readRawToHex(this, R.raw.wiiauth_logo));
    }

    /**
     * Shows the loading dialog and posts the identity application. On code 0 the dialog stays open
     * and fetchIdLicense continues the chain. Any other code, or a transport failure (reported as
     * 10004), dismisses the dialog, reports on the identity channel and finishes.
     */
    public void requestIdAuth(final AuthRequestContent content) {
        LoadingDialog.builder(this)
                .setMessage(getString(R.string.wa_loading_init))
                .show();
        AuthApi.idAuth(this, content, new ApiCallback2<IDAuthApplResp>() {
            @Override
            public void onResult(IDAuthApplResp data, String message, int code) {
                DebugLog.log(message);
                switch (code) {
                    case 0:
                        // Puts the request's cert token signature into the response's
                        // authorization info. This response object is what launchIdActivity later
                        // serializes for the next screen.
                        data.getAuthorizInfo().setCertTokenSignature(content.getCertTokenSignature());
                        fetchIdLicense(data);
                        break;
                    default:
                        LoadingDialog.dismiss();
                        AuthHelper.sendAuthResult(content != null ? content.getCertToken() : null, code, data.getRetMessage());
                        finish();
                        break;
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.dismiss();
                AuthHelper.sendAuthResult(content.getCertToken(), 10004);
                finish();
            }
        });

    }

    /**
     * Same sequence as requestIdAuth, but it uses the NIA endpoint and the NIA result channel and
     * continues to fetchNiaLicense on code 0.
     */
    public void requestNiaAuth(final AuthRequestContent content) {
        LoadingDialog.builder(this)
                .setMessage(getString(R.string.wa_loading_init))
                .show();
        AuthApi.niaAuth(this, content, new ApiCallback2<NiaAuthApplResp>() {
            @Override
            public void onResult(NiaAuthApplResp data, String message, int code) {
                DebugLog.log(message);
                switch (code) {
                    case 0:
                        data.getAuthorizInfo().setCertTokenSignature(content.getCertTokenSignature());
                        fetchNiaLicense(data);
                        break;
                    default:
                        LoadingDialog.dismiss();
                        AuthHelper.sendNiaResult(content != null ? content.getCertToken() : null, code, data.getRetMessage());
                        finish();
                        break;
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.dismiss();
                AuthHelper.sendNiaResult(content.getCertToken(), 10004);
                finish();
            }
        });
    }

    /**
     * Requests a license after a successful NIA application and dismisses the dialog on every
     * outcome. A code 0 reply with no license object or an empty license string is reported as
     * 10011, the same as a non-zero code. Otherwise the string is saved under "LicenseStr" before
     * launchNiaActivity runs.
     */
    private void fetchNiaLicense(final NiaAuthApplResp authResp) {
        AuthApi.license(this, new ApiCallback2<LicenseResp>() {
            @Override
            public void onResult(LicenseResp data, String message, int code) {
                DebugLog.log(message);
                LoadingDialog.dismiss();
                switch (code) {
                    case 0:
                        if (data.getLicense() == null || TextUtils.isEmpty(data.getLicense().getLicenseStr())) {
                            AuthHelper.sendNiaResult(authRequest.getCertToken(), 10011);
                            finish();
                            return;
                        }
                        PrefsStore.getDefault().putString3("LicenseStr", data.getLicense().getLicenseStr());
                        launchNiaActivity(authResp);
                        break;
                    default:
                        AuthHelper.sendNiaResult(authRequest.getCertToken(), 10011);
                        finish();
                        break;
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.dismiss();
                AuthHelper.sendNiaResult(authRequest.getCertToken(), 10004);
                finish();
            }
        });
    }

    /**
     * Identity-channel counterpart of fetchNiaLicense. It uses the same 10011 and 10004 reporting
     * and ends in launchIdActivity.
     */
    private void fetchIdLicense(final IDAuthApplResp authResp) {
        AuthApi.license(this, new ApiCallback2<LicenseResp>() {
            @Override
            public void onResult(LicenseResp data, String message, int code) {
                DebugLog.log(message);
                LoadingDialog.dismiss();
                switch (code) {
                    case 0:
                        if (data.getLicense() == null || TextUtils.isEmpty(data.getLicense().getLicenseStr())) {
                            AuthHelper.sendAuthResult(authRequest.getCertToken(), 10011);
                            finish();
                            return;
                        }
                        PrefsStore.getDefault().putString3("LicenseStr", data.getLicense().getLicenseStr());
                        launchIdActivity(authResp);
                        break;
                    default:
                        AuthHelper.sendAuthResult(authRequest.getCertToken(), 10011);
                        finish();
                        break;
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                LoadingDialog.dismiss();
                AuthHelper.sendAuthResult(authRequest.getCertToken(), 10004);
                finish();
            }
        });
    }

    /**
     * Picks the NIA screen from the response's auth mode. A mode of 0 falls back to the request's
     * mode: for example, response mode 0 with request mode 160 opens NiaSimpleAuthActivity. The
     * whole response goes as JSON under "niaAuthAppResp", the key both target activities read in
     * loadArguments. Any other mode reports 4102 with the response's cert token.
     */
    public void launchNiaActivity(NiaAuthApplResp niaAuthApplResp) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        if (niaAuthApplResp.getAuthData().getAuthMode() == 0) {
            niaAuthApplResp.getAuthData().setAuthMode(authRequest.getMode());
        }
        LoadingDialog.dismiss();
        switch (niaAuthApplResp.getAuthData().getAuthMode()) {

            case 144:
            case 160:
            case 192:
                bundle.putString("niaAuthAppResp", new Gson().toJson(niaAuthApplResp));
                intent.setClass(this, NiaSimpleAuthActivity.class);
                intent.putExtras(bundle);
                this.startActivity(intent);
                finish();
                break;
            case 146:
            case 162:
            case 194:
                bundle.putString("niaAuthAppResp", new Gson().toJson(niaAuthApplResp));
                intent.setClass(this, AuthNiaActivity.class);
                intent.putExtras(bundle);
                this.startActivity(intent);
                finish();
                break;

            default:
                AuthHelper.sendNiaResult(niaAuthApplResp.getAuthorizInfo().getCertToken(), 4102);
                this.finish();
                break;

        }
    }

    /**
     * Fills gaps in the identity response from the request before choosing a screen, then
     * serializes it under "idAuthAppResp". Modes 18 and 66 open Auth66Activity and 22 opens
     * Auth22Activity. Modes 31 and 79 need NFC or BLE. Any other mode reports 4102.
     */
    public void launchIdActivity(IDAuthApplResp idAuthAppResp) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Mode 0 falls back to the request's mode. For example, response 0 with request 79 takes
        // the NFC/BLE branch below.
        if (idAuthAppResp.getAuthData().getMode() == 0) {
            idAuthAppResp.getAuthData().setMode(authRequest.getMode());
        }

        if (idAuthAppResp.getAuthorizInfo() == null) {
            idAuthAppResp.setAuthData(new IDAuthApplResp.AuthDataBean());
        }
        // A missing idInfo is built entirely from the request's name, ID number and dates.
        if (idAuthAppResp.getIdInfo() == null) {
            IdInfoBean bean = new IdInfoBean();
            bean.setFullName(authRequest.getFullName());
            bean.setIdNum(authRequest.getIdNum());
            bean.setIdStartDate(authRequest.getIdStartDate());
            bean.setIdEndDate(authRequest.getIdEndDate());
            idAuthAppResp.setIdInfo(bean);
        } else {
            String fullName = idAuthAppResp.getIdInfo().getFullName();
            String idNum = idAuthAppResp.getIdInfo().getIdNum();
            String idStartDate = idAuthAppResp.getIdInfo().getIdStartDate();
            String idEndDate = idAuthAppResp.getIdInfo().getIdEndDate();
            idAuthAppResp.getIdInfo().setFullName(TextUtils.isEmpty(fullName) ? authRequest.getFullName() : fullName);
            idAuthAppResp.getIdInfo().setIdNum(TextUtils.isEmpty(idNum) ? authRequest.getIdNum() : idNum);
            idAuthAppResp.getIdInfo().setIdStartDate(TextUtils.isEmpty(idStartDate) ? authRequest.getIdStartDate() : idStartDate);
            idAuthAppResp.getIdInfo().setIdEndDate(TextUtils.isEmpty(idEndDate) ? authRequest.getIdEndDate() : idEndDate);
        }
        LoadingDialog.dismiss();
        switch (idAuthAppResp.getAuthData().getMode()) {
            case 18:
            case 66:
                bundle.putString("idAuthAppResp", new Gson().toJson(idAuthAppResp));
                intent.setClass(this, Auth66Activity.class);
                intent.putExtras(bundle);
                this.startActivity(intent);
                finish();
                break;
            case 22:
                bundle.putString("idAuthAppResp", new Gson().toJson(idAuthAppResp));
                intent.setClass(this, Auth22Activity.class);
                intent.putExtras(bundle);
                this.startActivity(intent);
                finish();
                break;
            case 31:
            case 79:
                bundle.putString("idAuthAppResp", new Gson().toJson(idAuthAppResp));
                // NFC is preferred when both NFC and BLE are available. With neither, the flow
                // ends with 10005 and the return skips startActivity, since no target class was
                // set.
                if (AuthHelper.isNfcAvailable()) {
                    intent.setClass(this, Auth79NfcActivity.class);
                } else if (AuthHelper.isBluetoothLeSupported()) {
                    intent.setClass(this, Auth79BleActivity.class);
                } else {
                    showNfcBleUnsupported();
                    return;
                }
                intent.putExtras(bundle);
                this.startActivity(intent);
                finish();
                break;
            default:
                AuthHelper.sendAuthResult(idAuthAppResp.getAuthorizInfo().getCertToken(), 4102);
                this.finish();
                break;

        }
    }

    /**
     * Shows a short toast naming NFC and BLE, then reports 10005 on the identity channel and
     * finishes.
     */
    private void showNfcBleUnsupported() {
        Toast.makeText(this, "您的设备不支持NFC及蓝牙BLE，无法完成该模式的认证", Toast.LENGTH_SHORT).show();
        AuthHelper.sendAuthResult(authRequest.getCertToken(), 10005);
        finish();
    }
}
