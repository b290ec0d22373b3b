/*
 * Shows the locally stored certificate record for the slot selected by Common.index, and controls
 * deletion, renewal and PIN change for it. init reads the record from Sp, fills the labels, dims
 * or brightens the buttons, and uses getCompareDate to decide from the end date whether renewal is
 * allowed. Deletion first runs through faceActivity via onActivityResult, then a confirmation
 * dialog, then the remote CauAPI delete call. After that, deleteThisLocalData erases the stored
 * record, the list entry and the keystore file. Results return to the UI as mHandler messages with
 * codes 2 and 3, which clear the screen through updateui.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.DeleteCertRespHandle;
import com.g4b.shiminrenzheng.cau.model.DeleteCertRequestParam;
import com.g4b.shiminrenzheng.cau.model.DeleteCertResp;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.custom.CustomDialog;
import com.g4b.shiminrenzheng.dialog.NewPinDialog2;
import com.g4b.shiminrenzheng.util.CaCSRUtil;
import com.g4b.shiminrenzheng.util.FileService;
import com.g4b.shiminrenzheng.util.Sp;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Calendar;

/**
 * Buttons show whether they apply by background alpha: 100 dims a button and 255 shows it at full
 * strength. Only the renewal button is also disabled outright, in getCompareDate.
 */
