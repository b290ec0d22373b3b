/*
 * Shows one masked field and forwards its text to a listener that the caller sets when exactly six
 * characters are entered; otherwise it shows a toast and stays open.
 */
package com.g4b.shiminrenzheng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.g4b.shiminrenzheng.R;

import java.io.IOException;

public class PinDialog2 extends Dialog implements View.OnClickListener {
    private EditText ed_text;
    private EditText ed_text_two;
    private Button btnConfirm;
    private String pin;
    private String pin2;
    private OnComfirmClickListener onComfirmClickListener;

    public PinDialog2(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public PinDialog2(Context context, int themeResId) {
        // Unlike the one-argument constructor, this one does not call
        // setCanceledOnTouchOutside(false), so the theme and platform default decide whether an
        // outside tap closes the dialog.
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pin_layout2);
        ed_text = (EditText) findViewById(R.id.ed_text);
        ed_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                pin = ed_text.getText().toString();

                // Only the length is tested, not the characters: "123456" and "abcdef" both pass,
                // while "12345" or "1234567" are rejected.
                if (pin.equals("") || !(pin.length() == 6)) {
                    Toast.makeText(getContext(), "请输入六位数PIN码", Toast.LENGTH_SHORT).show();
                }  else {
                    try {
                        // Requires the listener to have been set; the dialog does not dismiss
                        // itself, and an IOException from the listener is printed and dropped.
                        onComfirmClickListener.onComfirmClick(pin);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }

    public interface OnComfirmClickListener {
        void onComfirmClick(String pin) throws IOException;
    }

    public void setOnComfirmClickListener(OnComfirmClickListener onComfirmClickListener) {
        this.onComfirmClickListener = onComfirmClickListener;
    }
}
