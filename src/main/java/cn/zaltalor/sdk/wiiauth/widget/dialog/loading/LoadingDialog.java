/*
 * Keeps at most one loading dialog in a static field. show() closes any earlier dialog before it
 * creates and stores the new one, and the static dismiss() closes the stored dialog and forgets
 * it.
 */
package cn.zaltalor.sdk.wiiauth.widget.dialog.loading;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;

/**
 * 加载框, 同一时间只有一个: builder(...).setMessage(...).show() 显示, dismiss() 关闭
 */
public class LoadingDialog {

    /**
     * Null when nothing has been shown or after dismiss().
     */
    private static Dialog current;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static void dismiss() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        // The field is cleared even when the dialog was no longer showing, so the next show()
        // starts fresh.
        current = null;
    }

    public static class Builder {
        private final Context context;
        private String message;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public void show() {
            LoadingDialog.dismiss();
            Dialog dialog = new Dialog(context, R.style.progress_dialog);
            dialog.setContentView(R.layout.wa_dialog_loading);
            ((TextView) dialog.findViewById(R.id.tv_msg)).setText(message);
            // Not cancellable, so the back key does not close it and only LoadingDialog.dismiss()
            // does.
            dialog.setCancelable(false);
            dialog.show();
            current = dialog;
        }
    }
}
