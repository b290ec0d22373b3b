/*
 * Runs a chain of callbacks: it checks the ID number locally, takes a verification channel from
 * the SDK config or from the server, and then sends the name, the ID number and the signed-in
 * user's id to the token verification endpoint. Each step either goes on to the next or reports to
 * the caller's handler. The context and handler are kept in fields, so if a second verification
 * starts on the same instance before the first answers, both results go to the newest handler.
 */
package com.g4b.unifysdk.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.IdcardVerifyUtil;
import com.g4b.unifysdk.G4BUnifyConfig;
import com.g4b.unifysdk.unify.UnifyApi;
import com.g4b.unifysdk.unify.cauhandle.OcrAuthIdentityRespHandle;
import com.g4b.unifysdk.unify.cauhandle.RealManChannelRespHandle;
import com.g4b.unifysdk.unify.cauhandle.RealNameVerifyUtilHandle;
import com.g4b.unifysdk.unify.caumodel.ErrorResp;
import com.g4b.unifysdk.unify.caumodel.OcrAuthIdentityResp;
import com.g4b.unifysdk.unify.caumodel.OcrtAuthIdentityTokenReuqestParam;
import com.g4b.unifysdk.unify.caumodel.RealManChannelResp;
import com.g4b.unifysdk.unify.caumodel.RealManChannelTokenRequestParam;

/**
 * 实名认证（token 方式，用户须已登录）：与 realNameVerifyUtil 相同的流程，
 * 渠道与认证走 token 接口，以登录用户的 access token 与 uniUserUuid 代替终端号。
 */
public class realNameTokenVerifyUtil {
    private RealNameVerifyUtilHandle realNameVerifyUtilHandle;
    private String TAG = "realNameTokenVerifyUtil";
    UnifyApi unifyApi = UnifyApi.getInstance();
    private Context mContext;

    public void realNameVerify(Context context, String name, String idcNum, RealNameVerifyUtilHandle realNameVerifyUtilHandle) {
        mContext = context;
        this.realNameVerifyUtilHandle = realNameVerifyUtilHandle;
        // The check runs on a trimmed, upper-cased copy; the number sent to the server is idcNum
        // exactly as passed.
        if (IdcardVerifyUtil.isValidatedAllIdcard(idcNum)) {
            getRealNameChannel(name, idcNum);
        } else {
            realNameVerifyUtilHandle.Error("请输入正确的身份证号码!");
        }
    }

    private void getRealNameChannel(final String name, final String idcNum) {
        // A configured channel skips the server round trip entirely.
        if (!TextUtils.isEmpty(G4BUnifyConfig.getGetRealVerifyChanel())) {
            reuqestAuthIdentity(name, idcNum, G4BUnifyConfig.getGetRealVerifyChanel());
        } else {
            RealManChannelTokenRequestParam realManChannelRequestParam = new RealManChannelTokenRequestParam();
            realManChannelRequestParam.setSourceGroup("EXTER_REAL_NAME");
            unifyApi.getRealManTokenChannel(mContext, realManChannelRequestParam, new RealManChannelRespHandle() {
                @Override
                public void onSuccess(RealManChannelResp realManChannelResp) {
                    // The channel number arrives as text, because RealManChannelResp converts the
                    // JSON integer.
                    reuqestAuthIdentity(name, idcNum, realManChannelResp.getSource());
                }

                @Override
                public void onError(ErrorResp errorResp) {
                    realNameVerifyUtilHandle.Error(errorResp.getMsg());
                }
            });
        }
    }

    private void reuqestAuthIdentity(final String name, final String idcNum, String source) {
        OcrtAuthIdentityTokenReuqestParam param = new OcrtAuthIdentityTokenReuqestParam();
        param.setSource(source);
        param.setFullName(name);
        param.setIdentityNum(idcNum);
        // The user is named by the stored unified user id, which is "" when none is saved; the
        // access token is added later by the param's toHeads.
        param.setUniUserUuid(OpenamStorage.readUnifyUserId());
        unifyApi.ocrReuqestTokenAuthIdentity(mContext, param, new OcrAuthIdentityRespHandle() {
            @Override
            public void onSuccess(OcrAuthIdentityResp ocrAuthIdentityResp) {
                Log.i(TAG, "onSuccess: " + ocrAuthIdentityResp.getMsg());
                // The server's msg is only logged; the caller always gets the fixed success text.
                realNameVerifyUtilHandle.Success("实名认证成功！");
            }

            @Override
            public void onError(ErrorResp errorResp) {
                // The server's message is appended to a fixed prefix with no separator.
                realNameVerifyUtilHandle.Error("实名认证" + errorResp.getMsg());
            }
        });
    }
}
