/*
 * Runs the phone-number registration screen. It validates the form, registers the user through
 * CauAPI, then either logs in with a hashed password or, when isBind is set, fetches tokens to
 * bind a zhifubao or weixin account. Licence, photo and network work run on background threads
 * that report back to mHandler with numbered message codes, so all view changes happen on the main
 * thread. An SMS code request starts a 30-second Timer countdown that drives the code button
 * through the same handler. The ID-card scan goes through camera permission, the scan activity,
 * storage permission, a saved PNG, an upload and a JSON parse that fills the name and ID-number
 * fields.
 */
package com.g4b.shiminrenzheng.activity;

import android.Manifest;
import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.base.ServerNetAPI;
import com.g4b.shiminrenzheng.cau.CauAPI;
import com.g4b.shiminrenzheng.cau.handle.RegsterRespHandle;
import com.g4b.shiminrenzheng.cau.model.ErrorResp;
import com.g4b.shiminrenzheng.cau.model.RegisterRequestParam;
import com.g4b.shiminrenzheng.cau.model.RegsterResp;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.dialog.CreateAuthCodeDialog;
import com.g4b.unifysdk.unify.handle.RegisterHandler;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.handle.AccessTokenRespHandle;
import com.g4b.shiminrenzheng.openam.model.AccessTokenRequestParam;
import com.g4b.shiminrenzheng.openam.model.AccessTokenResp;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.Sp;
import com.megvii.idcardlib.IDCardScanActivity;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.umeng.analytics.MobclickAgent;
import com.youtu.UploadHelper;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @detail 注册并登录
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView btn_back;
    private EditText editPhoneNum;      //手机号
    private EditText editAuthCode;      //验证码
    private EditText editLoginPassword;         //登陆密码
    private EditText editLoginPassword2;      //确认密码
    private EditText editIdName;            //注册时姓名
    private Button btnAuthCode;         //点击获取验证码
    private Button btnRegister;         //用户注册
    private TextView txtAgreeDeal;      //同意用户协议
    private CheckBox checkBox;          //是否同意用户协议
    private EditText edituniUserAcc;       //用户名
    private Button btnScan;              //身份证扫描
    private EditText editIdCardNum;      //扫描身份证号后自动填充
    private ImageView idCard_1;
    /**
     * Filled from the scan result in onActivityResult; savePhoto writes these bytes to disk and
     * uploads them, so it must be set before savePhoto runs.
     */
    private byte[] idcardImgs;       //身份证图片的二进制数据
    private byte[] portraitImgs;     //肖像图片二进制数据
    /**
     * Read from the isBind intent extra in init; in message 4 it chooses between logging in
     * (false) and binding a third-party account (true).
     */
    private boolean isBind;
    private String cardNum=null;         //扫描后的身份证号
    private String cardName=null;        //用户注册时填写的姓名
    private String phoneNumber=null;
    private String password=null;
    /**
     * Request code for the ID-card scan activity; onActivityResult only handles results that carry
     * this code.
     */
    private static final int INTO_IDCARDSCAN_PAGE = 100;
    /**
     * Permission request code for CAMERA; onRequestPermissionsResult resumes the scan when it is
     * granted, while the storage request uses the literal 12 instead.
     */
    private static final int REQUEST_CAMERA = 6;
    /**
     * Passed to the scan activity as the isvertical extra.
     */
    private boolean isVertical;              //是否垂直
    private static final int REQUEST_CAMERA2 = 7;

    /**
     * Countdown timer for the SMS code button; each TimerDown call creates a new one.
     */
    private Timer timer;
    /**
     * Seconds left on the countdown; set to 30 before TimerDown and decremented once per second on
     * the timer thread.
     */
    private int index;

    /**
     * Passed to takeLicenseFromNetwork in netWorkWarranty.
     */
    private String uuid;
    /**
     * These three hold the last values parsed from the upload response in parserJsonString.
     */
    private String name;
    private String idCardNumber;
    private String gender;
    /**
     * Read from the type extra; when isBind is true, zhifubao or weixin picks the binding call in
     * message 4.
     */
    private String type;
    /**
     * String request code from the starting intent, used as the key for G4BUnifyCore.getHandle;
     * when it is null no RegisterHandler is notified. In onActivityResult the int parameter of the
     * same name hides this field.
     */
    private String requestCode;

    /**
     * Created once by showDialog and kept so later calls do not open a second dialog.
     */
    private RegisterDialog registerDialog;

    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on the main thread. Codes: 1 and 2 licence result, 3 scanned ID data, 4 registration
     * success, 5 and 9 toast text, 6 countdown tick, 7 start countdown.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:{
                    Log.d("RegisterActivity", "授权成功");
                      break;
                }
                case 2:{
                    Log.d("RegisterActivity", "授权失败");
                    break;
                }
                case 3:{
                    //显示身份证上的信息
                    String name = msg.getData().getString("name");
                    String idCardNumber = msg.getData().getString("idCardNumber");
                    String gender=msg.getData().getString("gender");
                    getDisProgress();
                    editIdCardNum.setText(msg.getData().getString("idCardNumber"));
                    editIdName.setText(msg.getData().getString("name"));
                    break;
                }
                case 4:{                    //注册成功 登录或绑定（手机号随用户信息按新用户ID保存）
                        Log.i(TAG, "run:注册成功 ");
                        Toast.makeText(RegisterActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
                        // Without binding, the user is logged in with the phone number and
                        // password captured when register was clicked, and then the dialog
                        // offering real-name verification is shown.
                        if (!isBind){
                            login();
                            getDisProgress();
                            showDialog();
                        }else {
                            // type must be non-null when isBind is true; a value other than
                            // zhifubao or weixin starts no binding.
                            if (type.equals("zhifubao")){
                                Log.i(TAG, "handleMessage: ");
                                BindZFBAccount();
                                getDisProgress();
                            }
                            if (type.equals("weixin")){
                                BindWXAccount();
                                getDisProgress();
                            }
                        }
                    //继续弹出短提示
                }
                case 5:{
                    String m= (String) msg.obj;
                    Toast.makeText(mContext, m, Toast.LENGTH_SHORT).show();
                      break;
                }
                case 6:{//更新验证码按钮倒计时
                    Object o = msg.obj;
                    // obj is the boxed index from TimerDown. After 1 second it is 29 and the
                    // button reads 获取验证码29; at 0 the label resets and the button is enabled again.
                    if (((Integer) o) ==0) {
                        btnAuthCode.setText("获取验证码");
                        btnAuthCode.setEnabled(true);
                    } else {
                        btnAuthCode.setText("获取验证码" + o);
                    }
                      break;
                }
                case 7:{
                    // Sent by sendSms when the server returns resultCode 1; it starts the same
                    // 30-second countdown as a successful CreateAuthCodeDialog.
                    index=30;
                    btnAuthCode.setEnabled(false);
                    TimerDown();
                      break;
                }
                case 9:{
                    String m= (String) msg.obj;
                    Toast.makeText(RegisterActivity.this, m,Toast.LENGTH_LONG).show();
                      break;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void init() {
        // Unboxing needs the isBind extra to be present; a missing extras bundle or key throws
        // here.
        isBind= (boolean) getIntent().getExtras().get("isBind");
        type= (String) getIntent().getExtras().get("type");
        requestCode = getIntent().getStringExtra("requestCode");
        btn_back= (ImageView) findViewById(R.id.btn_back);
        editPhoneNum= (EditText) findViewById(R.id.editPhoneNum);
        editAuthCode= (EditText) findViewById(R.id.editAuthCode);
        editLoginPassword= (EditText) findViewById(R.id.editLoginPassword);
        editLoginPassword2= (EditText) findViewById(R.id.editLoginPassword2);
        editIdName= (EditText) findViewById(R.id.editIdName);
        btnAuthCode= (Button) findViewById(R.id.btnAuthCode);
        btnRegister= (Button) findViewById(R.id.btnRegister);
        btnScan= (Button) findViewById(R.id.btnScan);
        editIdCardNum=(EditText) findViewById(R.id.editIdCardNum);
        txtAgreeDeal= (TextView) findViewById(R.id.txtAgreeDeal);
        checkBox=(CheckBox) findViewById(R.id.checkBox);
        edituniUserAcc= (EditText) findViewById(R.id.edituniUserAcc);
        // All clicks are routed through onClick, which switches on the view id.
        txtAgreeDeal.setOnClickListener(this);
        btnScan.setOnClickListener(this);           //身份证扫描
        btn_back.setOnClickListener(this);
        btnAuthCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (getLayoutId());
        // init runs after setContentView because it looks views up in the inflated layout.
        init();
        // Starts the ID-card scan licence request in the background as soon as the screen opens.
        netWorkWarranty();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:{
                finish();
                break;
            }
            case R.id.btnAuthCode:{//发送验证码到手机
                // The phone number must be non-empty and pass isMobile before the image-code
                // dialog is shown; the dialog receives the number.
                if (editPhoneNum.getText().toString().equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入手机号码！", Toast.LENGTH_LONG).show();
                } else if (!isMobile(editPhoneNum.getText().toString())) {
                        Toast.makeText(RegisterActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
                  }else {
                    final CreateAuthCodeDialog createAuthCodeDialog = new CreateAuthCodeDialog(RegisterActivity.this, editPhoneNum.getText().toString());
                    createAuthCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    createAuthCodeDialog.show();
                    createAuthCodeDialog.setOnClickBtnConfirmPopListener(new CreateAuthCodeDialog.OnClickBtnConfirmPopListener() {
                        @Override
                        public void OnClickBtnConfirm(boolean success, String string) {
                            // Only a success from the dialog dismisses it and starts the
                            // countdown; a failure shows the dialog's message and leaves the
                            // dialog open.
                            if (success) {
                                createAuthCodeDialog.dismiss();
                                index = 30;
                                btnAuthCode.setEnabled(false);
                                TimerDown();
                            } else {
                                Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
            }
            case R.id.txtAgreeDeal:{
                Intent webIntent=new Intent(this,WebActivity.class);
                // Opens WebActivity with QRCodeUrl set to register, for the user agreement.
                webIntent.putExtra("QRCodeUrl","register");
                startActivity(webIntent);
                break;
            }
            case R.id.btnRegister:{             //注册
                // phoneNumber and password are kept in fields because login reads them later,
                // after registration succeeds in message 4.
                phoneNumber = editPhoneNum.getText().toString();
                String authCode = editAuthCode.getText().toString();
                password = editLoginPassword.getText().toString();
                String loginPas2 = editLoginPassword2.getText().toString();
                String uniUserAcc = edituniUserAcc.getText().toString();
                // Checks run in order and only the first failure is reported. For example, a
                // matching password pair of length 5 passes the earlier checks and stops at the
                // 6-20 length rule. Only length is checked for the password and the account.
                if (phoneNumber.equals("")) {
                    Toast.makeText(mContext, "请输入手机号码", Toast.LENGTH_SHORT).show();
                }else if (!isMobile(phoneNumber)) {
                    Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if (authCode.equals("")){
                    Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
                }else if (authCode.length()!=6){
                    Toast.makeText(mContext, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                }else if (!password.equals(loginPas2)) {
                    Toast.makeText(mContext, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                }else if (password.length() < 6 || password.length() > 20) {
                    Toast.makeText(mContext, "密码必须为6-20位数字或英文", Toast.LENGTH_SHORT).show();
                }else if (uniUserAcc.length() < 6 || uniUserAcc.length() > 20) {
                    Toast.makeText(mContext, "个性化账号必须为6-20位数字或英文", Toast.LENGTH_SHORT).show();
                }else{
                    //注册之后自动登录，显示登陆状态，然后弹框显示 未实名认证，，是否进行实名认证
                    getInStanceProgress(mContext);
                    // The progress shown here is dismissed in message 4 or in the onError
                    // callback.
                    toRegister();
                }
                break;
            }
            case R.id.btnScan:{                 //身份证扫描
                // Camera permission is checked first; the scan starts now or after the grant
                // arrives in onRequestPermissionsResult.
                testPhone();
                break;
            }
            default:break;
        }
    }

    //相机的授权
    private void testPhone(){
        // When permission is missing the request is asynchronous, and testCamera runs later from
        // onRequestPermissionsResult under REQUEST_CAMERA.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            //申请CAMERA权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        } else {
            testCamera();
        }
    }

    //身份证扫描界面
    private void testCamera() {
        Intent intent = new Intent(RegisterActivity.this, IDCardScanActivity.class);
        // The result comes back to onActivityResult under INTO_IDCARDSCAN_PAGE with idcardImg and
        // portraitImg byte arrays.
        intent.putExtra("side", 0);
        intent.putExtra("isvertical", isVertical);
        startActivityForResult(intent, INTO_IDCARDSCAN_PAGE);
    }

    private void showDialog() {
        // The null check means showDialog shows at most one dialog per activity instance.
        if (registerDialog==null){
            registerDialog=new RegisterDialog(mContext);
            registerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            registerDialog.show();
            registerDialog.setOnComfirmClickListener(new RegisterDialog.OnComfirmClickListener() {
                @Override
                public void onComfirmClick() throws IOException {
                    // Confirming closes registration and opens IdCardOcrActivity with the
                    // realNameSign extra.
                    finish();
                    Intent identintent=new Intent(RegisterActivity.this, IdCardOcrActivity.class);
                    identintent.putExtra("realNameSign","realNameSign");
                    startActivity(identintent);
                }
            });
        }
    }

    //身份证识别的网络授权
    private void netWorkWarranty(){
        // Fetching the licence is a network call, so it runs off the main thread and reports
        // through mHandler messages 1 or 2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(RegisterActivity.this);
                IDCardQualityLicenseManager idcardLicenseManager = new IDCardQualityLicenseManager(RegisterActivity.this);
                manager.registerLicenseManager(idcardLicenseManager);
                manager.takeLicenseFromNetwork(uuid);
                // A positive value from checkCachedLicense counts as a granted licence.
                if (idcardLicenseManager.checkCachedLicense() > 0){
                    mHandler.sendEmptyMessage(1);
                }
                else{
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any result from the scan page that carries data is processed.
        if (requestCode == INTO_IDCARDSCAN_PAGE && data !=null) {
            // The progress shown here is dismissed by message 3 or by the error paths in savePhoto
            // and parserJsonString.
            getInStanceProgress(mContext);
            idcardImgs = data.getByteArrayExtra("idcardImg");
            portraitImgs = data.getByteArrayExtra("portraitImg");
            BitmapFactory.decodeByteArray(idcardImgs, 0, idcardImgs.length);
            // Saving the image needs external storage; when that is not yet granted, the save
            // waits for onRequestPermissionsResult with code 12.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
            }else{
                // savePhoto does file and network I/O, so it runs on a new thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        savePhoto();
                    }
                }).start();
            }
        }
    }

    /**
     * 上传身份证照进行识别
     */
    public void savePhoto(){
        Log.i(TAG, "run: "+Environment.getExternalStorageDirectory());
        // The target is the external storage root plus /Photo/ and the current milliseconds with
        // .png, for example 1500000000000.png. The millisecond name keeps successive scans from
        // overwriting each other.
        String DataPath= String.valueOf(Environment.getExternalStorageDirectory());
        String savePath=DataPath+"/Photo/";
        long dataTake=System.currentTimeMillis();
        String jpegName=dataTake+ ".png";
        try{
            ByteArrayInputStream in = new ByteArrayInputStream(idcardImgs);
            File appfile=new File(savePath);
            // mkdirs also creates any missing parent folders.
            if (!appfile.exists()){
                appfile.mkdirs();
            }
            File file=new File(appfile,jpegName);
            FileOutputStream fos=new FileOutputStream(file);
            // Copies the image bytes in 1024-byte chunks until read returns -1.
            byte[] b = new byte[1024];
            int nRead;
            while ((nRead = in.read(b)) != -1) {
                fos.write(b, 0, nRead);
            }
            fos.flush();
            fos.close();
            in.close();
            // upload runs synchronously on this thread, and its response is read afterwards from
            // the jsonString field.
            UploadHelper uploadHelper = new UploadHelper();
            uploadHelper.upload(jpegName,file);
            parserJsonString(uploadHelper.jsonString);
        }catch (NetworkErrorException e){
            e.printStackTrace();
            getDisProgress();
            mHandler.obtainMessage(5, "请求失败！").sendToTarget();
        }catch (FileNotFoundException e){
            e.printStackTrace();
            getDisProgress();
            mHandler.obtainMessage(5, "请求失败！").sendToTarget();
        }catch (IOException e){
            e.printStackTrace();
            getDisProgress();
            mHandler.obtainMessage(5, "请求失败！").sendToTarget();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A camera grant resumes the scan; a camera denial shows a toast.
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                testCamera();
            } else {
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }else if (grantResults.length>0&&requestCode==12){
            if (grantResults[0]==PackageManager.PERMISSION_GRANTED){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        savePhoto();
                    }
                }).start();
            }
        }
    }

    private void parserJsonString(String jsonString){
        // A null response sends no message.
        if (jsonString!=null){
            try{
                JSONObject jsonObject=new JSONObject(jsonString);
                // getString throws JSONException when name, id_card_number or gender is missing;
                // the catch then dismisses the progress and sends message 5.
                name=jsonObject.getString("name");
                idCardNumber=jsonObject.getString("id_card_number");
                gender=jsonObject.getString("gender");
                // The values reach the main thread in a Bundle under the keys that message 3 reads
                // back.
                Message msg=new Message();
                msg.what=3;
                Bundle bundle=new Bundle();
                bundle.putString("name",name);
                bundle.putString("idCardNumber",idCardNumber);
                bundle.putString("gender",gender);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }catch (JSONException e){
                e.printStackTrace();
                getDisProgress();
                mHandler.obtainMessage(5, "解析数据出错，返回数据有问题！").sendToTarget();
            }
        }
    }

    public void toRegister(){
        //注册
        if (editPhoneNum.getText().equals(null)) {
            Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_LONG).show();
        }else{
            JSONObject mjson = new JSONObject();
            try {
                mjson.put("mobile", editPhoneNum.getText().toString());
                mjson.put("password", editLoginPassword.getText().toString());
                mjson.put("mobileCode",editAuthCode.getText().toString());
                mjson.put("unifyUserAcc",edituniUserAcc.getText().toString());
                Log.i(TAG, "onClick: " + mjson.optString("mobile"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The request fields are read from the views at call time, so they match what onClick
            // just validated.
            RegisterRequestParam registerRequestParam = new RegisterRequestParam();
            registerRequestParam.setMobile(editPhoneNum.getText().toString());
            registerRequestParam.setPassword(editLoginPassword.getText().toString());
            registerRequestParam.setMobilecode(editAuthCode.getText().toString());
            registerRequestParam.setUniUserAcc(edituniUserAcc.getText().toString());
            registerRequestParam.toJsonQuery();
            CauAPI.getInstant().registerUnifyUser(this, registerRequestParam, new RegsterRespHandle() {
                @Override
                public void onSuccess(RegsterResp regsterResp) {
                    // Only resultCode 1 counts as success. It posts message 4 with the server
                    // message for the toast and the follow-up login or binding; other codes in
                    // onSuccess trigger nothing.
                    if (regsterResp.getResultCode().equals("1")){
                        mHandler.obtainMessage(4, regsterResp.getMsg()).sendToTarget();
                        if (requestCode != null) {      //由 G4BUnifyCore.register 打开：回复其 RegisterHandler
                            ((RegisterHandler) G4BUnifyCore.getHandle(requestCode)).Success(new com.g4b.unifysdk.unify.caumodel.RegsterResp());
                        }
                    }
                }

                @Override
                public void onError(ErrorResp errorResp) {
                    // Shows the server message and dismisses the progress. When a requestCode was
                    // supplied, it copies resultCode and msg into the SDK's ErrorResp type before
                    // calling the handler.
                    Toast.makeText(RegisterActivity.this, errorResp.getMsg(), Toast.LENGTH_LONG).show();
                    getDisProgress();
                    if (requestCode != null) {
                        com.g4b.unifysdk.unify.caumodel.ErrorResp error = new com.g4b.unifysdk.unify.caumodel.ErrorResp();
                        error.setResultCode(errorResp.getResultCode());
                        error.setMsg(errorResp.getMsg());
                        ((RegisterHandler) G4BUnifyCore.getHandle(requestCode)).Error(error);
                    }
                }
            });
        }
    }

    private void TimerDown() {
        timer = new Timer();
        // A delay of 1000 and a period of 1000 give one tick per second starting a second from
        // now. With index 30, the last tick sends 0 after 30 seconds.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                --index;
                Log.d("F_FindPassword", "index:" + index);
                Message message = new Message();
                message.what = 6;
                message.obj = index;
                mHandler.sendMessage(message);
                // Cancelling at 0 stops the ticks, so the count never goes below zero.
                if (index==0){
                    timer.cancel();
                }
            }
        },1000,1000);
    }

    /**
     * 快速发送验证码
     */
    public void sendSms(String imgAuthCode) {
        // Uses the same phone checks as the code button in onClick.
        if (editPhoneNum.getText().toString().equals("")) {
            Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_LONG).show();
        } else if (!isMobile(editPhoneNum.getText().toString())) {
            Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
        } else {
            final JSONObject mjson = new JSONObject();
            try {
                // The body carries the phone number and the image verification code.
                mjson.put("mobileNo", editPhoneNum.getText().toString());
                mjson.put("validateCode",imgAuthCode);
                Log.i(TAG, "onClick: " + mjson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // execute blocks, which is why the request runs inside a new Thread.
                        Response respose = OkHttpUtils.postString().url(ServerNetAPI.RESTFUL_URL)
                                          .content(
                                                        mjson.toString()
                                                  )
                                          .build()
                                          .execute();
                        String resposes = respose.body().string();
                        JSONObject jsonObject = new JSONObject(resposes);
                        // The casts expect resultCode and msg to be JSON strings.
                        String resultCode = (String) jsonObject.get("resultCode");
                        String resultmsg = (String) jsonObject.get("msg");
                        Log.i(TAG, "run: " + resposes);
                        // resultCode 0 and -103 show the server message via message 5, 1 starts
                        // the countdown via message 7, and other codes produce no message.
                        if (resultCode.equals("0")) {
                            Message msg = new Message();
                            msg.obj = resultmsg;
                            msg.what = 5;
                            mHandler.sendMessage(msg);
                        } else if (resultCode.equals("1")) {
                            Message msg = new Message();
                            msg.what = 7;
                            mHandler.sendMessage(msg);
                        } else if (resultCode.equals("-103")){
                            Message msg = new Message();
                            msg.obj = resultmsg;
                            msg.what = 5;
                            mHandler.sendMessage(msg);
                        }
                    } catch (IOException  e) {
                          e.printStackTrace();
                          Message msg = new Message();
                          msg.obj = "请求失败！";
                          msg.what = 5;
                          mHandler.sendMessage(msg);
                    }catch (JSONException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.obj = "解析数据出错，返回数据有问题！";
                        msg.what = 5;
                        mHandler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * 绑定支付宝账号
     */
    private void BindZFBAccount() {
        // The account and auth code are read on the main thread before the worker starts; the auth
        // code comes from the authCode intent extra.
        final String account=editPhoneNum.getText().toString();
        final String authCode= (String) getIntent().getExtras().get("authCode");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Password grant with auth_comp_expr ac_alipay: the username is the phone
                    // number, the password is the authCode extra, and the SMS code goes in
                    // mobileCode.
                    Response response= OkHttpUtils.post().url(ServerNetAPI.BASE_URL_80+"/caunion/oauth2/" +
                            "access_token?realm=/tyrz/mobile" +
                            "&grant_type=password" +
                            "&client_id=YOUR_CLIENT_ID" +
                            "&client_secret=YOUR_CLIENT_SECRET" +
                            "&username=" + account +
                            "&password=" + authCode +
                            "&scope=sn" +
                            "&auth_comp_expr=ac_alipay"+
                            "&mobileCode="+editAuthCode.getText().toString()).build()
                            .execute();
                    String responseBody=response.body().string();
                    Log.d(TAG,"绑定支付宝账号返回成功");
                    JSONObject object=new JSONObject(responseBody);
                    // A response without access_token or refresh_token throws JSONException and
                    // only prints its stack trace. Otherwise the tokens are saved to both
                    // OpenamStorage and Sp before getInfo is called with the new access token.
                    String access_token=object.getString("access_token");
                    String refresh_token=object.getString("refresh_token");
                    OpenamStorage.saveAccessToken(access_token);
                    OpenamStorage.saveRefreshToken(refresh_token);
                    Sp.putString(Common.access_token, access_token);
                    Sp.putString(Common.refresh_token,refresh_token);
                    getInfo(access_token);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 统一登录并保存用户账户
     */
    private void login() {
            final String loginname = phoneNumber;
            String loginpass = password;
            Date date = new Date(new Date().getTime());
            // The sent password is MD5 of (MD5 of the password followed by the millisecond
            // timestamp), and the same timestamp goes in the timestamp parameter. For a timestamp
            // of 1000, the inner hash string gets 1000 appended before it is hashed again.
            String loginpasmd5 = MD5Util.string2MD5(MD5Util.string2MD5(loginpass) + date.getTime());
            if (loginname.equals("") || loginpass.equals("")) {
                Toast.makeText(this, "请输入账号/密码", Toast.LENGTH_LONG).show();
            } else {
                final JSONObject mjson = new JSONObject();
                try {
                    mjson.put("username", loginname);
                    mjson.put("password", loginpass);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "login: Json登录请求有问题");
                }

                AccessTokenRequestParam param = new AccessTokenRequestParam();
                param.setRealm("/tyrz/mobile");
                param.setUsername(loginname);
                param.setTimestamp(String.valueOf(date.getTime()));
                param.setScope("sn");
                param.setPassword(loginpasmd5);
                param.setAuthCompExpr("ac_unifyac");
                param.setGrantType("password");
                OpenamAPI.getInstance().accessToken(mContext, param, new AccessTokenRespHandle() {
                    @Override
                    public void onSucc(AccessTokenResp accessTokenResp) {
                        String access_token = accessTokenResp.getAccessToken();
                        String refresh_token = accessTokenResp.getRefreshToken();
                        // A success without an access token saves nothing and does not call
                        // getInfo.
                        if (access_token != null) {
                            OpenamStorage.saveAccessToken(access_token);
                            OpenamStorage.saveRefreshToken(refresh_token);
                            // Unlike the binding paths, the login path also stores the mobile
                            // number in OpenamStorage.
                            OpenamStorage.saveMobile(loginname);
                            Sp.putString(Common.access_token, access_token);
                            Sp.putString(Common.refresh_token, refresh_token);
                            Log.i(TAG, "登陆获取token");
                            getInfo(access_token);
                        }
                    }

                    @Override
                    public void onError(com.g4b.shiminrenzheng.openam.model.ErrorResp errorResp) {
                        // A login failure only shows a toast; registration has already succeeded
                        // by this point.
                        Toast.makeText(RegisterActivity.this, errorResp.getError(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

    /**
     * 绑定微信账号
     */
    private void BindWXAccount() {
        final String account=editPhoneNum.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same token request as BindZFBAccount, but auth_comp_expr is ac_wechat.
                    Response response= OkHttpUtils.post().url(ServerNetAPI.BASE_URL_80+"/caunion/oauth2/" +
                            "access_token?realm=/tyrz/mobile" +
                            "&grant_type=password" +
                            "&client_id=YOUR_CLIENT_ID" +
                            "&client_secret=YOUR_CLIENT_SECRET" +
                            "&username=" + account +
                            "&password=" + Sp.getString(Common.WEIXIN_CODE(OpenamStorage.readUnifyUserId())) +
                            "&scope=sn" +
                            "&auth_comp_expr=ac_wechat&mobileCode="+editAuthCode.getText().toString()).build()
                            .execute();
                    Log.i(TAG, "run: 已获取微信的code");
                   String responseBody=response.body().string();
                    JSONObject object=new JSONObject(responseBody);
                    String access_token=object.getString("access_token");
                    String refresh_token=object.getString("refresh_token");
                    OpenamStorage.saveAccessToken(access_token);
                    OpenamStorage.saveRefreshToken(refresh_token);
                    Sp.putString(Common.access_token, access_token);
                    Sp.putString(Common.refresh_token,refresh_token);
                    Log.d(TAG,"绑定微信账号返回成功");
                    getInfo(access_token);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static boolean isMobile(String number) {
        // Eleven digits: a 1, then one of 3-9, then nine more digits. matches needs the whole
        // string to fit, so 13812345678 passes while 12812345678 and 1381234567 fail.
        String num = "[1][3-9]\\d{9}";
        // Null or empty input returns false before the pattern is applied.
        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            return number.matches(num);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start here pairs with onPageEnd in onPause, and each is called before the
        // matching session call.
        MobclickAgent.onPageStart ("RegisterActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterActivity");
        MobclickAgent.onPause(this);
    }
}
