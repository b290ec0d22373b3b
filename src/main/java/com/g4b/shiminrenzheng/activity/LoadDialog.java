/*
 * Wraps one cancelable progress dialog: getInStanceProgress builds and shows a new one with fixed
 * loading text, and getdisProgress dismisses the one created last.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.g4b.shiminrenzheng.R;

public class LoadDialog {
    /**
     * 等待进度条
     */
    public Dialog progressDialog = null;

    /**
     * 获取进度条标示(设置进度条)
     *
     */
    public void getInStanceProgress(Context context) {
        progressDialog = new Dialog(context, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog_load);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("卖力加载中");
        progressDialog.show();
    }

    /**
     * 取消进度条
     *
     */
    public void getdisProgress() {
        // Requires an earlier getInStanceProgress call, because progressDialog starts as null.
        progressDialog.dismiss();
    }

}
