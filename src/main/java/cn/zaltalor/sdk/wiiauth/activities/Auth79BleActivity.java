package cn.zaltalor.sdk.wiiauth.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;
import cn.zaltalor.sdk.wiiauth.util.AuthHelper;

import com.google.gson.Gson;

/**
 * 模式 79/31 经蓝牙 BLE 读卡器读身份证. 本 SDK 不带读卡器: 报告 10005 (设备不支持) 并结束
 */
public class Auth79BleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IDAuthApplResp resp = new Gson().fromJson(getIntent().getStringExtra("idAuthAppResp"), IDAuthApplResp.class);
        Toast.makeText(this, "不支持读取身份证，无法完成该模式的认证", Toast.LENGTH_SHORT).show();
        AuthHelper.sendAuthResult(resp.getAuthorizInfo().getCertToken(), 10005);
        finish();
    }
}
