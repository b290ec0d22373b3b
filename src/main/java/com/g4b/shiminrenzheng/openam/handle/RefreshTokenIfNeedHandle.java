/*
 * Runs a caller's continuation once the access token is current. If
 * OpenamAPI.tokenWithinValidTime() holds, the continuation gets an ErrorResp with error "0" at
 * once; otherwise a refresh request is sent and the continuation runs from its callback.
 * refreshTokenIfNeed() must come before onNext(), because onNext calls the refresher that it
 * installs. A successful refresh saves both tokens to OpenamStorage and Sp, and saves the expiry
 * in epoch seconds.
 */
package com.g4b.shiminrenzheng.openam.handle;

import com.g4b.shiminrenzheng.activity.SplashActivity;
import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamAPI;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.openam.model.RefreshTokenRequestParam;
import com.g4b.shiminrenzheng.openam.model.RefreshTokenResp;
import com.g4b.shiminrenzheng.util.Sp;
import com.tencent.mm.sdk.platformtools.Log;

public class RefreshTokenIfNeedHandle {

    private INext nextImpl;
    private IRefreshToken refreshTokenImpl;

    /**
     * Installs the refresher and returns this, so the calls chain as
     * refreshTokenIfNeed().onNext(...).
     */
    public RefreshTokenIfNeedHandle refreshTokenIfNeed(){
        refreshTokenImpl = new IRefreshToken() {
            @Override
            public void doRefresh() {
                refreshToken();
            }
        };
        return this;
    }

    public void onNext(INext next){
        // Stored before branching because the refresh callbacks read nextImpl later.
        nextImpl = next;
        if (OpenamAPI.tokenWithinValidTime()) {
            ErrorResp errorResp = new ErrorResp();
            errorResp.setDescription("AccessToken在有效时间内");
            // Error "0" marks success; the same value is sent after a successful refresh.
            errorResp.setError("0");
            nextImpl.doNext(errorResp);
        } else {
            refreshTokenImpl.doRefresh();
        }
    }

    private void refreshToken(){
        // Repeats the check made in onNext; if the token is valid at this point, no request is
        // sent and no callback fires.
        if (!OpenamAPI.tokenWithinValidTime()) {
            RefreshTokenRequestParam refreshTokenRequestParam = new RefreshTokenRequestParam();
            OpenamAPI.getInstance().refreshToken(new SplashActivity(), refreshTokenRequestParam, new RefreshTokenRespHandle() {
                @Override
                public void onSucc(RefreshTokenResp refreshTokenResp) {
                    OpenamStorage.saveAccessToken(refreshTokenResp.getAccessToken());
                    OpenamStorage.saveRefreshToken(refreshTokenResp.getRefreshToken());
                    Sp.putString(Common.access_token, refreshTokenResp.getAccessToken());
                    Sp.putString(Common.refresh_token, refreshTokenResp.getRefreshToken());

                    //保存过期时间
                    String expires = refreshTokenResp.getExpires();
                    long expiresSeconds = Long.parseLong(expires);
                    long date = System.currentTimeMillis() / 1000;
                    // Example: expires "3600" with now = 1,000,000 s saves a dateline of
                    // 1,003,600.
                    long dateline = date + expiresSeconds;
                    OpenamStorage.saveDateLine(dateline);
                    ErrorResp errorResp = new ErrorResp();
                    errorResp.setDescription("AccessToken在有效时间内");
                    errorResp.setError("0");
                    nextImpl.doNext(errorResp);
                }

                @Override
                public void onError(ErrorResp errorResp) {
                    // Failures are logged and passed unchanged to the continuation.
                    Log.i("错误：", errorResp.getError(), errorResp.getDescription());
                    nextImpl.doNext(errorResp);
                }
            });
        }

    }

    public interface IRefreshToken {
        public void doRefresh();
    }
    public interface INext {
        public void doNext(ErrorResp errorResp);
    }

}
