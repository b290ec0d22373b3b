/*
 * Runs the ID-card step. It licenses the card-quality detector over the network on a worker
 * thread, as the face step does, and shows the front and back capture controls only on success.
 * The front scan, with request code 100, shows the card image in idCard_1 and gives the portrait
 * bytes to the host. It then saves the image as a PNG under files/Photo and uploads it on a worker
 * thread. The upload's JSON is parsed back on mHandler's thread, which stores name, ID number and
 * gender in the host, sets isSuccess and opens IdCardInformDialog. The back scan, with request
 * code 99, only shows its image in idCard_2 and sets the host's isContrary.
 */
package com.quarevex;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.megvii.idcardlib.IDCardScanActivity;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.qq.youtu.youtuyundemo.R;
import com.qq.youtu.youtuyundemo.RenzhengActivity;
import com.youtu.UploadHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardVerify extends Fragment implements View.OnClickListener {

    /**
     * Request code for the front-side scan; the back-side scan uses the literal 99, and
     * onActivityResult tells the two apart.
     */
    private static final int INTO_IDCARDSCAN_PAGE = 100;
    private Button btnFront;
    private Button btnContrary;
    private RenzhengActivity renzhengActivity;
    private ImageView idCard_1;//存放人像面图片
    private ImageView idCard_2;//存放国徽面图片
    private IdCardInformDialog idCardInformDialog;
    private String name;
    private String idCardNumber;
    private String gender;

    /**
     * Portrait crop returned with the front scan, forwarded to the host in onActivityResult.
     */
    private byte[] portraitImgs;
    private TextView txtShenfenzhengTop;
    private LinearLayout ll_imgIdCard, ll_txtZhengfanmian;

    private LinearLayout btnLinear,barLinear;
    private Button againWarrantyBtn;
    private Button selectBtn;
    private ProgressBar WarrantyBar;
    private TextView WarrantyText;
    private String uuid;
    private Bitmap bitmap1,bitmap2;

    public static IdCardVerify newInstance( Bitmap rectBitmap) {
        Bundle args = new Bundle();
        IdCardVerify fragment = new IdCardVerify();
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
        View view = inflater.inflate(R.layout.fragment_idcard_verify, container, false);
            //显示认证和上传按钮
        RenzhengActivity renzhengActivity = (RenzhengActivity) getActivity();
        // Makes the host's ID-card indicator and commit control visible each time this view is
        // created.
        renzhengActivity.vIdCard.setVisibility(View.VISIBLE);
        renzhengActivity.txtCommit.setVisibility(View.VISIBLE);

        //初始化控件
        txtShenfenzhengTop = (TextView)view.findViewById(R.id.txtShenfenzhengTop);
        ll_imgIdCard = (LinearLayout)view.findViewById(R.id.ll_imgIdCard);
        ll_txtZhengfanmian = (LinearLayout)view.findViewById(R.id.ll_txtZhengfanmian);
        btnFront = (Button)view.findViewById(R.id.btnFront);
        btnContrary = (Button) view.findViewById(R.id.btnContrary);
        idCard_1 = (ImageView)view.findViewById(R.id.idCard_1);
        idCard_2 = (ImageView)view.findViewById(R.id.idCard_2);

        btnFront.setOnClickListener(this);
        btnContrary.setOnClickListener(this);
        btnLinear = (LinearLayout)view.findViewById(R.id.loading_layout_btnLinear);
        barLinear = (LinearLayout)view.findViewById(R.id.loading_layout_barLinear);
        WarrantyText = (TextView) view.findViewById(R.id.loading_layout_WarrantyText);
        WarrantyBar = (ProgressBar) view.findViewById(R.id.loading_layout_WarrantyBar);
        againWarrantyBtn = (Button) view.findViewById(R.id.loading_layout_againWarrantyBtn);
        againWarrantyBtn.setOnClickListener(this);
        // Licensing starts on every view creation, and the capture controls stay hidden until
        // message 1.
        netWorkWarranty();

        return view;
    }

    /**
     * Shows the loading state, then performs the blocking license fetch off the calling thread;
     * the result arrives at mHandler as message 1 or 2.
     */
    private void netWorkWarranty() {
        btnLinear.setVisibility(View.GONE);//不让显示开始拍摄按钮
        barLinear.setVisibility(View.VISIBLE);
        againWarrantyBtn.setVisibility(View.GONE);//授权失败的界面中的再次授权按钮不可见
        WarrantyText.setText("正在联网授权...");//授权提示语
        WarrantyBar.setVisibility(View.VISIBLE);//显示进度条

        //授权是耗时操作所以需要放在子线程中
        new Thread(new Runnable() {

            @Override
            public void run() {
                Manager manager = new Manager(getActivity());
                IDCardQualityLicenseManager idcardLicense = new IDCardQualityLicenseManager(getActivity()); //创建授权管理类
                manager.registerLicenseManager(idcardLicense); //用授权管理类注册manager
                manager.takeLicenseFromNetwork(uuid); //联网授权
                // A cached-license value above zero means licensed; anything else reports failure.
                if (idcardLicense.checkCachedLicense() > 0) { //判断是否获得正式授权
                    mHandler.sendEmptyMessage(1);//true
                } else {
                    mHandler.sendEmptyMessage(2);//false
                }
            }
        }).start();

    }

    /**
     * Delivers on the thread that created the fragment. Message 1 shows the buttons, images and
     * labels and hides the loading bar, and message 2 hides them all and offers retry.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                btnLinear.setVisibility(View.VISIBLE);
                barLinear.setVisibility(View.GONE);
                btnFront.setVisibility(View.VISIBLE);
                btnContrary.setVisibility(View.VISIBLE);
                txtShenfenzhengTop.setVisibility(View.VISIBLE);
                ll_imgIdCard.setVisibility(View.VISIBLE);
                ll_txtZhengfanmian.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {
                againWarrantyBtn.setVisibility(View.VISIBLE);
                WarrantyText.setText("联网授权失败，请点击按钮重新授权");
                WarrantyBar.setVisibility(View.GONE);
                btnLinear.setVisibility(View.GONE);// 两个按钮不可见
                btnFront.setVisibility(View.GONE);
                btnContrary.setVisibility(View.GONE);
                txtShenfenzhengTop.setVisibility(View.GONE);
                ll_imgIdCard.setVisibility(View.GONE);
                ll_txtZhengfanmian.setVisibility(View.GONE);
            }

        }

    };
    /**
     * Never assigned in this class, so it stays false and both scan intents send isvertical=false.
     */
    boolean isVertical;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnFront) {
                    Intent intent =new Intent(getActivity(),IDCardScanActivity.class);
                    // Side 0 requests the portrait side, whose image ends up in idCard_1.
                    intent.putExtra("side", 0);
                    intent.putExtra("isvertical",isVertical);
                    startActivityForResult(intent, INTO_IDCARDSCAN_PAGE);
        } else if (id == R.id.btnContrary) {
                Intent contraryIntent = new Intent(getActivity(),IDCardScanActivity.class);
                // Side 1 requests the emblem side; request code 99 routes its result to the
                // idCard_2 branch.
                contraryIntent.putExtra("side",1);
                contraryIntent.putExtra("isvertical",isVertical);
                startActivityForResult(contraryIntent, 99);
        } else if (id == R.id.loading_layout_againWarrantyBtn) {//点击了授权按钮
                netWorkWarranty();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The back-side branch does not check resultCode; any non-null data is decoded and marks
        // the back as captured.
        if (requestCode == 99) {
            if (data != null) {
                byte[] idcardImgs = data.getByteArrayExtra("idcardImg");
                Bitmap bitmap =
                        BitmapFactory.decodeByteArray(idcardImgs, 0, idcardImgs.length);
                idCard_2.setImageBitmap(bitmap);
                renzhengActivity.isContrary =true;
            }
        }
        if(requestCode == INTO_IDCARDSCAN_PAGE){
            // Returning early here also skips the super call at the end of the method.
            if (data == null) {
                return;
            }
                final byte[] idcardImgs = data.getByteArrayExtra("idcardImg");
                portraitImgs = data.getByteArrayExtra("portraitImg");
                Bitmap bitmap =
                        BitmapFactory.decodeByteArray(idcardImgs, 0, idcardImgs.length);
            idCard_1.setImageBitmap(bitmap);
            renzhengActivity.setPortraitImgs(portraitImgs);
                // Resolved before the thread starts, so the worker never calls getActivity()
                // itself.
                final File photoDir = new File(getActivity().getFilesDir(), "Photo");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long dataTake = System.currentTimeMillis();
                        // The name is the current time in milliseconds, so two saves collide only
                        // if they fall within the same millisecond.
                        String pngName = dataTake +  ".png";
                        File file;
                        File appfile;
                        try {
                            ByteArrayInputStream in = new ByteArrayInputStream(idcardImgs);

                            appfile = photoDir;
                            if (!appfile.exists()) {
                                // mkdir creates just the Photo level; its parent, the app files
                                // directory, already exists.
                                appfile.mkdir();
                            }
                            file = new File(appfile, pngName);
                            FileOutputStream fos = new FileOutputStream(file);
                            // Copies in 1024-byte chunks; for example, a 2500-byte image is read
                            // as 1024, 1024 and 452 bytes, then read returns -1.
                            byte[] b = new byte[1024];
                            int nRead;
                            while ((nRead = in.read(b)) != -1) {
                                fos.write(b, 0, nRead);
                            }
                            fos.flush();
                            fos.close();
                            in.close();
                            UploadHelper uploadHelper = new UploadHelper();
                            // upload blocks, so it runs on this worker thread. jsonString is read
                            // only after it returns, and parsed on the main thread, which updates
                            // the host and shows the dialog.
                            uploadHelper.upload(pngName, file);

                            // Parsing and the dialog are posted to mHandler's thread, because they
                            // touch the host and the fragment manager.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    parserJsonString(uploadHelper.jsonString);
                                }
                            });
                        } catch (NetworkErrorException e) {
                            e.printStackTrace();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void parserJsonString(String jsonString){
        // A null response, for example when no JSON was stored by the upload, is silently ignored.
        if(jsonString != null){
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // All three getString calls come before the host setters, so a missing key throws
                // before the host receives any value.
                this.name = jsonObject.getString("name");
                this.idCardNumber = jsonObject.getString("id_card_number");
                this.gender = jsonObject.getString("gender");
                renzhengActivity.setName(name);
                renzhengActivity.setIdCardNumber(idCardNumber);
                // setGender is called statically on the class, unlike the instance setters above.
                RenzhengActivity.setGender(gender);
                //识别成功标志
                renzhengActivity.isSuccess = true;
                //展示识别后的信息
                idCardInformDialog = IdCardInformDialog.newInstance(name,gender,idCardNumber);
                // Registers this fragment as the dialog's target with request code 5.
                idCardInformDialog.setTargetFragment(this,5);
                idCardInformDialog.show(getFragmentManager(),"IdCardInformDialog");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
