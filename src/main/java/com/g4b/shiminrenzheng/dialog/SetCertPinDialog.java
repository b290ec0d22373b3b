/*
 * Collects a certificate PIN in one text field with yes and no buttons. The entered text goes to a
 * confirm listener, and a press of no goes to a separate cancel listener. Callers set both
 * listeners before showing the dialog, since each button calls its listener directly.
 */
package com.g4b.shiminrenzheng.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.g4b.shiminrenzheng.R;

import java.io.IOException;

//设置证书PIN码
public class SetCertPinDialog extends Dialog implements View.OnClickListener {
    Context context;
    private TextView tv_title;
    private Button btn_yes;
    private Button btn_no;

    private EditText ed_text;

    /**
     * Holds the last text read from the field when yes was pressed.
     */
    String passwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_pin_layout);
        tv_title = (TextView) findViewById(R.id.title);
        ed_text = (EditText) findViewById(R.id.passwd);
        btn_yes = findViewById(R.id.yes);
        btn_no = findViewById(R.id.no);
        btn_yes.setOnClickListener(this);
        btn_no.setOnClickListener(this);
    }
    public SetCertPinDialog(Context context){
        // Only constructor; it keeps the default outside-touch behaviour, unlike the PIN dialogs
        // that turn it off.
        super(context);
        this.context=context;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes:
                Log.d("SetCertPinDialog","这里差做判断字符串是否含有数字跟字母");

                // The text goes to the listener as typed, with no length or character check, so an
                // empty string is passed on too.
                passwd = ed_text.getText().toString();
                try {
                    onComfirmClickListener.onComfirmClick(passwd);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.no:
                try {
                    // Cancel always reports true. Neither branch dismisses the dialog, which
                    // leaves that to the listeners, and an IOException is only printed.
                    onCancleClickListener.onCancleClick(true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private OnComfirmClickListener onComfirmClickListener;
    private OnCancleClickListener onCancleClickListener;

    public interface OnComfirmClickListener {
        void onComfirmClick(String pin) throws IOException;
    }

    public void setOnComfirmClickListener(OnComfirmClickListener onComfirmClickListener) {
        this.onComfirmClickListener = onComfirmClickListener;
    }
    public interface OnCancleClickListener {
        void onCancleClick(boolean cancle) throws IOException;
    }

    public void setOnCancleClickListener(OnCancleClickListener onCancleClickListener) {
        this.onCancleClickListener = onCancleClickListener;
    }
}
