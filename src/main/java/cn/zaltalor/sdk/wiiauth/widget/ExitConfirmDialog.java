/*
 * Builds all its views in the constructor, so setMessage and setOnConfirmListener can be called
 * before the dialog is shown. Confirm closes the dialog first and then runs the listener; cancel
 * only closes it.
 */
package cn.zaltalor.sdk.wiiauth.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;

/**
 * 退出认证的确认框: 确定交给 confirm listener, 取消只关闭
 */
public class ExitConfirmDialog extends Dialog {

    private TextView tvMessage;
    /**
     * Null until setOnConfirmListener is called; confirm then only closes the dialog.
     */
    private View.OnClickListener confirmListener;

    public ExitConfirmDialog(Context context) {
        super(context);
        // The platform requires window features to be requested before setContentView, which is
        // why this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wa_dialog_exit_confirm);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback, so the listener may finish the
                // activity or open another dialog while this one is already gone.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
            }
        });
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }
}
