/*
 * Exposes the same bound AIDL interface as DataSignService, but checks or establishes the user's
 * login before launching the "dataSign.app" activity. dataSign calls startDataSign, which compares
 * idcNum with the identity number stored for the logged-in user. When no usable access token is
 * stored, it instead logs in with idcNum and mSecret, saves the user profile into Sp, and only
 * then launches the activity. Outcomes reach clients through the static onServerHandler that
 * registerCallback installs, which broadcasts to every callback in mRcbList. The login path is
 * asynchronous, so dataSign returns before any result is delivered.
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
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.handle.GetInfoRespHandle;
import com.g4b.shiminrenzheng.openam.handle.IdCardInformationLoginHandle;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.openam.model.GetInfoRequestParam;
import com.g4b.shiminrenzheng.openam.model.GetInfoResp;
import com.g4b.shiminrenzheng.openam.model.IdCardInformationLoginRequestParam;
import com.g4b.shiminrenzheng.openam.model.IdCardInformationLoginResp;
import com.g4b.shiminrenzheng.util.Sp;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSignCertInfoService extends Service {
    /**
     * Uses the same tag as DataSignService, so log lines from both services appear under one name.
     */
    private static final String TAG = "DataSignService";
    private Dialog progressDialog;
    final RemoteCallbackList<ITaskCallback> mRcbList = new RemoteCallbackList<>();
    final String[] signtokenresult = {null};
    /**
     * Static, and null until the first non-null registerCallback. error() checks for null, so
     * errors reported before any registration are dropped.
     */
    public static onServerHandler onServerHandler;

    /**
     * Set only by the one-argument constructor. When it is null, toBridgeActivity launches from
     * the service itself.
     */
    private Context context;

    public GetSignCertInfoService(){}
    public GetSignCertInfoService(Context context){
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
     * The single binder handed to every client by onBind, so all clients share one callback list.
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
                // Replaces any earlier handler. mRcbList keeps every registrant, so all clients
                // still receive each result.
                GetSignCertInfoService.onServerHandler =new onServerHandler() {
                    @Override
                    public void Success(String result) {
                        signtokenresult[0] =result;
                        // beginBroadcast must be paired with finishBroadcast. A RemoteException
                        // from one client is caught, so the loop still reaches the others.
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
        // A stored token that is non-null and not the literal "access_token" counts as logged in.
        // In that case an empty idcNum launches directly, and an idcNum that differs from the
        // identity number stored for the current unified user reports an error. A null stored
        // number always counts as different. For example, with "A" stored, idcNum "B" gives the
        // error and idcNum "A" launches.
        if(OpenamStorage.readAccssToken()!=""&&OpenamStorage.readAccssToken()!=null&&!OpenamStorage.readAccssToken().equals("access_token")){
           if(idcNum.equals("")){
                toBridgeActivity(mJsonString,name,idcNum,mSecret,timstamp);
            }else if (!idcNum.equals(Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId())))) {
                error("不是同一个用户");
            }else if(Sp.getString(Common.identCertNo(OpenamStorage.readUnifyUserId())).equals(idcNum)) {
                toBridgeActivity(mJsonString,name,idcNum,mSecret,timstamp);
            }
        } else{
            // With no usable token, an empty idcNum skips the login and launches anyway. Any other
            // idcNum triggers a login first.
            if(idcNum.equals("")){
                toBridgeActivity(mJsonString,name,idcNum,mSecret,timstamp);
            }else{
                idCardInformationLogin(mJsonString,name,idcNum,mSecret,timstamp);
            }
        }
    }

    private void toBridgeActivity(String mJsonString, String name, String idcNum, String mSecret, String timstamp) {
        String authzinfo = null;
        String signfileinfo = null;

        Log.d(TAG, mJsonString.toString());

        try {
            // Expects {"params":{"authzInfo":..,"sigFileInfo":..}}. A missing key reports an error
            // and launches nothing.
            JSONObject paramsjson = (JSONObject) new JSONObject(mJsonString).get("params");
            authzinfo = paramsjson.getString("authzInfo");
            signfileinfo = paramsjson.getString("sigFileInfo");
        } catch (JSONException e) {
            e.printStackTrace();
            error("请求的参数数据出现问题！");
            return;
        }

        // Limited to this app's package by setPackage. FLAG_ACTIVITY_NEW_TASK is required because
        // a service is not an activity context.
        Intent intent = new Intent("dataSign.app");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("authzinfo", authzinfo);
        intent.putExtra("signfileinfo", signfileinfo);
        intent.putExtra("name", name);
        intent.putExtra("idcNum", idcNum);
        intent.putExtra("realManSignture", mSecret);
        intent.putExtra("timstamp", timstamp);
        // The only extra that DataSignService's intent does not carry.
        intent.putExtra("service", "GetSignCertInfoService");
        if (context!=null){
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        }else{
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
    }
    /**
     * Performs a password-grant login with idcNum as the username and mSecret as the password,
     * then fetches the profile. Both steps are asynchronous through OpenamAPI. toBridgeActivity is
     * called only when both succeed, and any failure reports through error() instead.
     */
    private void idCardInformationLogin(String mJsonString, final String name, final String idcNum, final String mSecret,final String timstamp) {
        final IdCardInformationLoginRequestParam param = new IdCardInformationLoginRequestParam();
        param.setRealm("/tyrz/mobile");
        param.setGrant_type("password");
        param.setClient_id("CLIENT_ID_PLACEHOLDER");
        param.setClient_secret("CLIENT_SECRET_PLACEHOLDER");
        param.setUsername(idcNum);
        param.setPassword(mSecret);
        param.setScope("sn");
        param.setAuth_comp_expr("ac_credibleOrgAcc");
        try {
            // The real name is sent as lowercase hex of its UTF-8 bytes, so "Ab" becomes "4162".
            // UTF-8 is always supported, so the catch is not reached in practice.
            param.setRealName(new String(Hex.encode(name.getBytes("UTF-8"))));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        param.setCredibleOrgAcc("");
        param.setMobile("");
        param.setTimestamp(timstamp);
        param.setSource("gzsgs");
        OpenamAPI.getInstance().idCardInformationLogin(GetSignCertInfoService.this, param, new IdCardInformationLoginHandle() {
            @Override
            public void onSucc(IdCardInformationLoginResp idCardInformationLoginResp) {
                Log.d(TAG, "登录成功");
                String accessToken = idCardInformationLoginResp.getAccessToken();
                String refreshToken = idCardInformationLoginResp.getRefreshToken();
                // Tokens are saved before getInfo, so that request reads the new access token back
                // from storage. Later startDataSign calls then take the logged-in branch and
                // compare idcNum with the stored identity number.
                OpenamStorage.saveAccessToken(accessToken);
                OpenamStorage.saveRefreshToken(refreshToken);
                GetInfoRequestParam getInfoRequestParam = new GetInfoRequestParam();
                getInfoRequestParam.setAccess_token(OpenamStorage.readAccssToken());
                OpenamAPI.getInstance().getInfo(GetSignCertInfoService.this, getInfoRequestParam, new GetInfoRespHandle() {
                    @Override
                    public void onSucc(GetInfoResp getInfoResp) {
                        Log.d(TAG, "获取用户信息成功");
                        //存储Info信息
                        Sp.putString(Common.userName(OpenamStorage.readUnifyUserId()), getInfoResp.getUserRealName());
                        // The identity number stored here is what the logged-in branch of
                        // startDataSign later compares idcNum against. The key is derived from the
                        // unified user id at the time of storing.
                        Sp.putString(Common.identCertNo(OpenamStorage.readUnifyUserId()), getInfoResp.getIdentCertNo());
                        // Keyed by the stored unified user id string itself, not by a key derived
                        // through Common.
                        Sp.putString(OpenamStorage.readUnifyUserId(), getInfoResp.getUnifyUserId());

                        Sp.putString(Common.realManVerified(OpenamStorage.readUnifyUserId()), getInfoResp.getRealManVerified());
                        Sp.putString(Common.realNameVerified(OpenamStorage.readUnifyUserId()), getInfoResp.getRealNameVerified());
                        Sp.putString(Common.mobile(OpenamStorage.readUnifyUserId()), getInfoResp.getMobile());
                        // Keyed from the stored unified user account, unlike the entries above,
                        // which are keyed from the unified user id.
                        Sp.putString(Common.uniUserAcc(OpenamStorage.readUniUserAcc()), getInfoResp.getUnifyUserAcc());
                        // The launch happens only after the whole profile has been stored.
                        toBridgeActivity(mJsonString, name, idcNum, mSecret,timstamp);
                    }

                    @Override
                    public void onError(ErrorResp errorResp) {
                        // Shows the server's message as a toast and also reports it to clients
                        // through error().
                        Toast.makeText(GetSignCertInfoService.this, errorResp.GetErrorMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, errorResp.GetErrorMessage());
                        error(errorResp.GetErrorMessage());
                    }
                });
            }

            @Override
            public void onError(ErrorResp errorResp) {
                Log.d(TAG, "登录失败");
                // A failed login reports a fixed message and saves nothing, so the next request
                // without a token tries the login again.
                error("登录失败");
            }
        });
        }


    public void getInStanceProgress(Context context){
        // Builds and shows a loading dialog from the given context. Back dismisses it but touches
        // outside do not, and the window background is made transparent. The dialog is kept in
        // progressDialog so getDisProgress can dismiss it, and a second call replaces that
        // reference.
        progressDialog= new Dialog(context ,R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog_load);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg=progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("卖力加载中");
        progressDialog.show();
    }
    public void getDisProgress(){
        // Dismisses the last dialog created by getInStanceProgress. Called before any dialog
        // exists, it only logs.
        if(progressDialog!=null){
            progressDialog.dismiss();}else{
            Log.i(TAG, "getDisProgress: 等待框为空！！！");
        }
    }

    public void error(String msg) {
        // Wraps msg as {"code":"0","msg":msg} and broadcasts it through the registered handler, if
        // there is one.
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("code","0");
            jsonObject.put("msg",msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (onServerHandler != null) onServerHandler.Error(jsonObject.toString());
    }

}
