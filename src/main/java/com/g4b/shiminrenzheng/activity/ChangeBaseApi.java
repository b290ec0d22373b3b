/*
 * Lets the user enter new base addresses for the Cau and Openam services and for the signing box,
 * showing the stored values as hints. Saving the Cau and Openam addresses also clears the stored
 * tokens and user identifiers, opens the login page, then schedules a relaunch of the login page
 * and kills the process. Saving the signing-box address only stores it and refreshes its hint.
 */
package com.g4b.shiminrenzheng.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.shiminrenzheng.activity.LoginActivity;

public class ChangeBaseApi extends Activity {
    private Button saveButton;
    private EditText addCauApi;
    private EditText addOpApi;
    private EditText addSignApi;
    private ImageButton btn_back;
    private Button saveSignButton;

    /**
     * Set to true just before it is tested in the save branch, so every save of the Cau and Openam
     * addresses clears the login data.
     */
    boolean checkApiChange = false;  //判断地址是否改变了

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseapisetting);
        addCauApi = (EditText) findViewById(R.id.addcauapi);  //cau地址
        addOpApi = (EditText) findViewById(R.id.addopapi);   //open地址
        addSignApi = (EditText) findViewById(R.id.addsignapi);  //签署箱地址
        saveButton=(Button) findViewById(R.id.save);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        saveSignButton = (Button) findViewById(R.id.savesign);

        saveButton.setOnClickListener(listener);
        btn_back.setOnClickListener(listener);
        saveSignButton.setOnClickListener(listener);

        // The hints show the stored addresses so the fields themselves can start empty; the same
        // hint text is rebuilt after each save to show what was stored.
        addCauApi.setHint("Cau地址  " + CauAPI.readBaseApi());
        addOpApi.setHint("Openam地址  " + OpenamAPI.readBaseApi());
        addSignApi.setHint("签署箱地址  " + WebActivity.readSignApi());
    }

    private View.OnClickListener listener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // One listener serves the save, back and save-sign buttons and dispatches on the
            // clicked view's id.
            switch (v.getId()){
                case R.id.save:
                    String baseCauUrl = addCauApi.getText().toString();
                    String baseOpenamUrl = addOpApi.getText().toString();
                    CauAPI.getInstant().saveBaseApi(baseCauUrl); //保存Cau
                    OpenamAPI.getInstance().saveBaseApi(baseOpenamUrl); //保存鉴权
                    addCauApi.setHint("Cau地址  " + CauAPI.readBaseApi());
                    addOpApi.setHint("Openam地址  " + OpenamAPI.readBaseApi());
                    Toast.makeText(ChangeBaseApi.this,"保存基地址成功",Toast.LENGTH_SHORT).show();   //toast 短时间
                    checkApiChange = true;
                    if (checkApiChange) {
                    //清除登录信息 token
                        OpenamStorage.saveAccessToken("");
                        OpenamStorage.saveRefreshToken("");
                        Sp.putString(Common.access_token, "");
                        Sp.putString(Common.refresh_token, "");
                        // These two keys are built from the unify user id, so they are blanked
                        // before the id itself is cleared below; in the other order they would be
                        // built from an empty id and the old entries would stay.
                        Sp.putString(Common.baseunifyUserId(OpenamStorage.readUnifyUserId()), "");
                        Sp.putString(Common.mobile(OpenamStorage.readUnifyUserId()), "");
                        OpenamStorage.saveUnifyUserId("");
                        //跳转到登录页
                        Intent intent = new Intent(ChangeBaseApi.this, LoginActivity.class);
                        intent.putExtra("loginSign", "personalLogin");
                        startActivity(intent);
                        //finish 当前页
                        finish();
                        // restartAPP kills this process, so it must come last; the login page
                        // started above shows until the alarm relaunches it 2000 ms later.
                        restartAPP(ChangeBaseApi.this, 2000); //app重启
                    }
                    break;
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.savesign:
                    // Only the signing-box address is saved here; tokens are left as they are and
                    // no restart happens.
                    String baseSignUrl = addSignApi.getText().toString();
                    WebActivity baseSign = new WebActivity();
                    baseSign.saveSignApi(baseSignUrl);
                    addSignApi.setHint("签署箱地址  " + WebActivity.readSignApi());
                    Toast.makeText(ChangeBaseApi.this,"保存签署箱地址成功",Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * Sets a one-shot RTC alarm that opens LoginActivity after Delayed milliseconds, passing the
     * package name, the delay and the personal-login sign as extras, then kills the current
     * process, so nothing after this call in the caller runs.
     */
    public static void restartAPP(Context context, long Delayed){
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("PackageName",context.getPackageName());
        intent.putExtra("Delayed",Delayed);
        intent.putExtra("loginSign", "personalLogin");
        //Delayed 毫秒后由系统重新打开登录页
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + Delayed,
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT));
        //干掉当前的程序
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
