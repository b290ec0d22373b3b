/*
 * Shows and hides a "please wait" progress dialog for an activity.
 */
package com.g4b.shiminrenzheng.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

public class WaitDialog {
    public  ProgressDialog dialog;
    public  void showDialog(Activity activity){
         // Each call makes a new dialog and overwrites the field, so cloneDialog only dismisses
         // the most recent one.
         dialog= new ProgressDialog(activity);
        // The back key cancels it, but outside taps do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);//点击不动
        dialog.setMessage("请稍等！");
        dialog.show();
    }

    public  void  cloneDialog(){
        if(dialog!=null){
            dialog.dismiss();
            Log.i("WaitDialog", "cloneDialog:存在dialog并关闭！");
        }else {
            Log.i("WaitDialog", "cloneDialog: 不存在dialog！");
        }
    }

}
