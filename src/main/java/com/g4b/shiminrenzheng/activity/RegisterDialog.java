/*
 * Builds its view in onCreate, which runs on the first show, so the button exists only after
 * show(). The listener is read at click time, so it may be set before or after showing.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.g4b.shiminrenzheng.R;

import java.io.IOException;

/**
 * Shown after registering (layout dialog_register): its button dismisses it and calls the
 * listener, which goes on to the real-name check.
 */
public class RegisterDialog extends Dialog {

    /**
     * May stay null; the button then only closes the dialog.
     */
    private OnComfirmClickListener onComfirmClickListener;

    public RegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_register);
        Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the callback, so the dialog is gone whatever the listener does.
                dismiss();
                if (onComfirmClickListener != null) {
                    // An IOException from the listener is caught and logged here; runtime
                    // exceptions still propagate to the click handler.
                    try {
                        onComfirmClickListener.onComfirmClick();
                    } catch (IOException e) {
                        Log.i("RegisterDialog", "onComfirmClick: " + e);
                    }
                }
            }
        });
    }

    public void setOnComfirmClickListener(OnComfirmClickListener onComfirmClickListener) {
        this.onComfirmClickListener = onComfirmClickListener;
    }

    public interface OnComfirmClickListener {
        /**
         * Implementations may throw IOException; the dialog only logs it.
         */
        void onComfirmClick() throws IOException;
    }
}
