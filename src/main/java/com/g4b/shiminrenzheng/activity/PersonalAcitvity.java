/*
 * Shows the signed-in user's profile page and routes to verification, account management,
 * settings, or logout. Every value comes from Sp, keyed by the unify user id in OpenamStorage, and
 * is read in init() when the page is created. The status of real-name and face verification
 * decides both the labels and where a tap leads. The phone number and ID number are masked for
 * display, and the phone is masked again on each resume. Logout clears tokens and user keys before
 * opening the login screen.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.custom.CustomDialog;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的： 在线认证模块主页面
 */
public class PersonalAcitvity extends BaseActivity implements View.OnClickListener {

    private ImageButton btn_back;
    private LinearLayout ll_zhengshu, ll_shimingrenzheng, ll_zhanghuguanli;
    private Button ll_zhuxiao;
    private ImageView imgSetting;
    private TextView txtZhengshu, txtIdCard, txtPhoneNum, txtShoujihaoma, txtShenfenzheng, edituniUserAcc;
    private ImageView imageView1,imageView2,imageView3,imageView4;

    @Override
    protected void init() {
        btn_back = findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        //认证方式标签控件
        txtZhengshu = findViewById(R.id.txtZhengshu);

        txtIdCard = findViewById(R.id.txtIdCard);

        //点击区域
        ll_zhengshu = findViewById(R.id.ll_zhengshu);
        ll_shimingrenzheng = findViewById(R.id.ll_shimingrenzheng);
        ll_zhuxiao = findViewById(R.id.zhuxiao);

        //标签控件
        txtPhoneNum = findViewById(R.id.txtPhoneNum);
        txtShoujihaoma = findViewById(R.id.txtShoujihaoma);
        txtShenfenzheng = findViewById(R.id.txtShenfenzheng);

        // 编辑标签控件  显示用户名
        edituniUserAcc = findViewById(R.id.edituniUserAcc);

        // 布局   用作点击区域
        ll_zhanghuguanli = findViewById(R.id.ll_zhanghuguanli);

        //图片按钮  跳转设置
        imgSetting = findViewById(R.id.imgSetting);

        imageView1=findViewById(R.id.imageView1);
        imageView2=findViewById(R.id.imageView2);
        imageView3=findViewById(R.id.imageView3);
        imageView4=findViewById(R.id.imageView4);

        ll_zhanghuguanli.setOnClickListener(this);
        ll_zhengshu.setOnClickListener(this);
        ll_shimingrenzheng.setOnClickListener(this);
        ll_zhuxiao.setOnClickListener(this);
        imgSetting.setOnClickListener(this);

        /**
         * 判断信息是否为空 加载验证现实 更改状态
         */
        //姓名状态加载
        String userName = Sp.getString(Common.userName(OpenamStorage.readUnifyUserId()));
        // Only null counts as missing here. A stored empty name is shown as an empty label, not
        // "未实名".
        if (userName != null) {
            txtPhoneNum.setText(userName);
        } else {
            txtPhoneNum.setText("未实名");
        }
        //用户名加载
        String uniUserAcc = Sp.getString(Common.uniUserAcc(OpenamStorage.readUniUserAcc()));
        // Unlike the other lookups, this key is built from readUniUserAcc() rather than the unify
        // user id.
        edituniUserAcc.setText(uniUserAcc);

        //证书状态加载
        Sp.getString(Common.certSn(OpenamStorage.readUnifyUserId()));
        String realManVerified = Sp.getString(Common.realManVerified(OpenamStorage.readUnifyUserId()));
        // Verified means any stored value other than null, "0" or "". So "1" shows 已认证 with the
        // title colour and the filled icon, while "0" leaves the default look with 未认证.
        if (realManVerified != null && !realManVerified.equals("0") && !realManVerified.equals("")) {
            txtZhengshu.setText("已认证");
            txtZhengshu.setTextColor(getResources().getColor(R.color.titleBackgoundColor));
            imageView4.setImageResource(R.mipmap.shiren1);
        } else {
            txtZhengshu.setText("未认证");
        }

        //实名状态加载
        String realNameVerified = Sp.getString(Common.realNameVerified(OpenamStorage.readUnifyUserId()));
        if (realNameVerified != null && !realNameVerified.equals("0") && !realNameVerified.equals("")) {
            txtIdCard.setText("已认证");
            txtIdCard.setTextColor(getResources().getColor(R.color.titleBackgoundColor));
            imageView3.setImageResource(R.mipmap.shiming1);
        } else {
            txtIdCard.setText("未认证");
        }
        //手机号码加载
        String mobile = Sp.getString(Common.mobile(OpenamStorage.readUnifyUserId()));
        // Masking takes characters 3 to 6 and replaces every occurrence of that text with four
        // stars. For example, "13812345678" gives "1234" and shows "138****5678". A value shorter
        // than 7 characters is not handled on this path.
        if (mobile != null) {
            String phoneNum = Sp.getString(Common.mobile(OpenamStorage.readUnifyUserId()));
            String replacephostr = phoneNum.substring(3, 7);
            String unphoneNumstr = phoneNum.replace(replacephostr, "****");
            txtShoujihaoma.setText(unphoneNumstr);
            txtShoujihaoma.setTextColor(getResources().getColor(R.color.titleBackgoundColor));
            imageView1.setImageResource(R.mipmap.shoujihao1);
        }
        //身份证号加载
        String identCertNo = Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId()));
        if (identCertNo != null) {
            // IDs of 15 or more characters have characters 3 to 14, twelve in all, replaced by
            // twelve stars. For example, "110105199001011234" shows "110************234". Shorter
            // values are shown unmasked and without the highlight colour or icon.
            if (identCertNo.length() < 15) {
                txtShenfenzheng.setText(identCertNo);
            } else {
                String replaceidestr = identCertNo.substring(3, 15);
                String unidenCerstr = identCertNo.replace(replaceidestr, "************");
                txtShenfenzheng.setText(unidenCerstr);
                txtShenfenzheng.setTextColor(getResources().getColor(R.color.titleBackgoundColor));
                imageView2.setImageResource(R.mipmap.shenfenzheng1);
            }
        } else {
            txtShenfenzheng.setText("未实名");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gerenzhongxin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout before init() so that its findViewById lookups find the views.
        setContentView(getLayoutId());
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads and re-masks the phone on every resume, so a number stored while this page was
        // in the background is shown on return. The other labels keep the values set in init().
        if (Sp.getString(Common.mobile(OpenamStorage.readUnifyUserId())) != null) {
            String phoneNum = Sp.getString(Common.mobile(OpenamStorage.readUnifyUserId()));
            String replacephostr = phoneNum.substring(3, 7);
            String unphoneNumstr = phoneNum.replace(replacephostr, "****");
            txtShoujihaoma.setText(unphoneNumstr);
        }


        // UM统计
        MobclickAgent.onPageStart("PersonalActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * 绑定点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_shimingrenzheng: //实名认证
                String realNameVerified = Sp.getString(Common.realNameVerified(OpenamStorage.readUnifyUserId()));
                // "1" only relabels as verified and leaves. Null, "0" or "" opens ID-card OCR with
                // the realNameSign extra. Any other value falls through both checks and does
                // nothing.
                if ("1".equals(realNameVerified)) {
                    txtIdCard.setText("已认证");
                    return;
                }
                if (realNameVerified == null || realNameVerified.equals("0") || realNameVerified.equals("")) {
                    txtIdCard.setText("未认证");
                    intent = new Intent(mContext, IdCardOcrActivity.class);
                    intent.putExtra("realNameSign", "realNameSign");
                    startActivity(intent);
                }

                break;
            case R.id.ll_zhengshu: // 活体认证
                String realManVerified = Sp.getString(Common.realManVerified(OpenamStorage.readUnifyUserId()));
                // An already face-verified user (same non-null, non-"0", non-empty rule as init)
                // gets no action on tap.
                if (realManVerified != null && !realManVerified.equals("0") && !realManVerified.equals("")) {
                    return;
                }
                String realNameVerified1 = Sp.getString(Common.realNameVerified(OpenamStorage.readUnifyUserId()));
                // null (never verified) or an exact "0" prompts for real-name verification first.
                // Any other value, including "", goes straight to the face check.
                if (realNameVerified1 == null || realNameVerified1.equals("0")) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setMessage("您还没有进行实名认证，去认证吗？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(mContext, IdCardOcrActivity.class);
                            intent.putExtra("realNameSign", "realNameSign");
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    // Real-name check passed: opens the face check with cert1 set to "register".
                    Intent intent1 = new Intent(this, faceActivity.class);//跳转活体认证
                    intent1.putExtra("cert1", "register");
                    startActivity(intent1);

                }
                break;
            case R.id.ll_zhanghuguanli://账户管理
                intent = new Intent(mContext, AccountManager.class);
                startActivity(intent);
                break;
            case R.id.zhuxiao://注销登录
                //先将这些字段清空，再跳转到登录页
                OpenamStorage.saveAccessToken("");
                OpenamStorage.saveRefreshToken("");
                Sp.putString(Common.access_token, "");
                Sp.putString(Common.refresh_token, "");
                // These two keys are built from readUnifyUserId(), so they must be cleared before
                // the id itself is reset on the next lines. Otherwise they would be keyed by the
                // empty id and the old entries would remain.
                Sp.putString(Common.baseunifyUserId(OpenamStorage.readUnifyUserId()), "");
                Sp.putString(Common.mobile(OpenamStorage.readUnifyUserId()), "");
                OpenamStorage.saveUnifyUserId("");
                intent = new Intent(this, LoginActivity.class);
                // Tells LoginActivity the login came from this page; finish() then removes this
                // page from the back stack.
                intent.putExtra("loginSign", "personalLogin");
                startActivity(intent);
                finish();
                break;
            case R.id.imgSetting://设置 导航
                Intent intent2 = new Intent(mContext, SettingActivity.class);
                startActivity(intent2);
                break;
        }
    }


    // -------------------> UM统计
    @Override
    public void onPause() {
        super.onPause();
        // Ends the page started in onResume under the same name, so the page duration pairs up.
        MobclickAgent.onPageEnd("PersonalActivity");
        MobclickAgent.onPause(this);
    }

}
