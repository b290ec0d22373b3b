/*
 * Checks an ID card number locally, then runs a name-and-number identity check against the unify
 * service and reports the outcome to a caller-supplied handler. realNameVerify stores the context
 * and handler in fields, then getRealNameChannel picks the verification channel: the configured
 * one if it is set, otherwise one fetched from the server. reuqestAuthIdentity then sends the
 * check with that channel. Because the asynchronous callbacks read the stored handler field, a
 * second call made before the first finishes replaces the handler that both calls report to.
 */
package com.g4b.unifysdk.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.g4b.unifysdk.G4BUnifyConfig;
import com.g4b.unifysdk.unify.UnifyApi;
import com.g4b.unifysdk.unify.cauhandle.OcrAuthIdentityRespHandle;
import com.g4b.unifysdk.unify.cauhandle.RealManChannelRespHandle;
import com.g4b.unifysdk.unify.cauhandle.RealNameVerifyUtilHandle;
import com.g4b.unifysdk.unify.caumodel.ErrorResp;
import com.g4b.unifysdk.unify.caumodel.OcrAuthIdentityResp;
import com.g4b.unifysdk.unify.caumodel.OcrtAuthIdentityReuqestParam;
import com.g4b.unifysdk.unify.caumodel.RealManChannelRequestParam;
import com.g4b.unifysdk.unify.caumodel.RealManChannelResp;
import com.g4b.shiminrenzheng.util.IdcardVerifyUtil;
import com.g4b.unifysdk.utils.InitUtility;

public class realNameVerifyUtil {
    private RealNameVerifyUtilHandle realNameVerifyUtilHandle;
    private String TAG = "realNameVerifyUtil";
    UnifyApi unifyApi = UnifyApi.getInstance();
    private Context mContext;
    /**
     * Copied from InitUtility's static fields when the object is constructed, so later changes to
     * those statics do not reach an existing instance.
     */
    private String testterminalId = InitUtility.testterminalId;
    private String testterminalKey = InitUtility.testterminalKey;

    /**
     * The context and handler must be stored before anything else, because the private steps and
     * their callbacks read them from fields. An invalid number is reported synchronously and no
     * network call is made.
     */
    public  void realNameVerify(Context context, String name, String idcNum, RealNameVerifyUtilHandle realNameVerifyUtilHandle) {
        mContext = context;
        this.realNameVerifyUtilHandle = realNameVerifyUtilHandle;
        if (IdcardVerifyUtil.isValidatedAllIdcard(idcNum)) {
            getRealNameChannel(name, idcNum);
        } else {
            realNameVerifyUtilHandle.Error("请输入正确的身份证号码!");
        }
    }

    private void getRealNameChannel(final String name, final String idcNum) {
        // A non-empty configured channel skips the channel lookup, so the check costs one server
        // round trip instead of two.
        if (!TextUtils.isEmpty(G4BUnifyConfig.getGetRealVerifyChanel())) {
            reuqestAuthIdentity(name, idcNum, G4BUnifyConfig.getGetRealVerifyChanel());
        } else {

            RealManChannelRequestParam realManChannelRequestParam = new RealManChannelRequestParam();
            realManChannelRequestParam.setTerminalId(testterminalId);
            realManChannelRequestParam.setTerminalKey(testterminalKey);
            realManChannelRequestParam.setSourceGroup("EXTER_REAL_NAME");
            UnifyApi.getInstance().getRealManChannel(mContext, realManChannelRequestParam, new RealManChannelRespHandle() {
                @Override
                public void onSuccess(RealManChannelResp realManChannelResp) {
                    // The returned source is passed on as the channel without any null or empty
                    // check.
                    String source = realManChannelResp.getSource();
                    reuqestAuthIdentity(name, idcNum, source);
                }

                @Override
                public void onError(ErrorResp errorResp) {
                    String msg = errorResp.getMsg();
                    // The server message is passed through unprefixed here, unlike identity-check
                    // errors, which get a prefix.
                    realNameVerifyUtilHandle.Error(msg);
                }
            });
        }
    }

    private void reuqestAuthIdentity(final String name, final String idcNum, String source) {
        OcrtAuthIdentityReuqestParam ocrtAuthIdentityReuqestParam = new OcrtAuthIdentityReuqestParam();
        ocrtAuthIdentityReuqestParam.setTerminalId(testterminalId);
        ocrtAuthIdentityReuqestParam.setTerminalKey(testterminalKey);
        ocrtAuthIdentityReuqestParam.setSource(source);
        ocrtAuthIdentityReuqestParam.setFullName(name);
        ocrtAuthIdentityReuqestParam.setIdentityNum(idcNum);
        Log.i("", "reuqestAuthIdentity: " + ocrtAuthIdentityReuqestParam.toString());
        unifyApi.ocrReuqestAuthIdentity(mContext, ocrtAuthIdentityReuqestParam, new OcrAuthIdentityRespHandle() {
            @Override
            public void onSuccess(OcrAuthIdentityResp ocrAuthIdentityResp) {
                Log.i(TAG, "onSuccess: " + ocrAuthIdentityResp.getMsg());
                // The user sees a fixed success text; the server's own message only goes to the
                // log.
                realNameVerifyUtilHandle.Success("实名认证成功！");
            }

            @Override
            public void onError(ErrorResp errorResp) {
                realNameVerifyUtilHandle.Error("实名认证" + errorResp.getMsg());
                Log.i(TAG, "onError: " + errorResp.getMsg() + "  " +errorResp.getResultCode());
            }
        });
    }

}
