/*
 * Presents an account screen with a back button and two rows that start the mobile-change and
 * password-reset flows through G4BUnifyCore. Each flow receives an anonymous handle whose Error
 * and Success callbacks log the outcome under the "AccountManager" tag and show it as a short
 * toast. The screen keeps no state of its own; it only starts the flows and reports their results
 * back to the user.
 */
package com.g4b.unifysdk.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.unifysdk.model.Error;
import com.g4b.unifysdk.unify.handle.ChangeMobileHandle;
import com.g4b.unifysdk.unify.handle.ChangePasswordHandle;

/**
 * 帐号信息管理
 *
 */
public class AccountManager extends BaseActivity implements View.OnClickListener {

    private ImageButton btn_back;
    private LinearLayout ll_change_mobile;
    private LinearLayout ll_forget_password;

    @Override
    protected void init() {
        // Views are resolved from the layout that onCreate installs, so these lookups must run
        // after setContentView; otherwise they return null and the setOnClickListener calls below
        // would throw.
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        ll_change_mobile = (LinearLayout)findViewById(R.id.ll_change_mobile);
        ll_forget_password = (LinearLayout)findViewById(R.id.ll_forget_password);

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
        // The content view has to be set before init runs, because init finds every view by its
        // id.
        setContentView(getLayoutId());
        init();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; a click from any view not listed here does nothing.
        int i = v.getId();
        if (i == R.id.btn_back) {
            AccountManager.this.finish();
        } else if (i == R.id.ll_change_mobile) {
            //测试修改手机号回调
            G4BUnifyCore.changeMobile(this, new ChangeMobileHandle() {
                @Override
                public void Error(Error error) {
                    Log.d("AccountManager", "error:" + error);
                    Toast.makeText(AccountManager.this, error.toString(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void Success(String msg) {
                    Log.d("AccountManager", msg);
                    Toast.makeText(AccountManager.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } else if (i == R.id.ll_forget_password) {
            //测试重置密码回调
            G4BUnifyCore.changePassword(this, new ChangePasswordHandle() {
                @Override
                public void Error(Error error) {
                    Log.d("AccountManager", "error:" + error);
                    Toast.makeText(AccountManager.this, error.toString(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void Success(String msg) {
                    Log.d("AccountManager", msg);
                    Toast.makeText(AccountManager.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
