/*
 * Shows a network-failure alert that cannot be cancelled; its only button closes the alert and
 * then hands control to the caller's listener.
 */
package cn.zaltalor.sdk.wiiauth.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 网络失败时的提示, 确定后交给 listener (它发送结果并结束页面)
 */
public class RetryDialogHelper {

    public static void show(Activity activity, final View.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("网络连接失败，请稍后重试")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The listener receives a null View, so it must not rely on its argument.
                        listener.onClick(null);
                    }
                })
                .show();
    }
}
