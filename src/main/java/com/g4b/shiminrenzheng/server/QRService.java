/*
 * Exposes a bound AIDL service for QR sign requests. SignData opens ConfirmLoginActivity in this
 * app with the text to sign, and the outcome reaches clients later through the static
 * onServerHandler. registerQRCallback adds the client to mRcbList and installs a handler whose
 * Success and Error send the message to every registered client through actionQRPerformed. Clients
 * must register before a result is reported, because delivery happens only through that handler.
 */
package com.g4b.shiminrenzheng.server;

import Interface.onQRServerHandler;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.g4b.Bridge3appQRInterface;
import com.g4b.ITaskQRCallback;
import com.g4b.shiminrenzheng.activity.ConfirmLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class QRService extends Service {
    private static final String TAG = "QRService";
    /**
     * Entries for clients whose processes die are dropped automatically. kill() in onDestroy
     * unregisters the rest.
     */
    final RemoteCallbackList<ITaskQRCallback> mRcbList = new RemoteCallbackList<>();
    final String[] signtokenresult = {null};
    /**
     * Static, so other code in the process can report a result without a reference to this
     * service. It is null until the first non-null registration.
     */
    public static onQRServerHandler onServerHandler;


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
    private final Bridge3appQRInterface.Stub mBinder= new Bridge3appQRInterface.Stub(){
        @Override
        public int basicsum(int a, int b) throws RemoteException {
            Log.i(TAG, "basicsum: a="+a+ " b="+b+" sum="+(a+b));
            return a+b;
        }

        @Override
        public void SignData(String signText) throws RemoteException {
            // Passes label "ac_mobilecert" and serviceSign "service" as extras alongside signText.
            // FLAG_ACTIVITY_NEW_TASK is needed because a service is not an activity context. The
            // call returns without waiting for the user to confirm.
            Intent intent = new Intent(getApplication().getBaseContext(), ConfirmLoginActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("label", "ac_mobilecert");
            intent.putExtra("serviceSign", "service");
            intent.putExtra("signText", signText);
            startActivity(intent);
            Log.i(TAG, "basicsum: 1000");
        }


        @Override
        public void registerQRCallback(ITaskQRCallback cb) throws RemoteException {
            Log.d(TAG, "ITaskBinder registerCallback: " + (cb != null));
            if (cb != null) {
                mRcbList.register(cb);
                // Replaces any earlier handler. Since mRcbList keeps all registrants, every client
                // still gets each result.
                QRService.onServerHandler =new onQRServerHandler() {
                    @Override
                    public void Success(String result) {
                        signtokenresult[0] =result;
                        // beginBroadcast and finishBroadcast must be paired. A failing client is
                        // caught per item, so the others are still called.
                        final int N = mRcbList.beginBroadcast();
                        Log.d(TAG, "RemoteCallbackList N: " + N);
                        for (int i = 0; i < N; i++) {
                            try {
                                mRcbList.getBroadcastItem(i).actionQRPerformed(result);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        mRcbList.finishBroadcast();
                    }

                    @Override
                    public void Error(String error) {
                        signtokenresult[0] =error;
                        final int N = mRcbList.beginBroadcast();
                        Log.d(TAG, "RemoteCallbackList N: " + N);
                        for (int i = 0; i < N; i++) {
                            try {
                                mRcbList.getBroadcastItem(i).actionQRPerformed(error);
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
        public void unregisterQRCallback(ITaskQRCallback cb) throws RemoteException {
            Log.d(TAG, "ITaskBinder unregisterCallback: " + (cb != null));
            if (cb != null) {
                mRcbList.unregister(cb);
            }
        }
    };
    public void error(String msg) {
        // Wraps msg as {"code":"0","msg":msg}. A prior registerQRCallback is required, because
        // onServerHandler is called without a null check.
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("code","0");
            jsonObject.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onServerHandler.Error(jsonObject.toString());
    }
}
