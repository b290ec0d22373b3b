/*
 * Holds a certificate's display data as plain strings: serial number, subject name, ID number and
 * its hash, ID type, mobile number, and validity start and end. Setters store values as given,
 * with no parsing or checking.
 */
package com.g4b.shiminrenzheng.bean;

public class CertViewInfo {

	private String certSn = null;//证书序列号

	private String userName = null;//主体名称

	private String identCertNo = null;//身份证号
	
	/**
	 * Stored apart from identCertNo. No setter here derives one from the other, so callers must
	 * keep the two in step.
	 */
	private String identCertNoHash = null;
	
	private String identCertType = null;//证件类型

	private String mobileNo = null;

	/**
	 * Validity dates are kept as text with no enforced format, so any date comparison must parse
	 * them first.
	 */
	private String certValidStart = null;//有效期开始日期

	private String certValidEnd = null;

	/**
	 * Leaves every field null until its setter is called.
	 */
	public CertViewInfo() {

	}

	public void setCertSn(String certSn) {
		this.certSn = certSn;
	}

	public String getCertSn() {
		return certSn;
	}

	
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	
	public void setIdentCertNo(String identCertNo) {
		this.identCertNo = identCertNo;
	}

	public String getIdentCertNo() {
		return identCertNo;
	}

	
	public String getIdentCertNoHash() {
		return identCertNoHash;
	}

	public void setIdentCertNoHash(String identCertNoHash) {
		this.identCertNoHash = identCertNoHash;
	}

	public void setIdentCertType(String identCertType) {
		this.identCertType = identCertType;
	}

	public String getIdentCertType() {
		return identCertType;
	}

	
	public void setCertValidStart(String certValidStart) {
		this.certValidStart = certValidStart;
	}

	public String getCertValidStart() {
		return certValidStart;
	}

	
	public void setCertValidEnd(String certValidEnd) {
		this.certValidEnd = certValidEnd;
	}

	public String getCertValidEnd() {
		return certValidEnd;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

}
