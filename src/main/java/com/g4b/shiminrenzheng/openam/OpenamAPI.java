/*
 * Wraps gateway calls behind one shared instance. Each request method builds an Async task: its
 * background step calls OpenamNet and writes any storage, and its completion step sends the result
 * to the handler's onError or onSucc. The token calls store the access token, the refresh token
 * and an absolute expiry in epoch seconds in both OpenamStorage and Sp. getInfo stores the profile
 * there and in this object's fields. The static accessors, authed and logined read that state, so
 * getInfo must succeed before logined or the profile getters return anything.
 */
package com.g4b.shiminrenzheng.openam;

import android.content.Context;
import android.util.Log;

import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.handle.AccessTokenLoginRespHandle;
import com.g4b.shiminrenzheng.openam.handle.AccessTokenRespHandle;
import com.g4b.shiminrenzheng.openam.handle.CertLoginHandle;
import com.g4b.shiminrenzheng.openam.handle.GetInfoRespHandle;
import com.g4b.shiminrenzheng.openam.handle.GetLoginKeyInfoHandle;
import com.g4b.shiminrenzheng.openam.handle.IdCardInformationLoginHandle;
import com.g4b.shiminrenzheng.openam.handle.QRCodeFaceLoginRespHandle;
import com.g4b.shiminrenzheng.openam.handle.QRCodeWithTicketRespHandle;
import com.g4b.shiminrenzheng.openam.handle.RefreshTokenRespHandle;
import com.g4b.shiminrenzheng.openam.model.AccessTokenLoginRequestParam;
import com.g4b.shiminrenzheng.openam.model.AccessTokenLoginResp;
import com.g4b.shiminrenzheng.openam.model.AccessTokenRequestParam;
import com.g4b.shiminrenzheng.openam.model.AccessTokenResp;
import com.g4b.shiminrenzheng.openam.model.BaseResp;
import com.g4b.shiminrenzheng.openam.model.CertLoginRequestParam;
import com.g4b.shiminrenzheng.openam.model.CertLoginResp;
import com.g4b.shiminrenzheng.openam.model.ErrorResp;
import com.g4b.shiminrenzheng.openam.model.GetInfoRequestParam;
import com.g4b.shiminrenzheng.openam.model.GetInfoResp;
import com.g4b.shiminrenzheng.openam.model.GetLoginKeyInfoRequestParam;
import com.g4b.shiminrenzheng.openam.model.GetLoginKeyInfoResp;
import com.g4b.shiminrenzheng.openam.model.IdCardInformationLoginRequestParam;
import com.g4b.shiminrenzheng.openam.model.IdCardInformationLoginResp;
import com.g4b.shiminrenzheng.openam.model.QRCodeFaceLoginRequestParam;
import com.g4b.shiminrenzheng.openam.model.QRCodeFaceLoginResp;
import com.g4b.shiminrenzheng.openam.model.QRCodeWithTicketRequestParam;
import com.g4b.shiminrenzheng.openam.model.QRCodeWithTicketResp;
import com.g4b.shiminrenzheng.openam.model.RefreshTokenRequestParam;
import com.g4b.shiminrenzheng.openam.model.RefreshTokenResp;
import com.g4b.shiminrenzheng.util.Async;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.Sp;

import java.util.ArrayList;
import java.util.Date;

public class OpenamAPI {
	/**
	 * Profile fields are set only by a successful getInfo and are never reloaded from
	 * OpenamStorage here, so they stay null or false in a new process until getInfo completes.
	 */
	private String unifyUuid = null;
	private String unifyUserAcc = null;
	private String idcNo = null;
	private boolean isRealName = false;
	private boolean isRealMan = false;
	private String name = null;
	private String mobile = null;

	private OpenamConfig openamConfig;
	/**
	 * Holds every started Async until its completion callback removes it; each request method adds
	 * the task before run and removes it first thing in doCompleted.
	 */
	private ArrayList<Async> asyncArrayList;

