/*
 * Asks the user, one at a time, for every manifest permission that is not yet granted, and reports
 * the outcome through a gainHandler. requestMissingPermissions stores the Context and builds the
 * list of ungranted permissions. requestPermission then walks that list recursively, removing the
 * head once it is skipped or granted. When a request is denied, a CustomDialog names the
 * permission with a label from permissionHashMap and points the user to the app settings. The
 * context field is written by requestMissingPermissions and read by that dialog, so that method
 * must be the entry point.
 */
package com.g4b.shiminrenzheng.util;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.blankj.utilcode.util.PermissionUtils;
import com.g4b.shiminrenzheng.custom.CustomDialog;
import com.g4b.shiminrenzheng.gainHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class G4bPermissionUtil {

    String permissions;
    Context context ;

    /**
     * Builds a new map on every call, from permission string to the label shown in the denial
     * dialog. A key put twice, such as ACCESS_FINE_LOCATION, keeps the later label.
     */
    public HashMap permissionHashMap() {
        HashMap permissionName = new HashMap<String, String>();

        permissionName.put("android.permission.INTERNET", "网络权限");
        permissionName.put("android.permission.REQUEST_INSTALL_PACKAGES", "未知来源应用安装");
        permissionName.put("android.permission.ACCESS_NETWORK_STATE", "获取网络信息状态");
        permissionName.put("android.permission.ACCESS_WIFI_STATE", "访问Wi-Fi网络状态信息");
        permissionName.put("android.permission.READ_PHONE_STATE", "读取电话状态");
        permissionName.put("android.permission.WRITE_EXTERNAL_STORAGE", "写入外部存储");
        permissionName.put("android.permission.READ_SMS", "读取短信");
        permissionName.put("android.permission.READ_EXTERNAL_STORAGE", "读取扩展存储器");
        permissionName.put("android.permission.CAMERA", "访问摄像头");
        permissionName.put("android.permission.RECORD_AUDIO", "录制音频");
        permissionName.put("android.permission.RECORD_VIDEO", "录制音频");
        permissionName.put("android.permission.UPDATE_DEVICE_STATS", "更新设备状态");
        permissionName.put("android.permission.MOUNT_UNMOUNT_FILESYSTEMS", "挂载、卸载外部文件系统");
        permissionName.put("android.permission.FLASHLIGHT", "访问闪光灯");
        permissionName.put("android.permission.EXPAND_STATUS_BAR", "扩展或收缩状态栏");
        permissionName.put("android.permission.VIBRATE", "振动设备");
        permissionName.put("android.permission.READ_CONTACTS", "读取联系人权限");
        permissionName.put("com.android.browser.permission.READ_HISTORY_BOOKMARKS", "读取浏览器收藏夹和历史记录");
        permissionName.put("android.permission.CHANGE_WIFI_STATE", "改变Wi-Fi连接状态");
        permissionName.put("android.permission.NFC", "执行NFC近距离通讯操作");
        permissionName.put("android.permission.read_external_storage", "读取外部存储");
        permissionName.put("android.permission.RUN_INSTRUMENTATION", "允许应用程序开始运行某个包");
        permissionName.put("android.permission.WAKE_LOCK", "允许应用程序在手机锁屏后进程仍然运行");
        permissionName.put("android.permission.ACCESS_FINE_LOCATION", "允许应用程序通过GPS获取精确的位置信息");
        permissionName.put("android.permission.ACCESS_COARSE_LOCATION", "通过WiFi或移动基站获取粗略的位置信息");
        permissionName.put("android.permission.BLUETOOTH", "蓝牙权限");
        permissionName.put("android.permission.BLUETOOTH_ADMIN", "网络权限");
        permissionName.put("android.permission.INTERACT_ACROSS_USERS_FULL", "网络权限");
        permissionName.put("com.android.launcher.permission.INSTALL_SHORTCUT", "网络权限");
        permissionName.put("android.permission.ACCESS_FINE_LOCATION", "定位权限");

        return permissionName;
    }


    public void requestMissingPermissions(Context mContext, gainHandler callback) {
        context = mContext;
        List<String> mustDynamicApply = new ArrayList<>();
        // PermissionUtils.getPermissions returns the permissions declared in the app manifest.
        List<String> list = PermissionUtils.getPermissions();
        Log.d("G4bPermissionUtil","list:"+list);

        //过滤出必须动态申请的权限
        for (int i = 0; i < list.size(); i++) {
            boolean granted = PermissionUtils.isGranted(list.get(i));
            if (!granted) {
                mustDynamicApply.add(list.get(i));
            }
        }
        Log.d("G4bPermissionUtil","mustDynamicApply:"+mustDynamicApply);
        //申请危险权限
        requestPermission(mustDynamicApply,callback);
    }

    /**
     * Consumes mustDynamicApply in place from the front. Each step handles only element 0 and
     * recurses with the shortened list. The handler therefore sees gainSuccess only after every
     * entry was skipped or granted. On the grant path the recursion runs from the library
     * callback, so permissions are asked strictly in sequence, never together.
     */
    private void requestPermission(List<String> mustDynamicApply,gainHandler handler) {
            if (mustDynamicApply.size()>0) {
                // These entries are dropped without a runtime request. The test is a substring
                // match with indexOf, so any name containing one of these strings is skipped too.
                if (mustDynamicApply.get(0).indexOf("android.permission.RECORD_VIDEO") != -1 ||
                        mustDynamicApply.get(0).indexOf("android.permission.UPDATE_DEVICE_STATS") != -1 ||
                        mustDynamicApply.get(0).indexOf("android.permission.MOUNT_UNMOUNT_FILESYSTEMS") != -1 ||
                        mustDynamicApply.get(0).indexOf("android.permission.read_external_storage") != -1 ||
                        mustDynamicApply.get(0).indexOf("android.permission.RUN_INSTRUMENTATION") != -1 ||
                        mustDynamicApply.get(0).indexOf("android.permission.INTERACT_ACROSS_USERS_FULL") != -1 ||
                        mustDynamicApply.get(0).indexOf("android.permission.REQUEST_INSTALL_PACKAGES") != -1
                    ) {
                    mustDynamicApply.remove(0);
                    requestPermission(mustDynamicApply, handler);
                } else {
                    // Requests only the head permission; the next one is asked after this result
                    // arrives.
                    PermissionUtils.permission(mustDynamicApply.get(0)).callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            mustDynamicApply.remove(0);
                            requestPermission(mustDynamicApply, handler);
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            Log.d("G4bPermissionUtil", "permissionsDeniedForever:" + permissionsDeniedForever);
                            Log.d("G4bPermissionUtil", "permissionsDenied:" + permissionsDenied);
                                // The label is looked up by the first denied permission, which is
                                // the one just requested, since each request holds a single name.
                                HashMap hashMap = permissionHashMap();
                                String permissionName = (String) hashMap.get(permissionsDenied.get(0));
                                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                                builder.setMessage("在设置-应用-市民证书-权限中开启" + permissionName + "权限，以正常使用市民证书功能");
                                builder.setTitle("权限申请");
                                // Opening settings dismisses the dialog but calls neither
                                // gainSuccess nor gainFaild. The chain stops here and the handler
                                // receives no result.
                                builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        PermissionUtils.openAppSettings();
                                    }
                                });

                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Cancelling ends the chain, so later permissions in the
                                        // list are never requested.
                                        handler.gainFaild();

                                    }
                                });
                                builder.create().show();
                        }
                    }).request();
                }
            }else{
                // Reached when the list is empty, whether nothing was missing or every entry has
                // been handled.
                handler.gainSuccess();
            }
    }
}
