package cn.zaltalor.sdk.wiiauth.activities;

/**
 * 模式 79/31 经蓝牙 BLE 读卡器读身份证. 本 SDK 不带读卡器: 与 Auth79NfcActivity 相同, 报告 10005 (设备不支持) 并结束
 */
public class Auth79BleActivity extends Auth79NfcActivity {
}