	/**
	 * Config endpoint strings are computed when the config object is built, so the config passed
	 * here fixes every URL this instance uses.
	 */
	public OpenamAPI(OpenamConfig openamConfig) {
		this.openamConfig = openamConfig;
		asyncArrayList = new ArrayList<Async>();
	}

	/**
	 * The holder class is initialized by the JVM on first use, once and thread-safely, so the
	 * shared instance and its default config are created on the first call here.
	 */
	public static OpenamAPI getInstance() {
		return OpenamAPIHolder.INSTANCE;
	}

	private static class OpenamAPIHolder {
		/**
		 * The default gateway comes from readBaseApi when the holder loads, so only a base API
		 * saved before the first getInstance call affects the shared instance's URLs.
		 */
		static OpenamConfig defaultConfig = new OpenamConfig() {

			@Override
			public String getGetway() {
				return OpenamAPI.readBaseApi();
			}

			@Override
			public String getClientId() {
				return "YOUR_CLIENT_ID";
			}

			@Override
			public String getClientSecret() {
				return "YOUR_CLIENT_SECRET";
			}
		};

		static final OpenamAPI INSTANCE = new OpenamAPI(defaultConfig);
	}

	/********************************* 用户state数据 *************************************************/
	public String getAccessToken(Context appCtx) {
		// Returns the stored token without checking its expiry (authed does that); appCtx is not
		// used.
		return OpenamStorage.readAccssToken();
	}

	public String getRefreshToken(Context appCtx) {
		return OpenamStorage.readRefreshToken();
	}

	/**
	 * The static profile getters always read the shared instance, so getInfo run on a separately
	 * constructed OpenamAPI is not visible through them.
	 */
	public static String idcNum() {
		return getInstance().idcNo;
	}

	public static String mobileNum() {
		return getInstance().mobile;
	}

	public static String realName() {
		return getInstance().name;
	}

	public static String unifyUuid() {
		return getInstance().unifyUuid;
	}

	public static String unifyUserAcc() {
		return getInstance().unifyUserAcc;
	}

	public static boolean idcVerify() {
		return getInstance().isRealName;
	}

	public static boolean faceVerify() {
		return getInstance().isRealMan;
	}

	// 配置openid网关地址
	public void saveBaseApi(String baseApi) {
		// Only configs built after this call see the new gateway; the shared instance's endpoint
		// strings were fixed when it was created.
		OpenamStorage.saveOpApi(baseApi);
	}

	public static String readBaseApi() {
		// Falls back to the built-in gateway when nothing or an empty string is stored.
		String baseApi = OpenamStorage.readOpApi();
		if (OpenamStorage.readOpApi() == null
				|| "".equals(OpenamStorage.readOpApi())) {
			baseApi = "http://203.0.113.10:80/caunion/oauth2";
		}
		return baseApi;
	}

	/** 根据本地token 判断用户是否认证 */
	public static boolean authed() {
		// All four must hold: a non-empty refresh token, a non-empty access token, a saved
		// non-zero deadline, and that deadline still at least ten minutes away.
		if (OpenamStorage.readRefreshToken() == null
				|| OpenamStorage.readRefreshToken().equals(""))
			return false;
		if (OpenamStorage.readAccssToken() == null
				|| OpenamStorage.readAccssToken().equals(""))
			return false;
		if (OpenamStorage.readDateLine() == 0)
			return false;
		if (tokenWithinValidTime()) {
			return true;
		} else {
			return false;
		}
	}

	/** 鉴权超时判断 */
	public static boolean tokenWithinValidTime() {
		// The deadline is in epoch seconds, so the margin is 600 seconds; a deadline of 10000
		// gives a cutoff of 9400, and the token counts as valid only while now is 9399 or less.
		long tenMin = 10 * 60;
		long dateline = OpenamStorage.readDateLine() - tenMin;
		System.out.print("截止时间是" + dateline);
		long date = System.currentTimeMillis() / 1000; // 当前时间
		if (date < dateline) {
			return true;
		} else
			return false;
	}

