/*
 * Static helpers for an authentication request's lifecycle: parsing and validating the incoming
 * request, sorting it by mode, probing NFC and BLE hardware, and broadcasting the final result.
 * Results are wrapped in AuthResultContent and sent with LocalBroadcastManager, so only receivers
 * registered in the same process see them. It has no Application of its own and finds the app
 * context by reflection each time.
 */
package cn.zaltalor.sdk.wiiauth.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 请求的读取与校验, 结果的发送. 结果分两个通道: 身份认证 (WaUtils 的 action) 与 NIA (ACTION_NIA_RESULT),
 * key 都是 WaUtils.getKeyResult().
 */
public class AuthHelper {

    /**
     * Intent extra that holds the request JSON.
     */
    static final String KEY_REQUEST = "authRequestContent";
    public static final String ACTION_NIA_RESULT = "cn.zaltalor.sdk.wiiauth.ACTION_NIA_RESULT";

    public static void sendAuthResult(String certToken, int code) {
        // Uses an empty message when none is given, never null.
        sendAuthResult(certToken, code, "");
    }

    public static void sendAuthResult(String certToken, int code, String message) {
        send(WaUtils.getWaReceiverAction(), certToken, code, message);
    }

    public static void sendNiaResult(String certToken, int code) {
        sendNiaResult(certToken, code, "");
    }

    public static void sendNiaResult(String certToken, int code, String message) {
        send(ACTION_NIA_RESULT, certToken, code, message);
    }

    private static void send(String action, String certToken, int code, String message) {
        Intent intent = new Intent(action);
        intent.putExtra(WaUtils.getKeyResult(), new AuthResultContent(certToken, code, message));
        // A local broadcast, so the receiver must be registered with LocalBroadcastManager rather
        // than as a regular context receiver.
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
    }

    public static AuthRequestContent getRequestContent(Bundle bundle) {
        // A missing bundle or key gives null instead of throwing, and callers then fail
        // isRequestValid.
        if (bundle == null || bundle.getString(KEY_REQUEST) == null) {
            return null;
        }
        try {
            return new Gson().fromJson(bundle.getString(KEY_REQUEST), AuthRequestContent.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static boolean isRequestValid(AuthRequestContent content) {
        // Requires a non-empty certToken and a positive mode. For example, mode 0 from a missing
        // key fails.
        return content != null && !TextUtils.isEmpty(content.getCertToken()) && content.getMode() > 0;
    }

    public static boolean isNiaMode(AuthRequestContent content) {
        // Dereferences content without a null check, so call it only after isRequestValid has
        // passed.
        switch (content.getMode()) {
            // Only these six modes take the NIA path; any other mode returns false.
            case 144:
            case 146:
            case 160:
            case 162:
            case 192:
            case 194:
                return true;
            default:
                return false;
        }
    }

    public static boolean isNfcAvailable() {
        // True when the device has NFC hardware, whether or not NFC is switched on.
        return NfcAdapter.getDefaultAdapter(getAppContext()) != null;
    }

    public static boolean isBluetoothLeSupported() {
        return getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static ViewSize measureView(View view) {
        // UNSPECIFIED with size 0 lets the view report its natural size, so this works before
        // layout, for example on a view not yet attached.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new ViewSize(view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * SDK 没有自己的 Application, 从 ActivityThread 取当前应用
     */
    static Context getAppContext() {
        try {
            // Reflective call to ActivityThread.currentApplication(). Any failure becomes an
            // IllegalStateException, so callers need no checked handling.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Immutable width and height pair returned by measureView.
     */
    public static class ViewSize {
        private final int width;
        private final int height;

        ViewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
