/*
 * Changes the PIN that protects the user's local certificate keystore, with a daily limit on wrong
 * old-PIN attempts. A click checks the two new PINs, then opens the keystore with the old PIN; a
 * failure raises a counter kept in Sp under a key built from Common.index and today's date, and
 * isLock disables the form once it reaches 6. When the old PIN opens the store, MD5 hashes of both
 * PINs go to the Cau service, and on success the local keystore is re-protected with the new PIN.
 * A returned activity result can instead delete the certificate remotely and locally.
 */
package com.g4b.shiminrenzheng.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.ChangePinRespHandle;
import com.g4b.shiminrenzheng.cau.handle.DeleteCertRespHandle;
import com.g4b.shiminrenzheng.cau.model.ChangePinRequestParam;
import com.g4b.shiminrenzheng.cau.model.ChangePinResp;
import com.g4b.shiminrenzheng.cau.model.DeleteCertRequestParam;
import com.g4b.shiminrenzheng.cau.model.DeleteCertResp;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.custom.CustomDialog;
import com.g4b.shiminrenzheng.util.CaCSRUtil;
import com.g4b.shiminrenzheng.util.FileService;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.Sp;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

public class ChangePinActivity extends BaseActivity {

    private EditText editOldPin, editNewPin, editNewPin1;
    private Button btn_pass_reset;
    private ImageButton back;
    /**
     * Keystore helper shared by the PIN check, the local PIN change and the keystore deletion;
     * ReadStore must succeed with the old PIN before ChangePin is called.
     */
    private CaCSRUtil ca = new CaCSRUtil();
    private static final Semaphore certApplySemaphore = new Semaphore(10);
    private static boolean isCertApplyThreadRunning = false;
    private TextView msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up the views in it.
        setContentView(getLayoutId());
        init();
    }

    @Override
    protected void init() {
        back = (ImageButton) findViewById(R.id.btn_back);
        btn_pass_reset = (Button) findViewById(R.id.btn_pass_reset);
        editNewPin = (EditText) findViewById(R.id.editNewPin);
        editNewPin1 = (EditText) findViewById(R.id.editNewPin1);
        editOldPin = (EditText) findViewById(R.id.editOldPin);
        msg = (TextView) findViewById(R.id.msg);
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        String day = calendar.get(Calendar.DATE) + "";
        // Day part of the counter key: year, one-based month and day joined without padding. Every
        // method that touches the counter rebuilds it the same way, so a new day reads a fresh key
        // and the count starts over.
        String date = year + month + day;
        String changePinTimes = Sp.getString(Common.changePinTimes(Common.index, date));


        // isLock reads the count through isChangePinOverTimes, which seeds a missing count with
        // "0", and locks or unlocks the form before the first click.
        isLock(); ///检测每天每个用户的 次数



        // changePinTimes was read before isLock ran, so this only repeats the "0" seeding for a
        // day with no stored count.
        if (changePinTimes == null || changePinTimes == "") {
            Sp.putString(Common.changePinTimes(Common.index, date), "0");
        }
        btn_pass_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPin = editNewPin.getText().toString();
                String newPin1 = editNewPin1.getText().toString();
                // Six to eight letters or digits with at least one of each: "abc123" passes,
                // "abcdef" fails for lack of a digit, and a nine-character value fails on length.
                String pinPattern = "^(?=.*[0-9])(?=.*[a-zA-Z])([a-zA-Z0-9]{6,8})$";
                boolean result = Pattern.matches(pinPattern, newPin);

                // The match is checked before the format, so a mismatched pair gets the mismatch
                // message even when both entries are well formed.
                if (!newPin.equals(newPin1)) {
                    Toast.makeText(ChangePinActivity.this, "两次输入新PIN码不一致", Toast.LENGTH_LONG).show();
                } else if (!result) {
                    Toast.makeText(ChangePinActivity.this, "请输入同时包含字母和数字的6-8位新PIN码", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        String oldPin = editOldPin.getText().toString();
                        // ReadStore opens the keystore with the typed old PIN. ChangePin, and so
                        // the server request, runs only if it returns normally.
                        ca.ifHaveStore(mContext);
                        ca.ReadStore(oldPin);
                        ChangePin();


                    } catch (CertificateException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        Log.i("ChangePinActivity", "从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
                        Calendar calendar = Calendar.getInstance();
                        String year = calendar.get(Calendar.YEAR) + "";
                        String month = (calendar.get(Calendar.MONTH) + 1) + "";
                        String day = calendar.get(Calendar.DATE) + "";
                        String date = year + month + day;
                        String changePinTimes = Sp.getString(Common.changePinTimes(Common.index, date));
                        // Worked example: a stored "0" becomes 1, leaving residue 5 and a warning
                        // of 5 more tries. At the sixth failure residue is 0, so no warning is
                        // shown and isLock locks the form.
                        int count = Integer.valueOf(changePinTimes);
                        count += 1;
                        int residue = 6 - count;
                        Sp.putString(Common.changePinTimes(Common.index, date), String.valueOf(count));
                        if (residue > 0) {
                            Toast.makeText(mContext, "请判断旧密码是否正确,如果再连续输入" + residue + "次错误本功能今天将被锁定", Toast.LENGTH_LONG).show();  //toast
                        }
                        // Re-checks the limit right after the new count is stored, so the form
                        // locks on the very failure that reaches 6.
                        isLock();
                    } catch (IOException e) {
                        // Same counting and warning as the NoSuchAlgorithmException branch above.
                        Log.i("ChangePinActivity", "从KeyStore中获取私钥有问题，请判断密码是否正确！！！");
                        Calendar calendar = Calendar.getInstance();
                        String year = calendar.get(Calendar.YEAR) + "";
                        String month = (calendar.get(Calendar.MONTH) + 1) + "";
                        String day = calendar.get(Calendar.DATE) + "";
                        String date = year + month + day;
                        String changePinTimes = Sp.getString(Common.changePinTimes(Common.index, date));
                        int count = Integer.valueOf(changePinTimes);
                        count += 1;
                        int residue = 6 - count;
                        Sp.putString(Common.changePinTimes(Common.index, date), String.valueOf(count));
                        if (residue > 0) {
                            Toast.makeText(mContext, "请判断旧密码是否正确,如果再连续输入" + residue + "次错误本功能今天将被锁定", Toast.LENGTH_LONG).show();  //toast
                        }
                        isLock();

                        e.printStackTrace();
                    } catch (UnrecoverableKeyException e) {
                        e.printStackTrace();
                    } catch (KeyStoreException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to PersonCertActivity with delete=return without finishing this
                // activity.
                Intent i = new Intent(ChangePinActivity.this, PersonCertActivity.class);
                i.putExtra("delete", "return");
                startActivity(i);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_pin;
    }

    /**
     * Runs only after the old PIN has opened the local keystore. Both PINs leave the device as MD5
     * hashes from MD5Util, together with the device id and the encryption and signing certificate
     * serials stored for Common.index.
     */
    private void ChangePin() {    //个人
        String oldPin = editOldPin.getText().toString();
        String newPin = editNewPin.getText().toString();
        String oldPinMD5 = MD5Util.string2MD5(oldPin);
        String newPinMD5 = MD5Util.string2MD5(newPin);
        String mobileHwId = getMobileDeviceid();
        ChangePinRequestParam changePinRequestParam = new ChangePinRequestParam();
        changePinRequestParam.setMobileHwId(mobileHwId);
        changePinRequestParam.setOldPinMd5(oldPinMD5);
        changePinRequestParam.setNewPinMd5(newPinMD5);
        changePinRequestParam.setEncCertSn(Sp.getString(Common.certSn(Common.index)));
        changePinRequestParam.setSignCertSn(Sp.getString(Common.signcertSn(Common.index)));

        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        String day = calendar.get(Calendar.DATE) + "";
        String date = year + month + day;
        // The old PIN has just been proven against the keystore, so the day's failure count is
        // reset to 0 before the server call, whatever the server answers.
        Sp.putString(Common.changePinTimes(Common.index, date), "0");

        CauAPI.getInstant().changePin(mContext, changePinRequestParam, new ChangePinRespHandle() {
            @Override
            public void onSuccess(ChangePinResp changePinResp) {
                changePinResp.getResultCode();
                String msg = changePinResp.getMsg();
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                // Stores "0" under the isChangePin key for this index, the same value the delete
                // paths write.
                Sp.putString(Common.isChangePin(Common.index), 0 + "");
                try {
                    // Runs only after the server reports success. The local keystore is
                    // re-protected with the new PIN; any of the five failures shows a toast and
                    // returns, leaving the user on this screen.
                    ca.changeKeyStorePin(mContext, oldPin, newPin);
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "本地证书PIN码修改失败", Toast.LENGTH_LONG).show();
                    return;
                } catch (CertificateException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "本地证书PIN码修改失败", Toast.LENGTH_LONG).show();
                    return;
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "本地证书PIN码修改失败", Toast.LENGTH_LONG).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "本地证书PIN码修改失败", Toast.LENGTH_LONG).show();
                    return;
                } catch (UnrecoverableKeyException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "本地证书PIN码修改失败", Toast.LENGTH_LONG).show();
                    return;
                }


                // Reached only when both the server and the local keystore have taken the new PIN.
                Intent intent = new Intent(ChangePinActivity.this, PersonCertActivity.class);
                intent.putExtra("delete", "return");
                startActivity(intent);

            }

            @Override
            public void onError(ErrorResp errorResp) {
                Log.i("错误：", errorResp.getMsg());
                Toast.makeText(mContext, errorResp.getMsg(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 本例是重新定义返回键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d(TAG, "onKeyDown()");
            Intent intent = new Intent(this, PersonCertActivity.class);
            intent.putExtra("delete", "return");
            startActivity(intent);
        }

        return super.onKeyDown(keyCode, event); //继续执行父类其他点击事件
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code 10 and result code 11 pair opens the deletion dialog; other
        // results are ignored.
        if (requestCode == 10 && resultCode == 11) {
            Log.d("PersonCertActivity", "返回........");
            deletCert();
        }
    }

    /**

     * 删除证书
     */
    private void deletCert(){
        // Asks for confirmation first; only the positive button sends the delete request, built
        // from the device id, cancel reason "0" and the serials stored for Common.index.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("是否确定删除证书？");
        builder.setTitle("提示");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); //关闭对话框
                        String mobileDeviceid = getMobileDeviceid();
                        DeleteCertRequestParam deleteCertRequestParam = new DeleteCertRequestParam();
                        deleteCertRequestParam.setMobileHardwId(mobileDeviceid);
                        deleteCertRequestParam.setCancelReason("0");
                        deleteCertRequestParam.setSignCertSn(Sp.getString(Common.signcertSn(Common.index)));
                        deleteCertRequestParam.setCertSn(Sp.getString(Common.certSn(Common.index)));
                        //点击确定之后调用删除证书方法
                        CauAPI.getInstant().deleteCert(mContext, deleteCertRequestParam, new DeleteCertRespHandle() {
                            @Override
                            public void onSuccess(DeleteCertResp deleteCertResp) {
                                // Local state is cleared only after the server confirms the
                                // deletion; on error only a log line is written and local data
                                // stays.
                                Sp.putString(Common.isChangePin(Common.index), 0 + ""); //修改pin 值初始化
                                Log.d("PersonCertActivity", "删除成功");
                                deleteCertResp.getResultCode();
                                deleteCertResp.getMsg();
                                deleteThisLocalData(); //删除本地数据
                                Intent intent1 = new Intent(mContext, CreatCert1.class);
                                intent1.putExtra("sign", "sign");
                                // The id number and user name are read after deleteThisLocalData.
                                // That method clears the serial and p12 date but not these keys,
                                // so CreatCert1 still receives them.
                                intent1.putExtra("cardNumber", Sp.getString(Common.certIdcNum(Common.index)));
                                intent1.putExtra("cardName", Sp.getString(Common.userName(Common.index)));
                                startActivity(intent1);
                                finish();
                            }

                            @Override
                            public void onError(ErrorResp errorResp) {
                                Log.d("PersonCertActivity", "删除失败");
                            }
                        });
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * 删除证书之后清除本地数据
     */

    private void deleteThisLocalData(){

        // Resets today's failure count and the isChangePin value, so a new certificate starts
        // without a lock.
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        String day = calendar.get(Calendar.DATE) + "";
        String date = year + month + day;
        Sp.putString(Common.changePinTimes(Common.index, date), "0");
        Sp.putString(Common.isChangePin(Common.index), 0 + ""); //修改pin 值初始化

        FileService service = new FileService(getApplicationContext());
        String str = "";
        // Rebuilds the exact certList.txt entry for this certificate so String.replace can drop
        // it: ".." + name + " " + display id + "|" + full id + ";,". For ids longer than 6
        // characters the display id keeps the first and last 3 characters and puts 12 asterisks in
        // place of the middle, so an 18-character id keeps 3 + 3 and hides 12.
        if (Sp.getString(Common.identCertNo(Common.index)) != null && Sp.getString(Common.identCertNo(Common.index)).length() > 6) {
            //把字符串中相应的字符替换成"*"
            String replaceidestr = (Sp.getString(Common.identCertNo(Common.index)).substring(3, (Sp.getString(Common.identCertNo(Common.index)).length() - 3)));
            String unidenCerstr = Sp.getString(Common.identCertNo(Common.index)).replace(replaceidestr, "************");
            str =  ".." + Sp.getString(Common.userName(Common.index))  + " "  + unidenCerstr + "|" + Sp.getString(Common.identCertNo(Common.index)) + ";," ;

        } else {
            // A null id, or one of 6 characters or fewer, is written unmasked in both halves of
            // the entry.
            str =  ".." + Sp.getString(Common.userName(Common.index))  + " " + Sp.getString(Common.identCertNo(Common.index)) + "|" + Sp.getString(Common.identCertNo(Common.index)) + ";," ;

        }

        String certLists = null;
        try {   //certList
            // Read, remove the entry, overwrite. If the entry is not in the list, replace leaves
            // the text unchanged; any exception is printed and skipped, so the stored serials and
            // the keystore are still cleared below.
            certLists = service.read("certList.txt");        //文件中读，先获得当前的证书列表
            certLists = certLists.replace(str, "");
            service.overwrite("certList.txt", certLists);   //文件中保存
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears the p12 date and encryption serial for this index; the signing serial, user name
        // and id number keys are left as they are.
        Sp.putString(Common.p12_Date(Common.index), null);
        Sp.putString(Common.certSn(Common.index), null);

        Boolean hasStore = null;
        try {
            try {
                // ifHaveStore is called here only for its logged result; the keystore file is
                // deleted next whatever it returns or throws.
                hasStore = ca.ifHaveStore(this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.i(TAG,"拿到本地的文件"+hasStore);
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Boolean deleted = ca.deleteFileKeyStore(mContext);
        Log.i(TAG, "删除本地的Keystore文件 "+ deleted);
        Log.i(TAG, "当删除好了令牌证书就删除签名证书！！！！！1");
    }

    /**
     * 检验pin修改是否超过最大次数 是否锁定
     * */
    public void isLock(){
        // Locks by clearing and disabling all three fields and the button. The dialog offers
        // faceActivity with cert1=deleteCert1 or a return to PersonCertActivity. The lock lasts
        // only as long as the count under today's key is 6 or more.
        if(isChangePinOverTimes()) {    //修改pin超过最大值
            editNewPin.setText("");
            editNewPin1.setText("");
            editOldPin.setText("");
            editNewPin.setEnabled(false);
            editOldPin.setEnabled(false);
            editNewPin1.setEnabled(false);
            btn_pass_reset.setEnabled(false);
            msg.setText("您今天输入pin码错误次数已经超过限制，本功能已被锁定，请于明天重试");
            //弹框

            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您今天输入pin码错误次数已经超过限制，本功能将锁定一天。可以点击“忘记密码”重新下载证书来重置PIN码");
            builder.setPositiveButton("忘记PIN码",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss(); //关闭对话框
                            Intent intent = new Intent(mContext, faceActivity.class);
                            intent.putExtra("cert1", "deleteCert1");
                            startActivity (intent);
                        }
                    });
            builder.setNegativeButton("退出",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent i = new Intent(ChangePinActivity.this, PersonCertActivity.class);
                            i.putExtra("delete", "return");
                            startActivity(i);
                        }
                    });
            builder.create().show();
        } else {
            // Below the limit the form is re-enabled, so a call made after the day key changes
            // undoes an earlier lock on a screen that stays open.
            editNewPin.setEnabled(true);
            editOldPin.setEnabled(true);
            editNewPin1.setEnabled(true);
            btn_pass_reset.setEnabled(true);
            msg.setText("提示：PIN码为6位，同时包含数字和字母");
        }
    }

    /**
     * Returns true once today's stored count is 6 or more. A missing or empty count is first
     * stored as "0" so that Integer.valueOf below reads a number; the initial true is always
     * overwritten by one of the two branches.
     */
    public boolean isChangePinOverTimes(){
        boolean flag = true;
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        String day = calendar.get(Calendar.DATE) + "";
        String date = year + month + day;
        if ("".equals(Sp.getString(Common.changePinTimes(Common.index, date)))||Sp.getString(Common.changePinTimes(Common.index, date))==null) {
            Sp.putString(Common.changePinTimes(Common.index, date), "0");
        }
        if(Integer.valueOf(Sp.getString(Common.changePinTimes(Common.index, date))) >= 6){
            flag = true;
        }else {
            flag = false;
        }
        return flag;
    }
}
