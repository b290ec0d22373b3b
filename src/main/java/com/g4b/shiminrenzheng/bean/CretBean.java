/*
 * Models a certificate reply: a result code, a message and a nested data object. The nested object
 * holds validity dates, serial number, X.509 text, public and private keys and p12 data, all as
 * strings. The outer accessors only wrap that nested object, which stays null if never set.
 */
package com.g4b.shiminrenzheng.bean;

public class CretBean {

	/**
	 * Null until setCertWsResponseData is called, so reading the nested fields needs a null check
	 * first.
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
	 * Static nested class, so it can be created without an outer CretBean instance. Its fields
	 * hold values exactly as supplied.
	 */
	public static class CertWsResponseDataBean {

		private String certNotBefore;
		private String privateKey;
		private String p12Data;
		private String certNotAfter;
		private String certX509;
		private String certSn;
		private String publicKey;

		public String getCertNotBefore() {
			return certNotBefore;
		}

		public void setCertNotBefore(String certNotBefore) {
			this.certNotBefore = certNotBefore;
		}

		public String getPrivateKey() {
			return privateKey;
		}

		public void setPrivateKey(String privateKey) {
			this.privateKey = privateKey;
		}

		public String getP12Data() {
			return p12Data;
		}

		public void setP12Data(String p12Data) {
			this.p12Data = p12Data;
		}

		public String getCertNotAfter() {
			return certNotAfter;
		}

		public void setCertNotAfter(String certNotAfter) {
			this.certNotAfter = certNotAfter;
		}

		public String getCertX509() {
			return certX509;
		}

		public void setCertX509(String certX509) {
			this.certX509 = certX509;
		}

		public String getCertSn() {
			return certSn;
		}

		public void setCertSn(String certSn) {
			this.certSn = certSn;
		}

		public String getPublicKey() {
			return publicKey;
		}

		public void setPublicKey(String publicKey) {
			this.publicKey = publicKey;
		}
	}
}
