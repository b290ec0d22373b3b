/*
 * Shows the account management screen, a menu that opens the change-mobile or reset-password
 * screens, or closes itself from the back button. Click routing is done by view id in one shared
 * listener. Page start and end are reported to MobclickAgent on each resume and pause.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class AccountManager extends BaseActivity implements View.OnClickListener{

    // 返回按钮
    private ImageButton btn_back;

    // 修改手机号
    private LinearLayout ll_change_mobile;

    // 重置登陆密码
    private LinearLayout ll_forget_password;


    @Override
    protected void init() {

        // These lookups assume the views exist in activity_account_mobile; init must run after
        // setContentView or they return null.
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        ll_change_mobile = (LinearLayout) findViewById(R.id.ll_change_mobile);
        ll_forget_password = (LinearLayout) findViewById(R.id.ll_forget_password);


        btn_back.setOnClickListener(this);
        ll_change_mobile.setOnClickListener(this);
        ll_forget_password.setOnClickListener(this);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_mobile;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init so that findViewById in init can resolve the views.
        setContentView(getLayoutId());
        init();

    }

    @Override
    public void onClick(View view) {
        // All three views share this listener, so a new clickable view needs both a
        // setOnClickListener call in init and a case here.
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_change_mobile:
                //修改手机号
                Intent intent1 = new Intent(mContext, ChangeMobile.class);
                startActivity(intent1);
                break;
            case R.id.ll_forget_password:
                //找回密码
                Intent intent = new Intent(mContext, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, so page time is counted per visible
        // period.
        MobclickAgent.onPageStart("AccountManager");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AccountManager");
        MobclickAgent.onPause(this);
    }

}
