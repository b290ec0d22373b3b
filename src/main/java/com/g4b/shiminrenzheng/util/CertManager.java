/*
 * Clears the stored data of the certificate at Common.index. It removes that certificate's entry
 * from certList.txt, resets its change-pin flag to "0", sets its p12 date and serial values to
 * null and deletes its keystore file through CaCSRUtil. The entry to remove is rebuilt from the
 * stored user name and id.
 */
package com.g4b.shiminrenzheng.util;

import android.content.Context;
import android.util.Log;

import com.g4b.shiminrenzheng.common.Common;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class CertManager {
    private final static String TAG = CertManager.class.getSimpleName();
    CaCSRUtil ca = new CaCSRUtil();

    public void deleteThisLocalData(Context context) {
        // 重置修改密码标记
        Sp.putString(Common.isChangePin(Common.index), "0");
        // 执行清除
        String certListEntry = null;
        String maskedUserId = null;
        FileService fileService = new FileService(context.getApplicationContext());
        // 判断证书用户id长度
        if (Sp.getString(Common.userid(Common.index)).length() > 6) {
            // 超过6位，中间部分需要脱敏
            String maskedPart = Sp.getString(Common.userid(Common.index)).substring(3, Sp.getString(Common.userid(Common.index)).length() - 3);
            // 中间部分替换为星号
            maskedUserId = Sp.getString(Common.userid(Common.index)).replace(maskedPart, "************");
            // 创建与证书列表文件相对应的内容
            certListEntry = ".." + Sp.getString(Common.userName(Common.index)) + " " + maskedUserId + "|" + Sp.getString(Common.userid(Common.index)) + ";,";
        } else {
            // 不足6位，不脱敏
            certListEntry = ".." + Sp.getString(Common.userName(Common.index)) + " " + Sp.getString(Common.userid(Common.index)) + "|" + Sp.getString(Common.userid(Common.index)) + ";,";
        }
        try {
            String certList = fileService.read("certList.txt");
            // replace drops every exact match, so the rebuilt text must equal the file content
            // character for character; read or write errors are only printed.
            certList = certList.replace(certListEntry, "");
            fileService.overwrite("certList.txt", certList);

        } catch (Exception e) {
            e.printStackTrace();
        }
        //清除Sp里面与当前用户绑定的数据
        Sp.putString(Common.p12_Date(Common.index), null);
        Sp.putString(Common.certSn(Common.index), null);

        Boolean ifhave = null;
        try {
            try {
                // The result is only logged; the keystore file is deleted below whether or not it
                // was found.
                ifhave = ca.ifHaveStore(context);

            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "拿到本地的文件" + ifhave);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Boolean deleted = ca.deleteFileKeyStore(context);
        Log.i(TAG, "删除本地的Keystore文件 " + deleted);
        Log.i(TAG, "当删除好了令牌证书就删除签名证书！！！！！1");
    }
}
