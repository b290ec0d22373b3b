/*
 * Runs the face liveness step of the RenzhengActivity flow. Each time the view is built, a worker
 * thread fetches a liveness license over the network and reports back to mHandler with message 1
 * (success) or 2 (failure). Message 1 reveals the start button, and message 2 leaves the loading
 * layout up with a retry button. Tapping start launches LivenessActivity for a result. On
 * RESULT_OK the fragment reads that activity's static bitmap, delta and best-image fields. It then
 * either replaces itself with IdCardVerify or opens ResultActivity, and hands the capture data to
 * the host activity.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.util.ConUtil;
import com.qq.youtu.youtuyundemo.R;
import com.qq.youtu.youtuyundemo.RenzhengActivity;
import com.qq.youtu.youtuyundemo.ResultActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceVerifyFragment extends Fragment implements View.OnClickListener {

    /**
     * Request code that onActivityResult checks to pick out the LivenessActivity result.
     */
    private static final int PAGE_INTO_LIVENESS = 100;

    private Bitmap rectBitmap;//人脸核身最佳截图转为的bitmap
    private byte[] imageBestData;//人脸核身最佳截图byte[]
    private String delta;//唯一校验码
    /**
     * Host activity cast in onCreate; it receives the face bitmap, delta and best-image bytes.
     */
    private RenzhengActivity renzhengActivity;

    private Button btnFaceVerify;
    /**
     * Device UUID from ConUtil, passed to takeLicenseFromNetwork by the worker thread.
     */
    private String uuid;
    private Button againWarrantyBtn,btn;
    private LinearLayout barLinear;
    private ProgressBar WarrantyBar;
    private TextView WarrantyText;
    //activity创建初始化数据
    public static FaceVerifyFragment newInstance() {
        // Arguments bundle stays empty; all state comes from later callbacks.
        Bundle args = new Bundle();
        FaceVerifyFragment fragment = new FaceVerifyFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the hosting activity is not a RenzhengActivity.
        renzhengActivity = (RenzhengActivity)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        View view = inflater.inflate(R.layout.fragment_face_verify, container, false);
        //初始化控件
        btnFaceVerify = (Button)view.findViewById(R.id.btnFaceVerify);
        //btnFaceVerify来点击事件
        btnFaceVerify.setOnClickListener(this);
        // Must be assigned before netWorkWarranty() at the end of this method, because the worker
        // thread reads uuid.
        uuid = ConUtil.getUUIDString(getContext());
        barLinear = (LinearLayout)view.findViewById(R.id.loading_layout_barLinear);
        WarrantyText = (TextView) view.findViewById(R.id.loading_layout_WarrantyText);
        WarrantyBar = (ProgressBar) view.findViewById(R.id.loading_layout_WarrantyBar);
        againWarrantyBtn = (Button) view.findViewById(R.id.loading_layout_againWarrantyBtn);
        againWarrantyBtn.setOnClickListener(this);
        // Resolves the same view id as btnFaceVerify, so both fields point at one button and the
        // listener is simply set again; netWorkWarranty and mHandler toggle it through btn.
        btn = (Button) view.findViewById(R.id.btnFaceVerify);
        btn.setOnClickListener(this);
        // Licensing restarts every time the view is recreated, and the start button stays hidden
        // until message 1 arrives.
        netWorkWarranty();

        return view;
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id, because one listener serves both the start button and the retry
        // button.
        int id = v.getId();
        if (id == R.id.btnFaceVerify) {
            //btnFaceVerify来点击事件
            startActivityForResult(new Intent(getActivity(), LivenessActivity.class), PAGE_INTO_LIVENESS);
        } else if (id == R.id.loading_layout_againWarrantyBtn) {//点击了授权按钮
            // Retry resets the UI to the loading state and starts a fresh worker thread.
            netWorkWarranty();
        }
    }
    /**
     * Puts the UI into the loading state on the calling thread, then runs the blocking license
     * fetch on a new thread; the outcome comes back only through mHandler message codes 1 and 2.
     */
    private void netWorkWarranty() {
        btn.setVisibility(View.GONE);//不让显示开始拍摄按钮
        barLinear.setVisibility(View.VISIBLE);
        againWarrantyBtn.setVisibility(View.GONE);//人脸核身授权失败的界面中的再次授权按钮不可见
        WarrantyText.setText("正在联网授权中...");//人脸核身界面中的授权提示语
        WarrantyBar.setVisibility(View.VISIBLE);//显示进度条
        //授权是耗时操作所以需要放在子线程中
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(getContext());
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(getContext()); //创建授权管理类
                manager.registerLicenseManager(licenseManager); //用授权管理类注册manager
                manager.takeLicenseFromNetwork(uuid); //联网授权
                // A cached-license value above zero counts as licensed; zero or a negative value
                // sends message 2.
                if (licenseManager.checkCachedLicense() > 0) { //判断是否获得正式授权
                    mHandler.sendEmptyMessage(1);//true
                } else {
                    mHandler.sendEmptyMessage(2);//false
                }
            }
        }).start();

    }
    /**
     * Created with the fragment, so it delivers messages on the thread that constructed it, which
     * is where view changes can be made; any what value other than 1 or 2 is ignored.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    btn.setVisibility(View.VISIBLE);
                    barLinear.setVisibility(View.GONE);
                    break;

                case 2:
                    // On failure the loading layout stays visible and only its progress bar is
                    // swapped for the retry button and error text.
                    againWarrantyBtn.setVisibility(View.VISIBLE);
                    WarrantyText.setText("联网授权失败！请检查网络或找服务商");
                    WarrantyBar.setVisibility(View.GONE);
                    break;
            }


        }

    };

    //调用摄像头后的结果返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, and non-OK results, go straight to super.
        if (requestCode == PAGE_INTO_LIVENESS) {
            if (resultCode == Activity.RESULT_OK) {
                // The liveness outcome arrives as a JSON string in the "result" extra.
                String result = data.getStringExtra("result");
                Log.d("FaceVerifyFragment", "chenggong");
                // The crop image is read from a static field on LivenessActivity, not from the
                // intent; if it is null the JSON is not parsed at all.
                rectBitmap = LivenessActivity.bitmap;
                if (rectBitmap != null) {
                    try {
                        //解析result
                        JSONObject jo = new JSONObject(result);
                        // getInt throws JSONException when "resultcode" is missing or not numeric,
                        // which leads to the retake toast below.
                        int livenessResultCode = jo.getInt("resultcode");
                        // Success is decided by comparing the parsed code with the integer value
                        // of R.string.verify_success.
                        if (livenessResultCode == R.string.verify_success) {
                            //人脸核身成功进入身份证页面
                            addFragment(IdCardVerify.newInstance(rectBitmap), "IdCardVerify");
                            //将人脸核身成功的rectBitmap图像传回RenzhengActivity
                            renzhengActivity.setRectBitmap(rectBitmap);
                        } else {
                            // Any other code passes the raw result string on to ResultActivity for
                            // display.
                            ResultActivity.startActivity(getActivity(), data.getStringExtra("result"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(),"请重新拍摄",Toast.LENGTH_SHORT).show();
                    }

                }
                // Delta and best-image bytes go to the host on every OK result, whether or not the
                // bitmap was present or the JSON parsed.
                delta = LivenessActivity.delta;
                imageBestData = LivenessActivity.imageBestData;
                //将人脸核身的字段传回RenzhengActivity
                renzhengActivity.setDelta(delta);
                renzhengActivity.setImageBestData(imageBestData);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Fragment的替换
    public void addFragment(Fragment fragment, String tag) {
        // replace() removes whatever occupies fragmentLayout, including this fragment. Nothing is
        // added to the back stack, so Back does not return here. commit() applies the change
        // asynchronously.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragmentLayout, fragment, tag);
        ft.commit();
    }

}