public class PersonCertActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_appli, btn_delete, btn_cer_changer, btn_change_pin;
    private ImageView btn_cer_back;
    private TextView tv_id, tv_name, tv_numberhash, tv_userid, tv_begintime, tv_stoptime, tv_numberType;
    private TextView tv_xuliehao,tv_chiyouzhi,tv_sfzhash,tv_sfznum,tv_kaishi,tv_end,tv_zjType;
    /**
     * Shared helper that deleteThisLocalData uses to check for and delete the local keystore file.
     */
    CaCSRUtil ca = new CaCSRUtil();
    private LinearLayout ll_cer_changer;
    boolean isApplyCert = true;
    private NewPinDialog2 pinDialog;
    /**
     * delete holds the "delete" intent extra, or "0" when the extra is absent or empty.
     */
    private String mPinstr, signText, delete;
    private FileService service;
    private String QRcodeCertLogin;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myself_cer;
    }

    /**
     * Every stored value is read through a key built from Common.index, so the screen always shows
     * the currently selected certificate slot. A null p12_Date entry means there is no
     * certificate, and the display block is skipped entirely.
     */
    @Override
    protected void init() {
        btn_change_pin = (Button) findViewById(R.id.btn_change_pin);
        btn_appli = (Button) findViewById(R.id.btn_appli);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_cer_changer = (Button) findViewById(R.id.btn_cer_changer);
        btn_cer_back = (ImageView) findViewById(R.id.btn_back);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_numberhash = (TextView) findViewById(R.id.tv_numberhash);
        tv_userid = (TextView) findViewById(R.id.tv_userid);
        tv_begintime = (TextView) findViewById(R.id.tv_start_time);
        tv_stoptime = (TextView) findViewById(R.id.tv_stop_time);
        tv_numberType = (TextView) findViewById(R.id.tv_numberType);
        ll_cer_changer = (LinearLayout) findViewById(R.id.ll_cer_changer);


        //隐藏用到的
        tv_xuliehao = (TextView)findViewById(R.id.xuliehao);
        tv_chiyouzhi = (TextView)findViewById(R.id.chiyouzhi);
        tv_sfzhash = (TextView)findViewById(R.id.shenfenzhengHash);
        tv_sfznum = (TextView)findViewById(R.id.shenfenzheng);
        tv_kaishi = (TextView)findViewById(R.id.youxiaoqi);
        tv_end = (TextView)findViewById(R.id.zhongzhiqi);
        tv_zjType = (TextView)findViewById(R.id.shenfenzehngtype);

        // Renewal starts dimmed, and only getCompareDate can brighten it, once a valid end date is
        // stored.
        btn_cer_changer.getBackground().setAlpha(100);
        if (Sp.getString(Common.p12_Date(Common.index)) == null) {
            Log.i(TAG, "证书不存在");
        } else {
            String certSn = Sp.getString(Common.signcertSn(Common.index));

            Sp.getString(Common.userName(Common.index));
            Sp.getString(Common.identCertType(Common.index));
            String identCertNo = Sp.getString(Common.userid(Common.index));
            String certValidStart = Sp.getString(Common.certValidStart(Common.index));
            String certValidEnd = Sp.getString(Common.certValidEnd(Common.index));

            // The serial number label is filled, and the static caption views are revealed, only
            // when a signing-certificate serial exists. The handler hides those captions again
            // after a deletion.
            if (certSn != null) {
                tv_id.setText(certSn);
                tv_xuliehao.setVisibility(View.VISIBLE);
                tv_chiyouzhi.setVisibility(View.VISIBLE);
                tv_sfzhash.setVisibility(View.VISIBLE);
                tv_sfznum.setVisibility(View.VISIBLE);
                tv_kaishi.setVisibility(View.VISIBLE);
                tv_end.setVisibility(View.VISIBLE);
                tv_zjType.setVisibility(View.VISIBLE);

            }

            // A stored user id counts as proof of an issued certificate. Apply is dimmed while
            // delete and change-PIN are brightened, and the identity fields are filled from the
            // same slot.
            if (identCertNo != null) {
                btn_appli.getBackground().setAlpha(100);
                btn_delete.getBackground().setAlpha(255);
                btn_change_pin.getBackground().setAlpha(255);
                tv_numberhash.setText(Sp.getString(Common.identCertNoHash(Common.index)));
                tv_numberType.setText(Sp.getString(Common.identCertType(Common.index)));
                tv_userid.setText(Sp.getString(Common.userid(Common.index)));
                tv_name.setText(Sp.getString(Common.userName(Common.index)));
                Log.i(TAG, "证件号hash：" + Sp.getString(Common.identCertNoHash(Common.index)));
                Log.i(TAG, "证件类型: " + Sp.getString(Common.identCertType(Common.index)));
            }
            if (certValidStart != null) {
                tv_begintime.setText(certValidStart);
            }
            // The length guard keeps a blank or very short end date away from getCompareDate,
            // which cuts the date at fixed character positions.
            if (certValidEnd != null && certValidEnd.length() > 3) {
                tv_stoptime.setText(certValidEnd);
                getCompareDate(certValidEnd);
                Log.d("PersonCertActivity", "结束时间:" + certValidEnd);
            }
        }

        btn_appli.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_cer_changer.setOnClickListener(this);
        btn_cer_back.setOnClickListener(this);
        btn_change_pin.setOnClickListener(this);


        // This repeats the p12_Date check after the listeners are attached. With no certificate,
        // every action except apply is dimmed, and the click handler then answers those buttons
        // with a toast.
        if (Sp.getString(Common.p12_Date(Common.index)) == null) {
            btn_delete.getBackground().setAlpha(100);
            btn_cer_changer.getBackground().setAlpha(100);
            btn_change_pin.getBackground().setAlpha(100);
            btn_appli.getBackground().setAlpha(255);
        }
        // A caller can pass the extra "delete" with the value "delete" to open the
        // delete-and-reapply confirmation as soon as the screen opens. Any other non-empty value
        // is only stored.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("delete") == null || "".equals(getIntent().getExtras().get("delete"))) {
                delete = "0";
            } else {
                delete = (String) getIntent().getExtras().get("delete");
                if (delete.equals("delete")) {
                    deletCertAndReapply();
                }
            }
        }
    }

    /**
     * Only forwards to the superclass. The screen's setup runs through the getLayoutId and init
     * hooks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Expects the end date with the year at characters 0-3, the month at 5-6 and the day at 8-9,
     * for example "2025-02-14". The separator characters are never read. Calendar.MONTH counts
     * from zero, so one is added to get the month number that is compared.
     */
    private void getCompareDate(String endTime) {
        String endYear = endTime.substring(0, 4);
        String endMonth = endTime.substring(5, 7);
        String endDate = endTime.substring(8, 10);
        Log.d("PersonCertActivity", endYear);
        Log.d("PersonCertActivity", endMonth);
        Log.d("PersonCertActivity", endDate);

        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDate = calendar.get(Calendar.DATE);
        Log.d("PersonCertActivity", "year:" + nowYear);
        Log.d("PersonCertActivity", "month:" + nowMonth);
        Log.d("PersonCertActivity", "date:" + nowDate);

        // First pass sets only the background alpha. For a later end year it brightens when the
        // end month minus the current month is between -11 and -9. Example: end 2026-01-03 and
        // today 2025-11-05 give 1 - 11 = -10, so the button is brightened.
        if (Integer.parseInt(endYear) - nowYear > 0) {   //如果结束时间的年晚于今年
            if (Integer.parseInt(endMonth) - nowMonth <= -9 && Integer.parseInt(endMonth) - nowMonth >= -11) {   //当结束月份和当前月份之差在-11到-9之间时
                btn_cer_changer.getBackground().setAlpha(255);
            }

        } else if (Integer.parseInt(endYear) - nowYear == 0) {
            // For the same year, the button is brightened when the end month is zero to three
            // months ahead and the end day has not yet been passed in day-of-month terms.
            if (Integer.parseInt(endMonth) - nowMonth <= 3 && Integer.parseInt(endMonth) - nowMonth >= 0 && Integer.parseInt(endDate) - nowDate >= 0) {
                btn_cer_changer.getBackground().setAlpha(255);
            }
        }

        // Same year: more than three months left disables the button. Exactly three months enables
        // it only once today's day reaches the end day. Fewer than three months enables it.
        if (Integer.parseInt(endYear) - nowYear == 0) {   //当结束时间和当前在同一年时
            if (Integer.parseInt(endMonth) - nowMonth > 3) {
                ll_cer_changer.setVisibility(View.VISIBLE);
                btn_cer_changer.setFocusable(false);
                btn_cer_changer.setEnabled(false);
            } else if (Integer.parseInt(endMonth) - nowMonth == 3) {
                if (Integer.parseInt(endDate) - nowDate > 0) {
                    ll_cer_changer.setVisibility(View.VISIBLE);
                    btn_cer_changer.setFocusable(false);
                    btn_cer_changer.setEnabled(false);
                } else {
                    ll_cer_changer.setVisibility(View.VISIBLE);
                    btn_cer_changer.setFocusable(true);
                    btn_cer_changer.setEnabled(true);
                }

            } else if (Integer.parseInt(endMonth) - nowMonth < 3) {
                ll_cer_changer.setVisibility(View.VISIBLE);
                btn_cer_changer.setFocusable(true);
                btn_cer_changer.setEnabled(true);
            }

        } else if (Integer.parseInt(endYear) - nowYear > 0) {   //当结束时间晚于当前年份
            if ((nowMonth - Integer.parseInt(endMonth)) < 9) {
                ll_cer_changer.setVisibility(View.VISIBLE);
                btn_cer_changer.setFocusable(false);
                btn_cer_changer.setEnabled(false);
            } else if ((nowMonth - Integer.parseInt(endMonth)) >= 9) {
                if (Integer.parseInt(endDate) - nowDate > 0) {
                    ll_cer_changer.setVisibility(View.VISIBLE);
                    btn_cer_changer.setFocusable(false);
                    btn_cer_changer.setEnabled(false);
                } else {
                    ll_cer_changer.setVisibility(View.VISIBLE);
                    btn_cer_changer.setFocusable(true);
                    btn_cer_changer.setEnabled(true);
                }
            }
        } else {
            ll_cer_changer.setVisibility(View.VISIBLE);
            btn_cer_changer.setFocusable(true);
            btn_cer_changer.setEnabled(true);
        }

    }

    /**
     * Request code 10 comes from the delete button's face check. Only result code 11 from that
     * screen goes on to the confirmation dialog, so cancelling or failing the check deletes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == 11) {
                Log.d("PersonCertActivity", "返回........");
                deletCert();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow starts MainActivity without finishing this screen.
        switch (v.getId()) {
            case R.id.btn_back:
                Intent intent1 = new Intent(PersonCertActivity.this, MainActivity.class);
                startActivity(intent1);
                break;
            case R.id.btn_appli:
                if (Sp.getString(Common.p12_Date(Common.index)) == null) {
                    break;
                }
                break;

            // Renewal needs an existing certificate. It opens CreatCert3 with the marker "cert3"
            // under the key "cert1".
            case R.id.btn_cer_changer:    //变更证书
                if (Sp.getString(Common.p12_Date(Common.index)) == null) {
                    Toast.makeText(this, "请先申请证书！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(mContext, CreatCert3.class);
                    intent.putExtra("cert1", "cert3");
                    startActivity(intent);
                }
                break;
            // Deletion is gated by a face check. The stored id number and name go to faceActivity,
            // and its result returns to onActivityResult under request code 10.
            case R.id.btn_delete:
                if (Sp.getString(Common.p12_Date(Common.index)) == null) {
                    Toast.makeText(this, "请先申请证书！", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, faceActivity.class);
                    intent.putExtra("cert1", "deleteCert");
                    intent.putExtra("cardNumber", Sp.getString(Common.certIdcNum(Common.index)));
                    intent.putExtra("cardName", Sp.getString(Common.userName(Common.index)));
                    startActivityForResult(intent, 10);
                }
                break;

            // PIN change is offered only when a certificate exists.
            case R.id.btn_change_pin: //修改密码
                if (Sp.getString(Common.p12_Date(Common.index)) != null) {
                    Intent intent = new Intent(PersonCertActivity.this, ChangePinActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(PersonCertActivity.this, "您还没申请证书！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;

        }

    }

    /**
     * Nothing is sent until the user confirms. The request carries the device hardware id, cancel
     * reason "0", and both the signing and the token certificate serials of the current slot.
     */
    private void deletCert() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("是否确定删除证书？");

        builder.setTitle("提示");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final String mobileDeviceid = getMobileDeviceid();//手机硬件ID
                DeleteCertRequestParam deleteCertRequestParam = new DeleteCertRequestParam();
                deleteCertRequestParam.setMobileHardwId(mobileDeviceid);
                deleteCertRequestParam.setCancelReason("0");
                deleteCertRequestParam.setSignCertSn(Sp.getString(Common.signcertSn(Common.index)));
                deleteCertRequestParam.setCertSn(Sp.getString(Common.certSn(Common.index)));
                Log.d("PersonCertActivity", "签名证书序列号：" + Sp.getString(Common.signcertSn(Common.index)));
                Log.d("PersonCertActivity", "令牌证书序列号："  + Sp.getString(Common.certSn(Common.index)));
                CauAPI.getInstant().deleteCert(mContext, deleteCertRequestParam, new DeleteCertRespHandle() {
                    @Override
                    public void onSuccess(DeleteCertResp deleteCertResp) {
                        Sp.putString(Common.isChangePin(Common.index),"0");
                        Log.d("PersonCertActivity", "删除成功");
                        deleteCertResp.getResultCode();
                        deleteCertResp.getMsg();
                        deleteThisLocalData();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResp errorResp) {
                        Log.d("PersonCertActivity", "删除失败");

                        Message message = new Message();
                        message.what = 2;
                        message.obj = errorResp.getMsg();
                        mHandler.sendMessage(message);
                    }
                });
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Uses the same confirmation and request as deletCert. On success it also starts a fresh
     * application in CreatCert1.
     */
    private void deletCertAndReapply() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("是否确定删除证书？");

        builder.setTitle("提示");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final String mobileDeviceid = getMobileDeviceid();//手机硬件ID
                DeleteCertRequestParam deleteCertRequestParam = new DeleteCertRequestParam();
                deleteCertRequestParam.setMobileHardwId(mobileDeviceid);
                deleteCertRequestParam.setCancelReason("0");
                deleteCertRequestParam.setSignCertSn(Sp.getString(Common.signcertSn(Common.index)));
                deleteCertRequestParam.setCertSn(Sp.getString(Common.certSn(Common.index)));
                CauAPI.getInstant().deleteCert(mContext, deleteCertRequestParam, new DeleteCertRespHandle() {
                    @Override
                    public void onSuccess(DeleteCertResp deleteCertResp) {
                        Sp.putString(Common.isChangePin(Common.index),"0");
                        Log.d("PersonCertActivity", "删除成功");
                        deleteCertResp.getResultCode();
                        deleteCertResp.getMsg();
                        deleteThisLocalData();
                        // The id number and name are read after deleteThisLocalData has run. That
                        // method clears only the p12_Date and certSn entries, not these two keys,
                        // so they are still present to send to CreatCert1.
                        Intent intent = new Intent(mContext, CreatCert1.class);
                        intent.putExtra("sign", "sign");
                        intent.putExtra("cardNumber", Sp.getString(Common.certIdcNum(Common.index)));
                        intent.putExtra("cardName", Sp.getString(Common.userName(Common.index)));
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(ErrorResp errorResp) {
                        Log.d("PersonCertActivity", "删除失败");
                        Message message = new Message();
                        message.what = 2;
                        message.obj = errorResp.getMsg();
                        mHandler.sendMessage(message);
                    }
                });
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Back on the first press, with no repeat, opens MainActivity. The event then goes to the
     * superclass, so the normal back handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.d(TAG, "onKeyDown()");
            Intent intent = new Intent(PersonCertActivity.this, MainActivity.class);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The day key is built from unpadded parts. For example, 2024, month 3, day 5 become "202435".
     * The PIN-change counter for that day and the changed-PIN flag are both reset to "0".
     */
    private void deleteThisLocalData() {

        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        String month = calendar.get(Calendar.MONTH) + 1 + "";
        String day = calendar.get(Calendar.DATE) + "";
        String date = year + month + day;
        Sp.putString(Common.changePinTimes(Common.index,date), "0");
        Sp.putString(Common.isChangePin(Common.index),"0");
        FileService service = new FileService(getApplicationContext());

        String unidenCerstr;
        String str;
        String replaceidestr;

        // The list entry is rebuilt exactly as it was written, so String.replace can remove it. An
        // id longer than six characters keeps its first and last three characters, and its middle
        // is replaced by twelve asterisks. For example, "ABCDEFGHIJ" shows as
        // "ABC************HIJ", followed by "|" and the full id.
        if (Sp.getString(Common.userid(Common.index)) != null && Sp.getString(Common.userid(Common.index)).length() > 6) {
            replaceidestr = Sp.getString(Common.userid(Common.index)).substring(3, Sp.getString(Common.userid(Common.index)).length() - 3);
            unidenCerstr = Sp.getString(Common.userid(Common.index)).replace(replaceidestr, "************");
            str = ".." + Sp.getString(Common.userName(Common.index)) + " " + unidenCerstr + "|" + Sp.getString(Common.userid(Common.index)) + ";,";
        } else {
            str = ".." + Sp.getString(Common.userName(Common.index)) + " " + Sp.getString(Common.userid(Common.index)) + "|" + Sp.getString(Common.userid(Common.index)) + ";,";
        }

        // Any read or write failure is only printed, and the cleanup continues with the stored
        // entries and the keystore.
        try {
            String certLists = service.read("certList.txt");
            certLists = certLists.replace(str, "");
            service.overwrite("certList.txt", certLists);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing p12_Date is what the rest of the screen reads as "no certificate". From here
        // on, init and the click handlers take their no-certificate branches.
        Sp.putString(Common.p12_Date(Common.index), null);
        Sp.putString(Common.certSn(Common.index), null);

        //证书存储
        Boolean hasStore = null;
        // The existence check is only logged. The keystore file is deleted whatever its result,
        // and that result is also only logged.
        try {
            try {
                hasStore = ca.ifHaveStore(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            //判断是否证书文件存在
            Log.i(TAG, "拿到本地的文件" + hasStore);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Boolean deleted = ca.deleteFileKeyStore(mContext);
        Log.i(TAG, "删除本地的Keystore文件 " + deleted);
        Log.i(TAG, "当删除好了令牌证书就删除签名证书！！！！！1");

        // Message 3 passes the UI reset through mHandler rather than touching views directly from
        // this method.
        Message message = new Message();
        message.what = 3;
        mHandler.sendMessage(message);
    }

    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that builds the activity. Every case clears the fields and hides the static captions
     * that init revealed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateui();
                    tv_xuliehao.setVisibility(View.INVISIBLE);
                    tv_chiyouzhi.setVisibility(View.INVISIBLE);
                    tv_sfzhash.setVisibility(View.INVISIBLE);
                    tv_sfznum.setVisibility(View.INVISIBLE);
                    tv_kaishi.setVisibility(View.INVISIBLE);
                    tv_end.setVisibility(View.INVISIBLE);
                    tv_zjType.setVisibility(View.INVISIBLE);

                    getDisProgress();
                    break;
                case 2:
                    // After a failed delete, a missing signing-certificate serial is still treated
                    // as a finished deletion and the screen is reset. Otherwise the server message
                    // in obj is shown in a toast.
                    if (Sp.getString(Common.signcertSn(Common.index)) == null) {
                        updateui();
                        tv_xuliehao.setVisibility(View.INVISIBLE);
                        tv_chiyouzhi.setVisibility(View.INVISIBLE);
                        tv_sfzhash.setVisibility(View.INVISIBLE);
                        tv_sfznum.setVisibility(View.INVISIBLE);
                        tv_kaishi.setVisibility(View.INVISIBLE);
                        tv_end.setVisibility(View.INVISIBLE);
                        tv_zjType.setVisibility(View.INVISIBLE);
                        getDisProgress();
                    } else {
                        Toast.makeText(PersonCertActivity.this, "删除证书失败！" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    break;

                case 3:
                    updateui();
                    Toast.makeText(PersonCertActivity.this, "删除成功", Toast.LENGTH_LONG).show();

                    tv_xuliehao.setVisibility(View.INVISIBLE);
                    tv_chiyouzhi.setVisibility(View.INVISIBLE);
                    tv_sfzhash.setVisibility(View.INVISIBLE);
                    tv_sfznum.setVisibility(View.INVISIBLE);
                    tv_kaishi.setVisibility(View.INVISIBLE);
                    tv_end.setVisibility(View.INVISIBLE);
                    tv_zjType.setVisibility(View.INVISIBLE);
                    getDisProgress();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns the buttons to the no-certificate look, with only apply at full strength, and
     * empties every value label. It is shared by the handler cases and onDestroy.
     */
    private void updateui() {
        btn_delete.getBackground().setAlpha(100);
        btn_cer_changer.getBackground().setAlpha(100);
        btn_change_pin.getBackground().setAlpha(100);
        btn_appli.getBackground().setAlpha(255);
        tv_id.setText(null);
        tv_name.setText(null);
        tv_numberhash.setText(null);
        tv_userid.setText(null);
        tv_begintime.setText(null);
        tv_stoptime.setText(null);
        tv_numberType.setText(null);
    }

    @Override
    protected void onDestroy() {
        updateui();
        super.onDestroy();
    }

    /**
     * The Umeng page start and resume here are paired with the page end and pause in onPause,
     * using the same page name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PersonCertActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersonCertActivity");
        MobclickAgent.onPause(this);
    }
}
