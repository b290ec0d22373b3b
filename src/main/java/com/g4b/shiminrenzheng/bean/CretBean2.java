/*
 * Same shape as CretBean: result code, message and a nested data bean with certificate dates,
 * serial number, X.509 text, key strings and p12 data. Only the order of the nested fields
 * differs. The two nested classes are still distinct types, so an instance of one cannot be passed
 * where the other is expected.
 */
package com.g4b.shiminrenzheng.bean;

public class CretBean2 {

	/**
	 * Starts null; check it before calling getters on the nested bean.
	 */
	private CertWsResponseDataBean certWsResponseData;
	private String resultCode;
	private String msg;

	public CertWsResponseDataBean getCertWsResponseData() {
		return certWsResponseData;
	}

	public void setCertWsResponseData(CertWsResponseDataBean certWsResponseData) {
		this.certWsResponseData = certWsResponseData;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Shares its simple name with CretBean's nested class, so qualify it as
	 * CretBean2.CertWsResponseDataBean wherever both are in use.
	 */
	public static class CertWsResponseDataBean {

		private String certNotBefore;
		private String publicKey;
		private String p12Data;
		private String privateKey;
		private String certX509;
		private String certNotAfter;
		private String certSn;

		public String getCertNotBefore() {
			return certNotBefore;
		}

		public void setCertNotBefore(String certNotBefore) {
			this.certNotBefore = certNotBefore;
		}

		public String getPublicKey() {
			return publicKey;
		}

		public void setPublicKey(String publicKey) {
			this.publicKey = publicKey;
		}

		public String getP12Data() {
			return p12Data;
		}

		public void setP12Data(String p12Data) {
			this.p12Data = p12Data;
		}

		public String getPrivateKey() {
			return privateKey;
		}

		public void setPrivateKey(String privateKey) {
			this.privateKey = privateKey;
		}

		public String getCertX509() {
			return certX509;
		}

		public void setCertX509(String certX509) {
			this.certX509 = certX509;
		}

		public String getCertNotAfter() {
			return certNotAfter;
		}

		public void setCertNotAfter(String certNotAfter) {
			this.certNotAfter = certNotAfter;
		}

		public String getCertSn() {
			return certSn;
		}

		public void setCertSn(String certSn) {
			this.certSn = certSn;
		}
	}
}
