/*
 * Displays one file page whose action button depends on the "signfile" intent extra: the value
 * "unsign" shows only the sign button, and any other value shows only the download button. init
 * binds the views, sets the listeners, picks the button and adds a zoomable PhotoView holding the
 * fixed face image to ll_image. Both action buttons only show a Toast, and the back button
 * finishes the activity.
 */
package com.g4b.shiminrenzheng.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import uk.co.senab.photoview.PhotoView;

public class SignFileActivity extends BaseActivity implements View.OnClickListener{

    private TextView mtvTitle;
    private ImageView mivBack;
    private ImageView mivPhoto;
    private Button mbtnSignFile;
    private Button mbtnDownLoadFile;
    /**
     * This is the intent extra key read in init. UNSIGN is the only value init compares against,
     * so any other value, SIGN included, selects download mode.
     */
    public static String SIGN_ACTIVITY = "signfile";
    public static String UNSIGN = "unsign";
    public static String SIGN = "sign";

    private ScrollView scrollView;
    private LinearLayout ll_image;

    @Override
    protected void init() {
        mbtnSignFile = (Button) findViewById(R.id.btn_sign_file);
        mbtnDownLoadFile = (Button) findViewById(R.id.btn_download_file);
        mtvTitle = (TextView) findViewById(R.id.tv_title);
        mivBack = (ImageView) findViewById(R.id.btn_back);
        mivBack.setOnClickListener(this);
        mbtnSignFile.setOnClickListener(this);
        mbtnDownLoadFile.setOnClickListener(this);
        String isign = getIntent().getStringExtra(SIGN_ACTIVITY);
        // equals is called on the extra itself, so the starting intent must carry a non-null value
        // under SIGN_ACTIVITY.
        if(isign.equals(UNSIGN)){
            mbtnDownLoadFile.setVisibility(View.GONE);
            mbtnSignFile.setVisibility(View.VISIBLE);
        }else{
            mbtnDownLoadFile.setVisibility(View.VISIBLE);
            mbtnSignFile.setVisibility(View.GONE);
        }

        ll_image = (LinearLayout) findViewById(R.id.ll_image);
        // The PhotoView is created in code and appended to ll_image rather than declared in the
        // layout; it lets the user pinch-zoom the image.
        PhotoView imageView = new PhotoView(mContext);
        imageView.setImageResource(R.mipmap.face);
        ll_image.addView(imageView);
    }

    @Override
    protected int getLayoutId() {
        return  R.layout.activity_file_down_or_sign;
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.btn_back:
               finish();
               break;
           case R.id.btn_sign_file:
               Toast.makeText(SignFileActivity.this,"点击签署",Toast.LENGTH_LONG).show();
               break;
           case R.id.btn_download_file:
               Toast.makeText(SignFileActivity.this,"点击下载",Toast.LENGTH_LONG).show();
               break;
           default:
               break;
       }
    }

    /**
     * The page name must stay the same in onPageStart and onPageEnd so the analytics library can
     * pair the two calls.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SignFileActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SignFileActivity");
        MobclickAgent.onPause(this);
    }
}
