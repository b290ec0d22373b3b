/*
 * Acts as the first screen of an identity-authentication flow. It reads the request from the
 * launching intent's extras, validates it and applies for authentication through AuthApi. It then
 * picks the follow-up screen from the mode the server returns. Every path ends with finish():
 * either after handing the merged response, as JSON, to the next activity, or after reporting a
 * numeric result code through AuthResultReporter.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.net.AuthApi;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.util.AuthResultReporter;
import cn.zaltalor.sdk.wiiauth.util.Logger;

import com.google.gson.Gson;

import okhttp3.Call;

/**
 * 认证入口
 */
public class EntryActivity extends Activity {

    /**
     * Starts as an empty string and is passed unchanged into every reportResult call below.
     */
    private String requestId;
    /**
     * Set by parseRequest and read later when filling gaps in the response, so parseRequest must
     * run before handleAuthResponse.
     */
    private AuthRequestContent authRequest;

    public EntryActivity() {
        requestId = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0. 初始化
        Bundle bundle = getIntent().getExtras();

        if (parseRequest(bundle)) {
            startAuth(authRequest);
        } else {
            // 10006 marks a request that failed validation; authRequest may be null here, so the
            // cert token falls back to null.
            AuthResultReporter.reportResult(authRequest != null ? authRequest.getCertToken() : null, requestId, 10006);
            finish();
        }

    }

    public boolean parseRequest(Bundle bundle) {
        // 认证请求对象
        authRequest = AuthResultReporter.fromBundle(bundle);
        // 验证请求参数
        return AuthResultReporter.isValid(authRequest);
    }

    public void startAuth(final AuthRequestContent request) {
        // 1.请求身份认证API
        AuthApi.applyAuth(this, request, new AuthApi.AuthCallback<IDAuthApplResp>() {

            @Override
            public void onResponse(IDAuthApplResp response, String msg, int code) {
                Logger.log("IDAuthApplResp: " + msg);
                // Only code 0 continues the flow. Any other server code is reported to the caller
                // as-is and the activity closes.
                switch (code) {
                    case 0:
                        handleAuthResponse(response);
                        break;
                    default:
                        AuthResultReporter.reportResult(request != null ? request.getCertToken() : null, requestId, code);
                        finish();
                        break;
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // 10004 marks a transport failure, as opposed to a server code.
                AuthResultReporter.reportResult(request.getCertToken(), requestId, 10004);
                finish();
            }
        });
    }

    public void handleAuthResponse(IDAuthApplResp response) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // 1. 响应中未给出模式时使用请求中的模式
        if (response.getAuthData().getMode() == 0) {
            response.getAuthData().setMode(authRequest.getMode());
        }

        // 2. 没有身份信息时新建
        if (response.getIdInfo() == null) {
            response.setIdInfo(new IDAuthApplResp.IdInfoBean());
        }
        String fullName = response.getIdInfo().getFullName();
        String idNum = response.getIdInfo().getIdNum();
        String idStartDate = response.getIdInfo().getIdStartDate();
        String idEndDate = response.getIdInfo().getIdEndDate();

        // 3. 响应中缺少的身份信息用请求中的身份信息补齐
        response.getIdInfo().setFullName(TextUtils.isEmpty(fullName) ? authRequest.getFullName() : fullName);
        response.getIdInfo().setIdNum(TextUtils.isEmpty(idNum) ? authRequest.getIdNum() : idNum);
        response.getIdInfo().setIdStartDate(TextUtils.isEmpty(idStartDate) ? authRequest.getIdStartDate() : idStartDate);
        response.getIdInfo().setIdEndDate(TextUtils.isEmpty(idEndDate) ? authRequest.getIdEndDate() : idEndDate);

        switch (response.getAuthData().getMode()) {
            case 22: {
                bundle.putString("idAuthAppResp", new Gson().toJson(response));
                intent.setClass(this, Auth22Activity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
            break;
            case 31:
            // Modes 31 and 79 share one path. NFC is preferred, BLE is the fallback, and a device
            // with neither reaches showUnsupportedDevice.
            case 79: {
                bundle.putString("idAuthAppResp", new Gson().toJson(response));
                if (AuthResultReporter.isNfcSupported()) {
                    intent.setClass(this, Auth79NfcActivity.class);
                } else if (AuthResultReporter.isBleSupported()) {
                    intent.setClass(this, Auth79BleActivity.class);
                } else {
                    showUnsupportedDevice();
                    // This break leaves the whole switch, skipping startActivity.
                    // showUnsupportedDevice has already reported and finished.
                    break;
                }
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
            break;
            case 66: {
                bundle.putString("idAuthAppResp", new Gson().toJson(response));
                intent.setClass(this, Auth66Activity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
            break;
            default: {
                // Unknown modes are reported as 4102, using the cert token from the response
                // rather than the request.
                AuthResultReporter.reportResult(response.getAuthorizInfo().getCertToken(), requestId, 4102);
                finish();
            }
            break;
        }
    }

    private void showUnsupportedDevice() {
        Toast.makeText(this, "您的设备不支持NFC及蓝牙BLE，无法完成该模式的认证", Toast.LENGTH_SHORT).show();
        // 10005 marks a device that supports neither NFC nor BLE.
        AuthResultReporter.reportResult(authRequest.getCertToken(), requestId, 10005);
        finish();
    }
}
