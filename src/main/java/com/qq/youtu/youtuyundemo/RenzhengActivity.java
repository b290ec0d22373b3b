/*
 * Hosts a two-step identity check and hands its outcome out through static fields rather than an
 * Intent result. onCreate clears verifiedResult and puts the first fragment in place. The setters
 * and the public flags store the captured images and recognized details. The commit button turns
 * the two flags into the final verdict before closing. Because name, idCardNumber, gender and
 * verifiedResult are static, they outlive the activity, and the next run overwrites them.
 */
package com.qq.youtu.youtuyundemo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quarevex.FaceVerifyFragment;

/**
 * 实名认证: 第一步 FaceVerifyFragment (活体), 第二步 IdCardVerify (身份证) 放在 fragmentLayout 中.
 * 提交后结果与识别出的身份信息留在静态字段里, 由调用方 (MainActivity, requestCode 88) 读取.
 */
public class RenzhengActivity extends FragmentActivity {

    public static String verifiedResult;
    public static String idCardNumber;
    public static String gender;
    public static String name;
    public static String userinfo;
    public static String info;

    public View vIdCard;
    public View txtCommit;
    public boolean isContrary = false;
    public boolean isSuccess = false;

    private Bitmap rectBitmap;
    private String delta;
    private byte[] imageBestData;
    private byte[] portraitImgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renzheng);
        vIdCard = findViewById(R.id.vIdCard);
        txtCommit = findViewById(R.id.txtCommit);
        txtCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 身份证两面都已拍摄且识别成功才算认证成功
                verifiedResult = isSuccess && isContrary ? "实名认证成功" : "实名认证失败";
                finish();
            }
        });
        // Cleared on every creation so that a caller never reads the verdict of an earlier run. It
        // stays null if the user leaves without pressing commit.
        verifiedResult = null;
        // On recreation the FragmentManager restores the fragment by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentLayout, FaceVerifyFragment.newInstance(), "FaceVerifyFragment")
                    .commit();
        }
    }

    public void setRectBitmap(Bitmap rectBitmap) {
        this.rectBitmap = rectBitmap;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public void setImageBestData(byte[] imageBestData) {
        this.imageBestData = imageBestData;
    }

    public void setPortraitImgs(byte[] portraitImgs) {
        this.portraitImgs = portraitImgs;
    }

    public void setName(String name) {
        RenzhengActivity.name = name;
    }

    public void setIdCardNumber(String idCardNumber) {
        RenzhengActivity.idCardNumber = idCardNumber;
    }

    public static void setGender(String gender) {
        RenzhengActivity.gender = gender;
    }
}
