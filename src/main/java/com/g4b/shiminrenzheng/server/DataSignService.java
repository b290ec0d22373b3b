/*
 * Exposes a bound AIDL service through which another app asks for data to be signed. The signing
 * work is handed to an activity in this app, and the outcome comes back to the caller later. A
 * client binds, then calls registerCallback, which installs the static onServerHandler, and then
 * calls dataSign. dataSign checks the request JSON and launches the "dataSign.app" activity.
 * Results reach clients only when code calls onServerHandler.Success or Error, directly or through
 * success and error here. The handler then sends the JSON message to every callback in mRcbList.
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

import com.g4b.Bridge3appInterface;
import com.g4b.ITaskCallback;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Sp;
import com.g4b.shiminrenzheng.util.UpdateAppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSignService extends Service {
    private static final String TAG = "DataSignService";
    private Dialog progressDialog;
    /**
     * Holds the remote client callbacks. RemoteCallbackList drops an entry when its client process
     * dies, and kill() in onDestroy unregisters all the remaining entries.
     */
    final RemoteCallbackList<ITaskCallback> mRcbList = new RemoteCallbackList<>();
    /**
     * A one-element array, so the anonymous handler can overwrite the last Success or Error
     * payload even though the captured reference is final.
     */
    final String[] signtokenresult = {null};
    /**
     * Static, so any code in the process can report a result without a reference to this service.
     * It stays null until the first non-null registerCallback.
     */
    public static onServerHandler onServerHandler;
    /**
     * Set only by the one-argument constructor. When it is null, toBridgeActivity starts the
     * activity from the service itself.
     */
    private Context context;

    public DataSignService(){}
    public DataSignService(Context context){
        this.context=context;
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
        mRcbList.kill();
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    @Override
    public IBinder onBind (Intent intent){
        return mBinder;
    }
    /**
     * The one binder returned by onBind to every client, so all clients share this stub and the
     * same callback list.
     */
    private final Bridge3appInterface.Stub mBinder= new Bridge3appInterface.Stub(){


        @Override
        public void SignFile(String jsonStr) throws RemoteException {

        }

        @Override
        public int basicsum(int a, int b) throws RemoteException {
            Log.i(TAG, "basicsum: a="+a+ " b="+b+" sum="+(a+b));
            return a+b;
        }
        @Override
        public void dataSign(String json, String name, String idcNum, String mSecret, String timstamp) throws RemoteException {
            // If a certificate serial is stored under the current unified user id, UpdateAppUtil
            // moves the certificate info before signing starts. This runs synchronously, ahead of
            // startDataSign.
            if(Sp.getString(Common.certSn(OpenamStorage.readUnifyUserId()))!=null){
                UpdateAppUtil.moveCertInfoToIndex(DataSignService.this);
            }
            startDataSign(json,name,idcNum,mSecret,timstamp);
        }

        @Override
        public void SignFile2(String json, String idCardNumber, String userName, String userMobile, String credibleOrgAcc, String signature, String timstamp) throws RemoteException {

        }

        @Override
        public String getPhone() throws RemoteException {
            return null;
        }

        @Override
        public void registerCallback(ITaskCallback cb) throws RemoteException {
            Log.d(TAG, "ITaskBinder registerCallback: " + (cb != null));
            if (cb != null) {
                mRcbList.register(cb);
                // Each registration replaces the static handler. The new handler broadcasts to
                // mRcbList, which still holds every earlier registrant, so all clients keep
                // receiving results.
                DataSignService.onServerHandler =new onServerHandler() {
                    @Override
                    public void Success(String result) {
                        signtokenresult[0] =result;
                        // beginBroadcast takes a snapshot of the list and must be paired with
                        // finishBroadcast below. A RemoteException from one client is caught, so
                        // the remaining clients are still notified.
                        final int N = mRcbList.beginBroadcast();
                        Log.d(TAG, "RemoteCallbackList N: " + N);
                        for (int i = 0; i < N; i++) {
                            try {
                                mRcbList.getBroadcastItem(i).actionPerformed(result);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        mRcbList.finishBroadcast();
                    }

                    @Override
                    public void Error(String error) {
                        // Errors travel through the same actionPerformed channel as successes.
                        // Clients tell them apart by the code field that error() or success()
                        // sets.
                        signtokenresult[0] =error;
                        final int N = mRcbList.beginBroadcast();
                        Log.d(TAG, "RemoteCallbackList N: " + N);
                        for (int i = 0; i < N; i++) {
                            try {
                                mRcbList.getBroadcastItem(i).actionPerformed(error);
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
            if (cb != null) {
                mRcbList.unregister(cb);
            }
        }
        @Override
        public String getCertInfo() throws RemoteException{
            return null;

        }
    };
    public void startDataSign(String mJsonString, final String name, final String idcNum, final String mSecret,final String timstamp) {

        // idcNum and mJsonString must be non-null, because equals and toString are called on them.
        // An empty idcNum goes straight to toBridgeActivity. Any other value goes through
        // realName, which forwards the same arguments to toBridgeActivity, so both paths launch
        // the same activity.
        if(idcNum.equals("")){
            toBridgeActivity(mJsonString,name,idcNum,mSecret,timstamp);
        }else{
            realName(mJsonString,name,idcNum,mSecret,timstamp);
        }
    }
    private void toBridgeActivity(String mJsonString, String name, String idcNum, String mSecret, String timstamp) {
        String authzinfo = null;
        String signfileinfo = null;

        Log.d(TAG, mJsonString.toString());

        try {
            // Expects JSON shaped like {"params":{"authzInfo":..,"sigFileInfo":..}}. A missing
            // params, authzInfo or sigFileInfo key throws JSONException, which reports an error
            // through onServerHandler and starts no activity.
            JSONObject paramsjson = (JSONObject) new JSONObject(mJsonString).get("params");
            authzinfo = paramsjson.getString("authzInfo");
            signfileinfo = paramsjson.getString("sigFileInfo");
        } catch (JSONException e) {
            e.printStackTrace();
            error("请求的参数数据出现问题！");
            return;
        }

        // An implicit intent that setPackage limits to this app, so only an activity here that
        // handles "dataSign.app" in the default category receives it. FLAG_ACTIVITY_NEW_TASK is
        // required when an activity is started from a non-activity context.
        Intent intent = new Intent("dataSign.app");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("authzinfo", authzinfo);
        intent.putExtra("signfileinfo", signfileinfo);
        intent.putExtra("name", name);
        intent.putExtra("idcNum", idcNum);
        intent.putExtra("realManSignture", mSecret);
        intent.putExtra("timstamp", timstamp);
        if (context!=null){
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        }else{
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
    }
    private void realName(String mJsonString, final String name, final String idcNum, final String mSecret,final String timstamp) {
        toBridgeActivity(mJsonString,name,idcNum,mSecret,timstamp);
    }
    public void error(String msg) {
        // Reports a failure as {"code":"0","msg":msg}. If no handler is registered, the message is
        // dropped.
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("code","0");
            jsonObject.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (onServerHandler != null) onServerHandler.Error(jsonObject.toString());
    }
    public void success(String msg) {
        // Reports success as {"code":"1","msg":msg}. registerCallback must have installed
        // onServerHandler first, because it is called here without a null check.
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("code","1");
            jsonObject.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, jsonObject.toString());
        onServerHandler.Success(jsonObject.toString());
    }
}
