/*
 * Shows a two-tab screen that swaps an unsigned-file list and a signed-file list inside the
 * R.id.fragment_list container. onCreate wires both tab buttons and the back button to onClick,
 * marks the unsigned tab as selected and, on first creation only, adds the unsigned list. Each tab
 * click first swaps which button is disabled and highlighted, then replaces the container with a
 * new fragment of the matching kind. The selected tab is the disabled one, so it cannot be clicked
 * again.
 */
package com.g4b.shiminrenzheng.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.fragment.FileSignListFragment;
import com.g4b.shiminrenzheng.fragment.FileUnSignListFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 签名盒子activity
 */
public class SignBoxActivity extends BaseActivity implements View.OnClickListener {

    private Button mSignButtonList;
    private Button mUnSignButtonList;
    private ImageView mivBack;
    @Override
    protected void init() {
        mUnSignButtonList = (Button) findViewById(R.id.btn_unsign);
        mSignButtonList = (Button) findViewById(R.id.btn_sign);
        mivBack = (ImageView) findViewById(R.id.btn_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These calls use the views found in init, so init must already have run by this point;
        // otherwise the fields are still null.
        mUnSignButtonList.setOnClickListener(this);
        mSignButtonList.setOnClickListener(this);
        mivBack.setOnClickListener(this);
        setUnSignButton();
        FragmentManager fm = getSupportFragmentManager();
        Fragment mFragment = fm.findFragmentById(R.id.fragment_list);
        // The FragmentManager restores its fragments when the activity is recreated, so the
        // unsigned list is added only when the container is empty; adding it unconditionally would
        // put a second list on top of the restored one.
        if(mFragment == null) {
            mFragment = FileUnSignListFragment.newInstance();
            fm.beginTransaction().add(R.id.fragment_list,mFragment).commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_box;
    }

    @Override
    public void onClick(View v) {
        // A selected tab button is disabled and gets no clicks, so each tab case here runs only
        // when switching to the other list.
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_unsign:
                setUnSignButton();
                changeUnSignFragment();
                break;
            case R.id.btn_sign:
                setSignButton();
                changeSignFragment();
                break;
            default:
                break;
        }

    }
    /**
     * Each call builds a fresh fragment and replaces whatever the container holds; the transaction
     * is not added to the back stack, so the back key leaves the activity instead of returning to
     * the previous tab.
     */
    private void changeSignFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        FileSignListFragment mFragment = FileSignListFragment.newInstance();
        transaction.replace(R.id.fragment_list,mFragment);
        transaction.commit();
    }
    private void changeUnSignFragment(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        FileUnSignListFragment mFragment = FileUnSignListFragment.newInstance();
        transaction.replace(R.id.fragment_list,mFragment);
        transaction.commit();
    }

    /**
     * 设置未签署按钮不可点击并改变颜色
     */
    private void setUnSignButton(){
        mUnSignButtonList.setEnabled(false);
        mUnSignButtonList.setTextColor(getResources().getColor(R.color.titleBackgoundColor));
        mSignButtonList.setEnabled(true);
        mSignButtonList.setTextColor(getResources().getColor(R.color.white));
    }
    /**
     * Mirror of setUnSignButton: the sign tab becomes disabled with the title colour, and the
     * unsigned tab becomes clickable with white text.
     */
    private void setSignButton(){
        mSignButtonList.setEnabled(false);
        mSignButtonList.setTextColor(getResources().getColor(R.color.titleBackgoundColor));
        mUnSignButtonList.setEnabled(true);
        mUnSignButtonList.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * The page name given to onPageStart here must match the one given to onPageEnd in onPause, so
     * the analytics library can pair the two calls.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SignBoxActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SignBoxActivity");
        MobclickAgent.onPause(this);
    }
}