	/** 根据用户登录信息 unifyUuid unifyUserAcc 判断是否需要弹出登录界面 */
	public static boolean logined() {
		// True only once getInfo has set both fields in memory; stored tokens are not consulted,
		// so this can be false while authed is true.
		return !(unifyUuid() == null || unifyUserAcc() == null);
	}

	/****************************** openid 网络请求 接口**************************************************************/
	public void accessToken(Context appCtx, final AccessTokenRequestParam param,
			final AccessTokenRespHandle respHandle) {
		// Every request method follows this shape: doProgress does the network call and storage
		// writes, and doCompleted unregisters the task and dispatches on the exact runtime class
		// of the result.
		final Async<OpenamAPI> async = new Async<OpenamAPI>(this);
		asyncArrayList.add(async);
		async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
			@Override
			public BaseResp doProgress(OpenamAPI weakSelf) {
				long timestap = new Date().getTime();// 生成时间戳
				String pwdMd5 = MD5Util.string2MD5(param.getPassword());
				MD5Util.string2MD5(pwdMd5 + timestap);
				// Client credentials from the config overwrite whatever the caller put in param.
				param.setClientId(openamConfig.getClientId());
				param.setClientSecret(openamConfig.getClientSecret());
				BaseResp resp = new OpenamNet().postRequest(
						openamConfig.ACCESS_TOKEN_URI, param,
						AccessTokenResp.class);

				if (resp.getClass().equals(AccessTokenResp.class)) {
					AccessTokenResp accessTokenResp = (AccessTokenResp) resp;
					String accessToken = accessTokenResp.getAccessToken();
					String refreshToken = accessTokenResp.getRefreshToken();
					// expires is a lifetime in seconds; parseLong throws NumberFormatException on
					// null or non-numeric text, before anything is saved.
					long expires = Long.parseLong(accessTokenResp.getExpires());
					OpenamStorage.saveAccessToken(accessToken);
					OpenamStorage.saveRefreshToken(refreshToken);

					long date = System.currentTimeMillis() / 1000; // 当前时间
					// Converts the lifetime to an absolute deadline: now 1000 with expires 7200
					// stores 8200, which tokenWithinValidTime treats as valid until 7599.
					long dateline = date + expires;
					OpenamStorage.saveDateLine(dateline);
					// The tokens are mirrored into Sp under the Common keys, so readers of Sp see
					// the same values as OpenamStorage.
					Sp.putString(Common.access_token,
							accessTokenResp.getAccessToken());
					Sp.putString(Common.refresh_token,
							accessTokenResp.getRefreshToken());

					Log.d("OpenamAPI", "保存");
				}
				return resp;

			}
		}).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
			@Override
			public void doCompleted(OpenamAPI weakSelf, BaseResp resp) {
				weakSelf.asyncArrayList.remove(async);
				// The class comparison is exact, so a subclass of ErrorResp or of the success type
				// reaches neither branch, and the handler gets no callback.
				if (resp.getClass().equals(ErrorResp.class)) {
					respHandle.onError((ErrorResp) resp);
				}
				if (resp.getClass().equals(AccessTokenResp.class)) {
					respHandle.onSucc((AccessTokenResp) resp);
				}
			}
		}).run();
	}

	public void refreshToken(Context appCtx,
			final RefreshTokenRequestParam param,
			final RefreshTokenRespHandle respHandle) {
		final Async<OpenamAPI> async = new Async<OpenamAPI>(this);
		asyncArrayList.add(async);
		async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
			@Override
			public BaseResp doProgress(OpenamAPI weakSelf) {
				// The fixed grant fields are filled in here. The refresh token always comes from
				// storage and replaces any value the caller set in param.
				param.setRealm("/tyrz/mobile");
				param.setGrant_type("refresh_token");
				param.setRedirect_uri("https://www.baidu.com");
				param.setClient_id(openamConfig.getClientId());
				param.setClient_secret(openamConfig.getClientSecret());
				param.setRefresh_token(OpenamStorage.readRefreshToken());
				Log.d("OpenamAPI", openamConfig.getClientId());
				BaseResp resp = new OpenamNet().postRequest(
						openamConfig.ACCESS_TOKEN_URI, param,
						RefreshTokenResp.class);
				if (resp.getClass().equals(RefreshTokenResp.class)) {
					RefreshTokenResp refreshTokenResp = (RefreshTokenResp) resp;
					String accessToken = refreshTokenResp.getAccessToken();
					String refreshToken = refreshTokenResp.getRefreshToken();
					OpenamStorage.saveAccessToken(accessToken);
					OpenamStorage.saveRefreshToken(refreshToken);
					// Here the expiry is parsed after both tokens were already saved, so a bad
					// expires value leaves the new tokens stored with the old deadline.
					OpenamStorage.saveDateLine(System.currentTimeMillis() / 1000
							+ Long.parseLong(refreshTokenResp.getExpires()));

					Sp.putString(Common.access_token,
							refreshTokenResp.getAccessToken());
					Sp.putString(Common.refresh_token,
							refreshTokenResp.getRefreshToken());

				}
				return resp;

			}
		}).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
			@Override
			public void doCompleted(OpenamAPI weakSelf, BaseResp resp) {
				weakSelf.asyncArrayList.remove(async);
				if (resp.getClass().equals(ErrorResp.class)) {
					respHandle.onError((ErrorResp) resp);
				}
				if (resp.getClass().equals(RefreshTokenResp.class)) {
					respHandle.onSucc((RefreshTokenResp) resp);
				}
			}
		}).run();
	}

	public void getInfo(Context appCtx, final GetInfoRequestParam param,
			final GetInfoRespHandle respHandle) {
		final Async<OpenamAPI> async = new Async<OpenamAPI>(this);
		asyncArrayList.add(async);
		async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
			@Override
			public BaseResp doProgress(OpenamAPI weakSelf) {
				// Always sends the stored access token; the request is made even when authed()
				// would return false.
				param.setAccess_token(OpenamStorage.readAccssToken());
				BaseResp resp = new OpenamNet().getRequest(
						openamConfig.GET_INFO_URI, param, GetInfoResp.class);
				if (resp.getClass().equals(GetInfoResp.class)) {
					GetInfoResp getInfoResp = (GetInfoResp) resp;
					// The profile goes to OpenamStorage and, below, to this instance's fields that
					// the static getters and logined read.
					OpenamStorage.saveIdentCertNo(getInfoResp.getIdentCertNo());
					OpenamStorage.saveUnifyUserId(getInfoResp.getUnifyUserId());
					OpenamStorage
							.saveUserRealName(getInfoResp.getUserRealName());
					OpenamStorage.saveRealManVerified(getInfoResp
							.getRealManVerified());
					OpenamStorage.saveRealNameVerified(getInfoResp
							.getRealNameVerified());
					OpenamStorage.saveMobile(getInfoResp.getMobile());
					weakSelf.unifyUuid = getInfoResp.getUnifyUserId();
					// unifyUserAcc is kept only in memory; it is never written to OpenamStorage.
					weakSelf.unifyUserAcc = getInfoResp.getUnifyUserAcc();
					weakSelf.idcNo = getInfoResp.getIdentCertNo();
					weakSelf.name = getInfoResp.getUserRealName();
					weakSelf.mobile = getInfoResp.getMobile();
					// The verification flags are true only for the string "1"; any other value,
					// including null, gives false.
					weakSelf.isRealName = "1".equals(getInfoResp.getRealNameVerified());
					weakSelf.isRealMan = "1".equals(getInfoResp.getRealManVerified());
				}
				return resp;
			}
		}).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
			@Override
			public void doCompleted(OpenamAPI weakSelf, BaseResp resp) {
				weakSelf.asyncArrayList.remove(async);
				if (resp.getClass().equals(ErrorResp.class)) {
					respHandle.onError((ErrorResp) resp);
				}
				if (resp.getClass().equals(GetInfoResp.class)) {
					respHandle.onSucc((GetInfoResp) resp);
				}
			}
		}).run();
	}

	/*********************************** 服务器登录授权 ************************************************************************/
	public void accessTokenLogin(Context appCtx,
			final AccessTokenLoginRequestParam param,
			final AccessTokenLoginRespHandle respHandle) {
		final Async<OpenamAPI> async = new Async<OpenamAPI>(this);
		asyncArrayList.add(async);
		async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
			@Override
			public BaseResp doProgress(OpenamAPI weakSelf) {
				// The login calls post param unchanged and store nothing; the matched-class branch
				// has no effect, so only the handler sees the result.
				BaseResp resp = new OpenamNet().postRequest(
						openamConfig.ACCESSTOKEN_LOGIN_URI, param,
						AccessTokenLoginResp.class);
				if (resp.getClass().equals(AccessTokenLoginResp.class)) {
				}
				return resp;
			}
		}).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
			@Override
			public void doCompleted(OpenamAPI weakSelf, BaseResp resp) {
				weakSelf.asyncArrayList.remove(async);
				if (resp.getClass().equals(ErrorResp.class)) {
					respHandle.onError((ErrorResp) resp);
				}
				if (resp.getClass().equals(AccessTokenLoginResp.class)) {
					respHandle.onSucc((AccessTokenLoginResp) resp);
				}
			}
		}).run();
	}

	/** 人脸鉴别二维码登陆 */
	public void QRCodeLogin(Context appCtx,
			final QRCodeFaceLoginRequestParam param,
			final QRCodeFaceLoginRespHandle respHandle) {
		final Async<OpenamAPI> async = new Async<OpenamAPI>(this);
		asyncArrayList.add(async);
		async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
			@Override
			public BaseResp doProgress(OpenamAPI weakSelf) {
				// As with accessTokenLogin, the reply is only handed to the handler; this URL is
				// built from BASE_URL_80, not the oauth2 gateway.
				BaseResp resp = new OpenamNet().postRequest(
						openamConfig.QRCODE_FACE_LOGIN_URI, param,
						QRCodeFaceLoginResp.class);

				if (resp.getClass().equals(QRCodeFaceLoginResp.class)) {
					QRCodeFaceLoginResp qrCodeFaceLoginResp = (QRCodeFaceLoginResp) resp;
				}
				return resp;
			}
		}).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
			@Override
			public void doCompleted(OpenamAPI weakSelf, BaseResp resp) {
				weakSelf.asyncArrayList.remove(async);
				if (resp.getClass().equals(ErrorResp.class)) {
					respHandle.onError((ErrorResp) resp);
				}
				if (resp.getClass().equals(QRCodeFaceLoginResp.class)) {
					respHandle.onSucc((QRCodeFaceLoginResp) resp);
				}
			}
		}).run();
	}

	/** 统一账户二维码登陆 */
	public void acQRCodeWithTicket(Context appCtx,
			final QRCodeWithTicketRequestParam param,
			final QRCodeWithTicketRespHandle respHandle) {
		final Async<OpenamAPI> async = new Async<OpenamAPI>(this);
		asyncArrayList.add(async);
		async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
			@Override
			public BaseResp doProgress(OpenamAPI weakSelf) {
				BaseResp resp = new OpenamNet().postRequest(
						openamConfig.QRCODE_WITH_TICKET_LOGIN_URI, param,
						QRCodeWithTicketResp.class);
				if (resp.getClass().equals(QRCodeWithTicketResp.class)) {
					QRCodeWithTicketResp qrCodeWithTicketResp = (QRCodeWithTicketResp) resp;
				}
				return resp;
			}
		}).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
			@Override
			public void doCompleted(OpenamAPI weakSelf, BaseResp resp) {
				weakSelf.asyncArrayList.remove(async);
				if (resp.getClass().equals(ErrorResp.class)) {
					respHandle.onError((ErrorResp) resp);
				}
				if (resp.getClass().equals(QRCodeWithTicketResp.class)) {
					respHandle.onSucc((QRCodeWithTicketResp) resp);
				}
			}
		}).run();
	}

	/************************************ 统一账户登录 *****************************************************************/
	public void getLoginKeyInfo(Context appCtx,
			final GetLoginKeyInfoRequestParam param,
			final GetLoginKeyInfoHandle respHandle) {
		final Async<OpenamAPI> async = new Async<OpenamAPI>(this);
		asyncArrayList.add(async);
		async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
			@Override
			public BaseResp doProgress(OpenamAPI weakSelf) {
				// GET_LOGIN_KEY_INFO is built from BASE_URL_80, the gateway with the oauth2 path
				// cut out, unlike the token endpoints.
				BaseResp resp = new OpenamNet().postRequest(
						openamConfig.GET_LOGIN_KEY_INFO, param,
						GetLoginKeyInfoResp.class);
				if (resp.getClass().equals(GetLoginKeyInfoResp.class)) {
					GetLoginKeyInfoResp getLoginKeyInfoResp = (GetLoginKeyInfoResp) resp;
				}
				return resp;
			}
		}).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
			@Override
			public void doCompleted(OpenamAPI weakSelf, BaseResp resp) {
				weakSelf.asyncArrayList.remove(async);
				if (resp.getClass().equals(ErrorResp.class)) {
					respHandle.onError((ErrorResp) resp);
				}
				if (resp.getClass().equals(GetLoginKeyInfoResp.class)) {
					respHandle.onSucc((GetLoginKeyInfoResp) resp);
				}
			}
		}).run();
	}

	/** 证书登录 */
	public void certLogin(Context appCtx, final CertLoginRequestParam param,
			final CertLoginHandle respHandle) {
		final Async<OpenamAPI> async = new Async<OpenamAPI>(this);
		asyncArrayList.add(async);
		async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
			@Override
			public BaseResp doProgress(OpenamAPI weakSelf) {
				// CERT_LOGIN is built as the gateway plus /access_token, the same string as
				// ACCESS_TOKEN_URI.
				BaseResp resp = new OpenamNet().postRequest(
						openamConfig.CERT_LOGIN, param, CertLoginResp.class);
				if (resp.getClass().equals(CertLoginResp.class)) {
					CertLoginResp certLoginResp = (CertLoginResp) resp;
				}
				return resp;
			}
		}).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
			@Override
			public void doCompleted(OpenamAPI weakSelf, BaseResp resp) {
				weakSelf.asyncArrayList.remove(async);
				if (resp.getClass().equals(ErrorResp.class)) {
					respHandle.onError((ErrorResp) resp);
				}
				if (resp.getClass().equals(CertLoginResp.class)) {
					respHandle.onSucc((CertLoginResp) resp);
				}
			}
		}).run();
	}

	/************************************* 身份证登录 *****************************************************************/
	public void idCardInformationLogin(Context appCtx,
			final IdCardInformationLoginRequestParam param,
			final IdCardInformationLoginHandle respHandle) {
		final Async<OpenamAPI> async = new Async<OpenamAPI>(this);
		asyncArrayList.add(async);
		async.onProgressing(new Async.Progress<OpenamAPI, BaseResp>() {
			@Override
			public BaseResp doProgress(OpenamAPI weakSelf) {
				// Also posts to CERT_LOGIN, but parses the reply as IdCardInformationLoginResp.
				BaseResp resp = new OpenamNet().postRequest(
						openamConfig.CERT_LOGIN, param,
						IdCardInformationLoginResp.class);
				if (resp.getClass().equals(IdCardInformationLoginResp.class)) {
					IdCardInformationLoginResp idCardInformationLoginResp = (IdCardInformationLoginResp) resp;
				}
				return resp;
			}
		}).onCompleted(new Async.Completed<OpenamAPI, BaseResp>() {
			@Override
			public void doCompleted(OpenamAPI weakSelf, BaseResp resp) {
				weakSelf.asyncArrayList.remove(async);
				if (resp.getClass().equals(ErrorResp.class)) {
					respHandle.onError((ErrorResp) resp);
				}
				if (resp.getClass().equals(IdCardInformationLoginResp.class)) {
					respHandle.onSucc((IdCardInformationLoginResp) resp);
				}
			}
		}).run();
	}

}
