/*
 * Collects a cardholder's name and ID number, checks them through a real-name verification call,
 * and then starts the next screen named by the "realNameSign" extra. On start, a worker thread
 * fetches an ID-card license over the network and reports back to mHandler, which shows either the
 * scan and continue buttons or a retry button. Scan results arrive in onActivityResult. A
 * front-side image is saved under the files directory and uploaded. For request 15, bytes from
 * ExtendedDataHolder go through G4BOCRApi. parserJsonString stores the OCR name and number in
 * fields and posts message 3, so the handler fills the text boxes on the UI thread. Pressing
 * btnToFace validates the number, strips spaces from the name, calls G4BUnify_realNameVerify, and
 * routes onward on success.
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
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.shiminrenzheng.Entity.ExtendedDataHolder;
import com.g4b.shiminrenzheng.MainActivity;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.base.BaseActivity;
import com.g4b.shiminrenzheng.util.G4BOCRApi;
import com.g4b.shiminrenzheng.util.IdcardVerifyUtil;
import com.g4b.unifysdk.G4BUnifyCore;
import com.g4b.unifysdk.unify.handle.RealNameVerifyHandle;
import com.megvii.idcardlib.IDCardScanActivity;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.youtu.UploadHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardOcrActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the front-side scan. The back-side scan uses the literal 99, and the
     * ExtendedDataHolder upload path uses 15.
     */
    private  static final int INTO_IDCARDSCAN_PAGE = 100;
    /**
     * Permission request codes passed to requestPermissions; onRequestPermissionsResult maps 6 to
     * a front scan and 7 to a back scan.
     */
    private static final int REQUEST_CAMERA = 6;
    private static final int REQUEST_CAMERA2 = 7;
    /**
     * Written by parserJsonString before it posts message 3, so both are non-null whenever the
     * handler reads them for that message.
     */
    private String name = null;
    private String idCardNumber = null;
    /**
     * Base64 (DEFAULT flags) of the scanned front and back images, set in onActivityResult.
     */
    private String identFrontPicBase64 = null;
    private String identBackPicBase64 = null;
    /**
     * Raw bytes of the "portraitImg" extra returned with a front-side scan.
     */
    private byte[] portraitImgs;
    private EditText editIdCardName;
    private EditText editIdCardNumber;
    private Button btnFront;
    private Button btnToMain;
    private Button btnToFace;
    private ImageButton btn_back;
    private Button againWarrantyBtn;
    private LinearLayout barLinear;
    private TextView WarrantyText;
    private ProgressBar WarrantyBar;
    private String realNameSign;
    private String signText;
    private String source;
    private String uuid;
    private String testterminalId = "testterminalId";
    private String testterminalKey = "testterminalKey";
    /**
     * Passed to the scan activity as the "isvertical" extra; it keeps Java's default of false
     * here.
     */
    boolean isVertical;

    @Override
    protected void init() {
        btnFront = (Button) findViewById(R.id.btnFront);
        btnToMain = (Button) findViewById(R.id.btnToMain);
        btnToFace = (Button) findViewById(R.id.btnToFace);
        editIdCardName= (EditText) findViewById(R.id.editIdCardName);
        editIdCardNumber= (EditText) findViewById(R.id.editIdCardNumber);

        btnFront.setOnClickListener(this);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btnToMain.setOnClickListener(this);
        btnToFace.setOnClickListener(this);
        // getExtras() must be non-null, so the launching Intent has to carry extras; realNameSign
        // must also be present, because dispatchStartActivity calls equals on it.
        realNameSign = (String) getIntent().getExtras().get("realNameSign");
        signText = (String) getIntent().getExtras().get("signText");
        barLinear = (LinearLayout) findViewById(R.id.loading_layout_barLinear);
        WarrantyText = (TextView) findViewById(R.id.loading_layout_WarrantyText);
        WarrantyBar = (ProgressBar) findViewById(R.id.loading_layout_WarrantyBar);

        againWarrantyBtn = (Button) findViewById(R.id.loading_layout_againWarrantyBtn);
        againWarrantyBtn.setOnClickListener(this);
        // Runs last because it touches barLinear, againWarrantyBtn, WarrantyText and WarrantyBar,
        // which must already be looked up.
        netWorkWarranty();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_idcard_verify;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), since every findViewById there depends on it.
        setContentView(getLayoutId());

        init();


    }

    /**
     * Puts the screen in its loading state and hides the retry button; the retry button calls this
     * method again, which resets the same views.
     */
    private void netWorkWarranty(){
        barLinear.setVisibility(View.VISIBLE);
        againWarrantyBtn.setVisibility(View.GONE);
        WarrantyText.setText("正在联网授权...");
        WarrantyBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //初始化sdk
                Manager manager = new Manager(IdCardOcrActivity.this);
                IDCardQualityLicenseManager idcardLicence = new IDCardQualityLicenseManager(IdCardOcrActivity.this);
                manager.registerLicenseManager(idcardLicence);
                // A blocking network call, which is why the whole license step runs on a separate
                // thread instead of the UI thread.
                manager.takeLicenseFromNetwork(uuid);
                // A positive cached-license value counts as success and posts 1; zero or a
                // negative value posts 2.
                if (idcardLicence.checkCachedLicense() > 0) {//判断授权是否成功，然后通知主线程
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }
    /**
     * Messages from worker and OkHttp threads are applied here, on the thread that created the
     * handler. 1/2 report the license result, 3 means OCR fields are ready, 6 shows a toast, 7
     * carries the OCR reply of request 15, and 8 dismisses progress and shows a toast.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // License granted: hide the loading panel and reveal the scan and continue buttons.
            if (msg.what == 1) {
                barLinear.setVisibility(View.GONE);
                btnFront.setVisibility(View.VISIBLE);
               btnToFace.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {
                againWarrantyBtn.setVisibility(View.VISIBLE);
                btnToFace.setVisibility(View.GONE);
                WarrantyText.setText("联网授权失败，请点击按钮重新授权");
                WarrantyBar.setVisibility(View.GONE);
               btnFront.setVisibility(View.GONE);
            }else if(msg.what == 6){
                String result = (String) msg.obj;
                Toast.makeText(mContext, result,Toast.LENGTH_SHORT).show();


            }else if(msg.what == 3){
                // name.length() bounds the copy, so the whole string is shown; e.g. a 3-character
                // name copies chars 0..2.
                editIdCardName.setText(name.toCharArray(),0,name.length());
                editIdCardNumber.setText(idCardNumber.toCharArray(),0,idCardNumber.length());

            }else if(msg.what == 7){
                // Request-15 replies are parsed here on the UI thread, unlike front-scan replies,
                // which are parsed on the worker.
                parserJsonString((String) msg.obj);
            }else if(msg.what == 8){
                // Failure path from either upload route: close the progress dialog, then show the
                // message text.
                getDisProgress();
                String result = (String) msg.obj;
                Toast.makeText(mContext, result,Toast.LENGTH_SHORT).show();

            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFront:
                break;
            case R.id.loading_layout_againWarrantyBtn:
                netWorkWarranty();
                break;
            // Both this and btnToMain open MainActivity without calling finish(), so this screen
            // stays on the back stack.
            case R.id.btn_back:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);

                break;
            case R.id.btnToMain:
                Intent intent1 = new Intent(this, MainActivity.class);
                startActivity(intent1);

                break;
            case R.id.btnToFace:
                // Both fields must be non-empty; a field holding only spaces passes this check and
                // is left to the validation below.
                if(editIdCardName.getText().toString().equals("") ||(editIdCardNumber.getText().toString().equals(""))){
                    Toast.makeText(mContext,"请拍摄或输入身份证资料!",Toast.LENGTH_SHORT).show();
                }else{
                    final String cardName = editIdCardName.getText().toString();
                    final String cardNumber = editIdCardNumber.getText().toString();
                    // The dialog opened here is closed on every outcome below: an invalid number,
                    // Error, or Success.
                    getInStanceProgress(mContext);
                    //对身份证进行处理
                    if(IdcardVerifyUtil.isValidatedAllIdcard(cardNumber)){
                        // Only spaces are removed, and only from the name; e.g. "张 三" becomes
                        // "张三", while the number is sent exactly as typed.
                        final String nameWithoutSpaces= cardName.replace(" ","");

                        G4BUnifyCore.G4BUnify_realNameVerify(this,nameWithoutSpaces, cardNumber, new RealNameVerifyHandle() {
                            @Override
                            public void Error(String s) {
                                // On a failed verification the user is sent to MainActivity, and
                                // the service's error text is logged and shown.
                                Intent intent = new Intent(mContext, MainActivity.class);
                                startActivity(intent);
                                getDisProgress();
                                Log.d("IdCardOcrActivity实名失败：", s);
                                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void Success(String s) {
                                // Routes first, then closes the dialog, using the space-stripped
                                // name that was verified.
                                dispatchStartActivity(nameWithoutSpaces,cardNumber);
                                getDisProgress();
                            }
                        });
                    }else{
                        Toast.makeText(mContext, "请输入正确的身份证号码!", Toast.LENGTH_SHORT).show();
                        getDisProgress();
                    }
                }

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held key (repeat count 0) opens MainActivity; super.onKeyDown
        // still runs, so default back handling follows.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Log.d(TAG, "onKeyDown()");
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

        }

        return super.onKeyDown(keyCode, event);
    }


    private void dispatchStartActivity(String cardName,String cardNumber){


        // The first three checks are separate ifs, not part of the else-if chain below. Each value
        // matches at most one branch, so for "faceLogin" the chain is still evaluated but nothing
        // more starts. An unlisted value starts nothing, and this screen stays open.
        if(realNameSign.equals("QRcodeCertLogin")){
            //二维码证书登录
            Intent intent = new Intent(mContext, faceActivity.class);
            // Only this QR-certificate branch passes the card data to faceActivity; the two
            // ConfirmLoginActivity branches pass just the label, service sign and signText.
            intent.putExtra("signText", signText);
            intent.putExtra("cert1", "QRcodeCertLogin");
            intent.putExtra("cardName", cardName);
            intent.putExtra("cardNumber", cardNumber);
            startActivity(intent);
        }
        if(realNameSign.equals("faceLogin")){
            //人脸登录
            Intent intent = new Intent(mContext, ConfirmLoginActivity.class);
            intent.putExtra("label", "ac_facedect");
            intent.putExtra("serviceSign", "activity");
            intent.putExtra("signText", signText);
            startActivity(intent);
        }
        if(realNameSign.equals("QRcodeLogin")){
            //刷码登录
            Intent intent = new Intent(mContext, ConfirmLoginActivity.class);
            intent.putExtra("label", "ac_accesstoken");
            intent.putExtra("serviceSign", "activity");
            intent.putExtra("signText", signText);
            startActivity(intent);
        }
        //判断是哪个Activity过来的
        if(realNameSign.equals("realNameSign")) {
            Intent intent = new Intent(this, faceActivity.class);
            intent.putExtra("cert1", "cert1");
            intent.putExtra("cardName", cardName);
            intent.putExtra("cardNumber", cardNumber);
            startActivity(intent);
            finish();
        }else if(realNameSign.equals("confirmIdCard") || realNameSign.equals("bridge3appIdCard")) {
            //验证通过结束本界面
            setResult(12, new Intent().putExtra("cardName", cardName).putExtra("cardNumber", cardNumber));
            finish();
        }else if(realNameSign.equals("register")) {
            Intent intent = new Intent(this, faceActivity.class);
            intent.putExtra("cert1", "register");
            intent.putExtra("cardName", cardName);
            intent.putExtra("cardNumber", cardNumber);
            startActivity(intent);
            finish();
        }else if(realNameSign.equals("mainActivity")) {
            //从MainActivity过来
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }else if(realNameSign.equals("dataSignServices")) {
            //从签名服务过来
            noRealMan(cardName,cardNumber);
            finish();
        }else if(realNameSign.equals("dataSignActivity")) {
            //从签名服务过来
            noRealMan(cardName,cardNumber);
            finish();
        }
    }
    private void noRealMan(String cardName,String cardNumber){
        // Opens faceActivity with cert1 "dataSignActivity" and the card data, adding
        // FLAG_ACTIVITY_NEW_TASK to the launch.
        Intent intent = new Intent(this, faceActivity.class);
        intent.addCategory(Intent.CATEGORY_DEFAULT);//设置默认节点
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置任务栈
        intent.putExtra("cert1", "dataSignActivity");
        intent.putExtra("cardName", cardName);
        intent.putExtra("cardNumber", cardNumber);
        startActivity(intent);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back-side scan result; the null check guards against a cancelled scan that returns no
        // Intent.
        if (requestCode == 99 && data != null) {
            final byte[] idCardBackImg = data.getByteArrayExtra("idcardImg");
            identBackPicBase64 = Base64.encodeToString(idCardBackImg, Base64.DEFAULT);
            BitmapFactory.decodeByteArray(idCardBackImg, 0, idCardBackImg.length);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String DataPath = String.valueOf(getFilesDir());
                    String savePath = DataPath + "/Photo/";
                    long dataTake = System.currentTimeMillis();
                    // Files are named from the current millisecond count, e.g. 1234567890123.png,
                    // so two saves in the same millisecond would share a name.
                    String jpegName = dataTake + ".png";

                    try {
                        ByteArrayInputStream in = new ByteArrayInputStream(idCardBackImg);
                        File appfile = new File(savePath);
                        // mkdir creates only the final "Photo" level, which is enough because
                        // getFilesDir() already exists.
                        if (!appfile.exists())
                            appfile.mkdir();
                        File file = new File(appfile, jpegName);
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] b = new byte[1024];
                        int nRead;
                        // Copies in 1024-byte chunks; e.g. a 2500-byte image is read as 1024, 1024
                        // and 452 bytes, then -1 ends the loop.
                        while ((nRead = in.read(b)) != -1) {
                            fos.write(b, 0, nRead);
                        }
                        fos.flush();
                        fos.close();
                        in.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            });


        }

        if (requestCode == INTO_IDCARDSCAN_PAGE) {
            // A null Intent means the front scan was cancelled, so no dialog is opened and nothing
            // is uploaded.
            if (data == null) {
                return;
            }
            // The scan activity returns the card image under "idcardImg" and the face crop under
            // "portraitImg".
            final byte[] idCardFrontImg = data.getByteArrayExtra("idcardImg");
            identFrontPicBase64 = Base64.encodeToString(idCardFrontImg, Base64.DEFAULT);
            portraitImgs = data.getByteArrayExtra("portraitImg");
            BitmapFactory.decodeByteArray(idCardFrontImg, 0, idCardFrontImg.length);
            // parserJsonString dismisses this dialog once a non-null response string arrives;
            // a failed save or upload dismisses it through message 8.
            getInStanceProgress(mContext);
            // Saving and uploading are both blocking I/O, so they run on a worker; results return
            // only through parserJsonString or message 8.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String DataPath = String.valueOf(getFilesDir());
                    String savePath = DataPath + "/Photo/";
                    long dataTake = System.currentTimeMillis();
                    String jpegName = dataTake + ".png";
                    try {
                        ByteArrayInputStream in = new ByteArrayInputStream(idCardFrontImg);
                        File appfile = new File(savePath);
                        if (!appfile.exists())
                            appfile.mkdir();
                        File file = new File(appfile, jpegName);
                        FileOutputStream fos = new FileOutputStream(file);
                        byte[] b = new byte[1024];
                        int nRead;
                        while ((nRead = in.read(b)) != -1) {
                            fos.write(b, 0, nRead);
                        }
                        fos.flush();
                        fos.close();
                        in.close();
                        //上传到腾讯端上，腾讯端上OCR
                        UploadHelper uploadHelper = new UploadHelper();
                        // The upload is synchronous here: jsonString is read right after upload
                        // returns and parsed on this worker thread.
                        uploadHelper.upload(jpegName,file);
                        Log.d("UploadHelper","qingqiu"+uploadHelper.jsonString);
                        parserJsonString(uploadHelper.jsonString);
                    } catch (NetworkErrorException e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(8, "请求失败"));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(8, "请求失败"));
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(8, "请求失败"));
                    }

        }

    }).start();
}


   // For this path the image bytes come through the ExtendedDataHolder singleton under "idCard",
   // not through the Intent; without that key nothing happens.
   if (requestCode == 15 && resultCode == 16){


    ExtendedDataHolder extras = ExtendedDataHolder.getInstance();
     if (extras.hasExtra("idCard")) {
        final byte[] idCard = (byte[]) extras.getExtra("idCard");

        Log.d("MainActivity", "resultCode:" + resultCode);
        Log.d("MainActivity", "idCard:" + idCard);
         getInStanceProgress(mContext);
        // OkHttp invokes both callbacks off the UI thread, so they only post messages to mHandler
        // and never touch views.
        G4BOCRApi.uploadMultiFile(idCard, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.what = 8;
                message.obj = "请求失败";
                mHandler.sendMessage(message);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Reads the whole response body as one string before posting it as message 7 for
                // parsing.
                String jsonString = response.body().string();
                Log.d("UploadHelper","qingqiu"+jsonString);
                Message message = new Message();
                message.what = 7;
                message.obj = jsonString;
                mHandler.sendMessage(message);
            }
        });
    }

}
        // Called for every request code after the cases above are handled.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Runs on the worker thread or for message 7; the fields reach the EditTexts via message 3.
     * getString throws when "name" or "id_card_number" is missing, and then no message is sent.
     */
    private void parserJsonString(String jsonString){
        if(jsonString != null){
            try {
                // The dialog is closed before parsing, so a malformed reply still closes it, but
                // no fields are updated in that case.
                getDisProgress();
                JSONObject jsonObject = new JSONObject(jsonString);
                // For a reply like {"name":"…","id_card_number":"…"}, both fields are set and
                // message 3 follows.
                name = jsonObject.getString("name");
                idCardNumber = jsonObject.getString("id_card_number");

                Message message = new Message();
                message.what = 3;
                mHandler.sendMessage(message);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
//权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant for 6 starts a front scan (request 100), and grant for 7 starts a back scan
        // (request 99); a denial or an empty result only shows a toast.
        if (requestCode == REQUEST_CAMERA) {
            // If request is cancelled, the result arrays are empty.
            if ((grantResults.length > 0) && (grantResults[0]
                    == PackageManager.PERMISSION_GRANTED)) {
                testCamera(0,INTO_IDCARDSCAN_PAGE);
            } else {
                // Permission Denied
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CAMERA2) {
            // If request is cancelled, the result arrays are empty.
            if ((grantResults.length > 0) && (grantResults[0]
                    == PackageManager.PERMISSION_GRANTED)) {
                testCamera(1, 99);
            } else {
                // Permission Denied
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 12) {
            if ((grantResults.length > 0) && (grantResults[0]
                    == PackageManager.PERMISSION_GRANTED)) {
                // For request 12, testPhone checks again; since the permission is now granted, it
                // goes straight to the front scan.
                testPhone(0,INTO_IDCARDSCAN_PAGE,REQUEST_CAMERA);
            } else {
                // Permission Denied
                Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * The last parameter is the request code that onRequestPermissionsResult later uses to choose
     * the follow-up scan.
     */
    private void testPhone(int type,int code,int permissionRequestCode) {
        //检查相应的权限是否开启，如果开启了则直接调用startActivityForResult（）来做相应的实名认证，否则则需要申请Android危险的权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // The result is handled asynchronously in onRequestPermissionsResult under
            // permissionRequestCode, which then starts the scan.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    permissionRequestCode);
        } else {
            // With the permission already granted, the scan starts immediately using the given
            // side and request code.
            testCamera(type, code);
        }
    }

    private void testCamera(int type, int code) {
        Intent intent = new Intent(this, IDCardScanActivity.class);
        //0：正面；1：反面
        intent.putExtra("side", type);
        intent.putExtra("isvertical", isVertical);
        // The request code picks the branch in onActivityResult: 100 handles the front side, and
        // 99 handles the back side.
        startActivityForResult(intent, code);
    }




}
