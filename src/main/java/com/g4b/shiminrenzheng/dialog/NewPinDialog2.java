/*
 * Shows a masked single-field PIN entry dialog and, when confirm is pressed with at least six
 * characters entered, hands the text to a listener that the caller sets.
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

public class NewPinDialog2 extends Dialog implements View.OnClickListener {
    private EditText ed_text;
    private EditText ed_text_two;
    private Button btnConfirm;
    private String pin;
    private String pin2;
    private OnComfirmClickListener onComfirmClickListener;

    public NewPinDialog2(Context context) {
        super(context);
        // Taps outside the dialog do not dismiss it; both constructors set this, so only the back
        // key or caller code closes it.
        setCanceledOnTouchOutside(false);
    }

    public NewPinDialog2(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_pin_layout2);
        ed_text = (EditText) findViewById(R.id.ed_text);
        // Masks the typed characters as dots.
        ed_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:

                pin = ed_text.getText().toString();

                // Only a minimum length is checked: "12345" is rejected, while a nine-character
                // entry, or one with letters, is passed to the listener despite the six-to-eight
                // wording in the message.
                if (pin.equals("") || pin.length() < 6) {
                    Toast.makeText(getContext(), "请输入六至八位数PIN码", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The listener must be set before the user confirms. The dialog does not
                        // dismiss itself here, and an IOException from the listener is only
                        // printed.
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
