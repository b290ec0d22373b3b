/*
 * Shows the text passed in the "result" extra, or empty text if that extra is missing, with a back
 * button that just closes the screen.
 */
package com.qq.youtu.youtuyundemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 活体检测未通过时显示检测结果
 */
public class ResultActivity extends Activity {

    public static void startActivity(Context context, String result) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("result", result);
        // Starting an activity from a non-Activity context, such as the Application, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ((TextView) findViewById(R.id.tv_result)).setText(getIntent().getStringExtra("result"));
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
