/*
 * Shows the signed-in user's profile summary from values kept in OpenamStorage: real name,
 * real-person and real-name status, and a masked mobile and ID number. Verified items are
 * recoloured and get their highlighted icons. onCreate sets the layout and runs init itself.
 * Clicks close the screen, log out through G4BUnifyCore and close, or open AccountManager.
 */
package com.g4b.unifysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.openam.OpenamStorage;

public class PersonalAcitvity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_zhanghuguanli,ll_zhengshu,ll_shimingrenzheng;
    private TextView txtShoujihaoma;
    private ImageButton btn_back;
    private Button btnZhuxiao;
    private ImageView imageView4,imageView3,imageView2,imageView1;

    @Override
    protected void init() {
        btn_back=(ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        txtZhengshu=(TextView)findViewById(R.id.txtZhengshu);
        txtIdCard=(TextView)findViewById(R.id.txtIdCard);
        ll_zhengshu=(LinearLayout) findViewById(R.id.ll_zhengshu);
        ll_shimingrenzheng=(LinearLayout) findViewById(R.id.ll_shimingrenzheng);
        btnZhuxiao=(Button)findViewById(R.id.zhuxiao);
        txtPhoneNum=(TextView)findViewById(R.id.txtPhoneNum);
        txtShoujihaoma=(TextView)findViewById(R.id.txtShoujihaoma);
        txtShenfenzheng=(TextView)findViewById(R.id.txtShenfenzheng);
        ll_zhanghuguanli=(LinearLayout)findViewById(R.id.ll_zhanghuguanli);
        imageView1=(ImageView)findViewById(R.id.imageView1);
        imageView2=(ImageView)findViewById(R.id.imageView2);
        imageView3=(ImageView)findViewById(R.id.imageView3);
        imageView4=(ImageView)findViewById(R.id.imageView4);
        ll_zhanghuguanli.setOnClickListener(this);
        ll_zhengshu.setOnClickListener(this);
        ll_shimingrenzheng.setOnClickListener(this);
        btnZhuxiao.setOnClickListener(this);
        String userName=OpenamStorage.readUserRealName();

        // The label named for a phone number shows the stored real name, or "未实名" when none is
        // stored.
        if(!TextUtils.isEmpty(userName)){
            txtPhoneNum.setText(userName);
        }else {
            txtPhoneNum.setText("未实名");
        }
        String realManVerified = OpenamStorage.readRealManVerified();
        Log.d("PersonalAcitvity",realManVerified);
        // Only the exact string "0" counts as unverified; any other stored value shows as verified
        // with the highlight colour and icon.
        if(realManVerified.equals("0")){
            txtZhengshu.setText("未认证");
        }else{
            txtZhengshu.setText("已认证");
            txtZhengshu.setTextColor(getResources().getColor(R.color.titleBackgoundColor));
            imageView4.setImageResource(R.mipmap.shiren1);
        }
        if(OpenamStorage.readRealNameVerified().equals("0")){
            txtIdCard.setText("未认证");
        }else{
            txtIdCard.setText("已认证");
            txtIdCard.setTextColor(getResources().getColor(R.color.titleBackgoundColor));
            imageView3.setImageResource(R.mipmap.shiming1);
        }
        String mobile = OpenamStorage.readMobile();
        if(!TextUtils.isEmpty(mobile)){
            // Hides characters 3 to 6: "13812345678" takes the middle "1234" and shows
            // "138****5678".
            String mobileMiddle = mobile.substring(3, 7);
            String maskedMobile = mobile.replace(mobileMiddle, "****");
            txtShoujihaoma.setText(maskedMobile);
            txtShoujihaoma.setTextColor(getResources().getColor(R.color.titleBackgoundColor));
            imageView1.setImageResource(R.mipmap.shoujihao1);
        }else{
            txtShoujihaoma.setText("未绑定");
            imageView1.setImageResource(R.mipmap.shoujihao);
        }
        String identCertNo=OpenamStorage.readIdnetCertNo();
        if(!TextUtils.isEmpty(identCertNo)){
            // IDs shorter than 15 characters are shown unmasked and keep the default colour and
            // icon. Longer ones hide characters 3 to 14, so an 18-character number shows only its
            // first three and last three.
            if(identCertNo.length()<15){
                txtShenfenzheng.setText(identCertNo);
            }else {
                String identCertNoMiddle = identCertNo.substring(3, 15);
                String maskedIdentCertNo = identCertNo.replace(identCertNoMiddle, "************");
                txtShenfenzheng.setText(maskedIdentCertNo);
                txtShenfenzheng.setTextColor(getResources().getColor(R.color.titleBackgoundColor));
                imageView2.setImageResource(R.mipmap.shenfenzheng1);}
        }else{
            txtShenfenzheng.setText("未实名");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gerenzhongxin;
    }

    /**
     * Sets the layout and then calls init directly, so the views exist before init looks them up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init();
    }
    @Override
    public void onClick(View v) {
    int i = v.getId();
    if (i == R.id.btn_back) {
            finish();
    } else if (i == R.id.zhuxiao) {
            // Logout runs before the activity finishes.
            G4BUnifyCore.Logout();
            finish();
    } else if (i == R.id.ll_zhanghuguanli) {

                Intent intent = new Intent(this, AccountManager.class);
                startActivity(intent);
    }

    }
    /**
     * Labels filled in init for the certificate status, the ID status, the real name and the
     * masked ID number.
     */
    private TextView txtZhengshu,txtIdCard,txtPhoneNum,txtShenfenzheng;

}
