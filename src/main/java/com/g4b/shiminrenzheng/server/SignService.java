/*
 * Bound AIDL service that lets other processes ask this app to sign data. A client binds, then
 * registers an ITaskCallback. Registering also installs the static onServerHandler, whose Success
 * and Error save the result in signtokenresult and broadcast it to every registered callback.
 * SignFile and SignFile2 parse fields from the caller's JSON and start a signing activity by
 * implicit action, limited to this package. Malformed JSON is reported back through error().
 */
package com.g4b.shiminrenzheng.server;

import Interface.onServerHandler;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.g4b.Bridge3appInterface;
import com.g4b.ITaskCallback;
import com.g4b.shiminrenzheng.R;
import com.g4b.shiminrenzheng.activity.IdCardOcrActivity;
import com.g4b.shiminrenzheng.activity.faceActivity;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.shiminrenzheng.util.UpdateAppUtil;
import com.g4b.shiminrenzheng.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SignService extends Service{
    private static final String TAG = "SignService";
    /**
     * Public and static, so it can be reached without a service instance. It stays null until a
     * client registers a callback, and error() drops messages while it is null.
     */
    public static onServerHandler onServerHandler;
    /**
     * Set only by the second constructor. When it is null, activities are started from the
     * service's own context.
     */
    private Context context;
    private Dialog mDialog;
    private getCertInfoListener getCertInfoListener;
    public SignService(){

    }
    /**
     * Lets the signing methods run on an instance built directly, with activities launched from
     * the given context.
     */
    public SignService(Context context){
        this.context = context;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // kill unregisters every callback and stops any later broadcast on this list.
        mRcbList.kill();
    }
    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    //使用RemoteCallbackList
    final RemoteCallbackList<ITaskCallback> mRcbList =
            new RemoteCallbackList<ITaskCallback>();
    /**
     * A one-element array so the anonymous handler can overwrite the latest result or error
     * message.
     */
    final String[] signtokenresult = new String[]{null}; // 存储签名结果的容器
    @Override
    public IBinder onBind(Intent intent) {

        // Every bind returns the same stub, so all clients share one callback list.
        return mBinder;
    }

    //创建Stub对象
    private final Bridge3appInterface.Stub mBinder = new Bridge3appInterface.Stub() {

        // 跨进程计算两数之和
        @Override
        public int basicsum(int a, int b) throws RemoteException {

            Log.i(TAG, "basicsum: a=" + a + " b=" + b + " sum=" + (a + b));
            return a+b;
        }

        /*
            @param Json 服务端方法的签名数据
         */
        @Override
        public void SignFile(String Json) throws RemoteException {
           signFile(Json);
        }

        // The app update step runs only when a certificate serial is stored for the current
        // unified user id. Of the arguments, only Json, idCardNum and userName reach the activity
        // launch.
        @Override
        public void SignFile2(String Json,String idCardNum,String userName,String userMobile,String credibleOrgAcc,String signature
                ,String timstamp) throws RemoteException {
            // 本地已有证书时检查应用更新
            if (Sp.getString(Common.certSn(OpenamStorage.readUnifyUserId()))!=null){
                UpdateAppUtil.moveCertInfoToIndex(SignService.this);
            }
            signFile2(Json, idCardNum, userName, userMobile, credibleOrgAcc, signature, timstamp);

        }

        @Override
        public void dataSign(String Json,String name ,String idcNum,String realManSignture,String timstamp) throws RemoteException {

        }

        @Override
        public void registerCallback(ITaskCallback cb) throws RemoteException {
            Log.d(TAG, "ITaskBinder registerCallback: " + (cb != null));
            // A null callback is ignored, and no handler is installed for it.
            if (cb != null) {
                mRcbList.register(cb);

                // Each registration replaces the static handler. Every version broadcasts to the
                // whole list, so all registered callbacks still get each result.
                onServerHandler = new onServerHandler() {
                    @Override
                    public void Success(String result) {
                        signtokenresult[0] = result;
                        // beginBroadcast returns the number of callbacks. It must be paired with
                        // finishBroadcast and must not be entered again before that, so Success
                        // and Error must not run at the same time.
                        final int N = mRcbList.beginBroadcast();
                        // 遍历回调函数。
                        Log.d(TAG, "RemoteCallbackList N: " + N);
                        for (int i = 0; i < N; i++) {
                            try {
                                // A RemoteException from a dead client is logged, and the loop
                                // still reaches the remaining callbacks.
                                mRcbList.getBroadcastItem(i).actionPerformed(result);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                             }
                        }
                        mRcbList.finishBroadcast();
                    }
                    @Override
                    public void Error(String errorMsg) {
                        // Works like Success, but stores and sends the error text.
                        signtokenresult[0] = errorMsg;
                        final int N = mRcbList.beginBroadcast();
                        // 遍历回调函数。
                        Log.d(TAG, "RemoteCallbackList N: " + N);
                        for (int i = 0; i < N; i++) {
                            try {
                                mRcbList.getBroadcastItem(i).actionPerformed(errorMsg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        mRcbList.finishBroadcast();
                    }
                };
            }
        }


        @Override
        public void unregisterCallback(ITaskCallback cb) throws RemoteException {

            Log.d(TAG, "ITaskBinder unregisterCallback: " + (cb != null));
            // A null callback is ignored.
            if (cb != null)
                mRcbList.unregister(cb);
        }

        @Override
        public String getPhone() throws RemoteException {
            return null;
        }
        @Override
        public String getCertInfo() throws RemoteException {
            return null;
        }
    };



    /**
     * The expected JSON has action and userInfo at the top level, plus params with authzInfo,
     * sigFileInfo, resulthandle1 and idCardNumber. If any key is missing, a JSONException makes
     * error() report the problem, and no activity starts. action and userInfo must exist even
     * though they are not forwarded.
     */
    private void toBridgeActivity(String Json,String userName) {
        String[] jsonToString = new String[5];
        Log.d(TAG, Json.toString());
        try {
            JSONObject json = new JSONObject(Json);
            JSONObject object = (JSONObject) json.get("userInfo");
            OpenamStorage.readUnifyUserId();
            OpenamStorage.readUnifyUserId();

            JSONObject paramsjson = (JSONObject) json.get("params");
            jsonToString[1] = paramsjson.getString("authzInfo");
            jsonToString[0] = paramsjson.getString("sigFileInfo");
            jsonToString[2] = paramsjson.getString("resulthandle1");
            jsonToString[3] = paramsjson.getString("idCardNumber");
            jsonToString[4] = json.getString("action");
        } catch (JSONException e) {
            e.printStackTrace();
            error("请求的参数数据出现问题！");
            return;
        }
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        // setPackage limits the implicit action to activities in this app.
        Intent intent = new Intent("bridge.app");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("authzinfo", jsonToString[1]);
        intent.putExtra("signfileinfo", jsonToString[0]);
        intent.putExtra("resulthandle",jsonToString[2]);
        intent.putExtra("idCardNumber",jsonToString[3]);
        intent.putExtra("userName",userName);
        if (context!=null){
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        }else {
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
    }

    /**
     * An empty idCardNum goes straight to toBridgeActivity. Any other value goes through realName,
     * which also ends in toBridgeActivity, so both paths start the same activity.
     */
    public void signFile2(String Json,String idCardNum,String userName,String userMobile,String credibleOrgAcc,String signature
                        ,String timstamp) {
        if (idCardNum.equals("")){
            toBridgeActivity(Json,userName);
        }else
            realName(Json, userName,idCardNum);
    }



    /**
     * Parses the same fields as toBridgeActivity, but starts the bridge2.app action and sends no
     * userName extra.
     */
    public void signFile(String Json) {
        String jsonToString[] = new String[5];
        Log.d(TAG, Json.toString());
        try {
            JSONObject json = new JSONObject(Json);
            JSONObject object = (JSONObject) json.get("userInfo");
            OpenamStorage.readUnifyUserId();
            OpenamStorage.readUnifyUserId();

            JSONObject paramsjson = (JSONObject) json.get("params");
            jsonToString[1] = paramsjson.getString("authzInfo");
            jsonToString[0] = paramsjson.getString("sigFileInfo");
            jsonToString[2] = paramsjson.getString("resulthandle1");
            jsonToString[3] = paramsjson.getString("idCardNumber");
            jsonToString[4] = json.getString("action");
        } catch (JSONException e) {
            e.printStackTrace();
            error("请求的参数数据出现问题！");
            return;
        }
        Intent intent = new Intent("bridge2.app");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("authzinfo", jsonToString[1]);
        intent.putExtra("signfileinfo", jsonToString[0]);
        intent.putExtra("resulthandle",jsonToString[2]);
        intent.putExtra("idCardNumber",jsonToString[3]);
        if (context!=null){
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        }else {
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
    }

    private void onGetCertInfoListener(getCertInfoListener getCertInfoListener){
        this.getCertInfoListener = getCertInfoListener;

    }

    /**
     * Callback pair for certificate lookups, stored through onGetCertInfoListener.
     */
    public interface getCertInfoListener{
        public void onSuccess();
        public void onFaild();

    }

    // 没有登录
    private void noLogin(){

        Toast.makeText(this, "您还没有登录", Toast.LENGTH_SHORT).show();
        // The loginSign extra tells LoginActivity that the request came in through this service.
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.addCategory("android.intent.category.DEFAULT");
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loginIntent.putExtra("loginSign","bridge3appLogin");
        startActivity(loginIntent);
    }

    // 没有实名认证
    private void noRealName(){

        Toast.makeText(this, "您还没有进行实名认证", Toast.LENGTH_SHORT).show();
        // The realNameSign extra marks the entry point for the ID card OCR screen.
        Intent intent = new Intent(this, IdCardOcrActivity.class);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("realNameSign","bridge3appIdCard");
        startActivity(intent);
    }

    // 没有进行实人认证
    private void  noRealMan(){

        Toast.makeText(this, "您还没有进行实人认证", Toast.LENGTH_SHORT).show();
        Intent intent1 = new Intent(this, faceActivity.class);
        intent1.addCategory("android.intent.category.DEFAULT");
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtra("cert1","bridge3appFace");
        startActivity(intent1);
    }

    // 没有证书
    private void noCert() {

        Toast.makeText(this, "您还没有证书", Toast.LENGTH_SHORT).show();
        // Opens the same face activity as noRealMan. The cert1 value is what tells the two cases
        // apart.
        Intent intent1 = new Intent(this, faceActivity.class);
        intent1.addCategory("android.intent.category.DEFAULT");
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtra("cert1","bridge3appCertSign");
        startActivity(intent1);
    }

    // 加载进度框
    public void getInStanceProgress(Context context){

        // The dialog needs a context that can host a window, such as an activity. The service
        // context is not used here.
        mDialog = new Dialog(context, R.style.progress_dialog);
        mDialog.setContentView(R.layout.dialog_load);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);


        TextView msg = (TextView) mDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("卖力加载中");

        mDialog.show();
    }
    /**
     * Dismisses only the most recently created dialog, since each call to getInStanceProgress
     * replaces mDialog.
     */
    public void getDisProgress(){
        if (mDialog != null) {
            mDialog.dismiss();
        }else {

            Log.i(TAG, "getDisProgress: 等待框为空！！！");
        }
    }



    private void realName(String Json,String name ,String idcNum){

        toBridgeActivity(Json,name);
    }


    /**
     * Builds {"code":"0","msg":msg} and hands it to the handler's Error, which stores it and
     * broadcasts it to all registered callbacks.
     */
    public void error(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "0");
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (onServerHandler != null) onServerHandler.Error(jsonObject.toString());

    }


}
