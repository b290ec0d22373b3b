/*
 * Asks for a new PIN twice in two masked fields and passes it to a listener that the caller sets,
 * but only when both entries match and the PIN fits the required format. Otherwise a toast
 * explains what to correct and the dialog stays open.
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
import java.util.regex.Pattern;

public class PinDialog extends Dialog implements View.OnClickListener {
    private EditText ed_text;
    private EditText ed_text_two;
    private Button btnConfirm;
    private String pin;
    private String pin2;
    private OnComfirmClickListener onComfirmClickListener;

    public PinDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public PinDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pin_layout);
        ed_text = (EditText) findViewById(R.id.ed_text);
        ed_text_two = (EditText) findViewById(R.id.ed_text_two);
        ed_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Both fields are masked, so the match check is the user's only guard against a typing
        // slip.
        ed_text_two.setTransformationMethod(PasswordTransformationMethod.getInstance());
        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                pin = ed_text.getText().toString();
                pin2 = ed_text_two.getText().toString();
                //至少包含一个数字、一个字母、
                String pinPattern = "^(?=.*[0-9])(?=.*[a-zA-Z])([a-zA-Z0-9]{6,8})$";
                boolean result = Pattern.matches(pinPattern,pin);
                // Equality is checked before format, so two different entries get the mismatch
                // message even if neither is valid.
                if (!pin.equals(pin2)) {//两次密码不相同
                    Toast.makeText(getContext(), "请输入两次相同的PIN码", Toast.LENGTH_SHORT).show();
                }else if(!result){
                    Toast.makeText(getContext(), "请输入同时包含字母和数字的6-8位的新PIN码", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Reached only when both checks pass. The listener must be set beforehand,
                        // the dialog is not dismissed here, and an IOException is just printed.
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
