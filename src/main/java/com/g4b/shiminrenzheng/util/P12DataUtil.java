/*
 * Reads certificates from Base64-encoded PKCS#12 data and turns a certificate's subject and
 * validity into a CertViewInfo. Several fields are also stored through Sp, under keys from Common
 * for the slot Common.index. getX509CertFromP12Data opens the keystore with BouncyCastle and
 * collects every certificate. interpreteX509Cert then parses one certificate: the CN gives an ID
 * number, the longest subject element carries Base64 JSON with identity data, and the serial
 * number and dates are formatted for display. Both methods catch their own exceptions and return
 * whatever was gathered.
 */
package com.g4b.shiminrenzheng.util;


import com.g4b.shiminrenzheng.bean.CertViewInfo;
import com.g4b.shiminrenzheng.common.Common;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.json.JSONObject;

public class P12DataUtil {


    public static ArrayList<X509Certificate> getX509CertFromP12Data(String p12Data, String pin) {
        // Removing and re-adding the provider makes the name BC used below resolve to this
        // BouncyCastleProvider instance.
        Security.removeProvider("BC");
        Security.addProvider(new BouncyCastleProvider());
        ArrayList<X509Certificate> certList = new ArrayList<>();
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.decode(p12Data));
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            try {
                // A wrong PIN or corrupt data makes load throw. The inner catch prints the error
                // and the list stays empty, but the stream is still closed below.
                keyStore.load(inputStream, pin.toCharArray());
                Enumeration<String> als = keyStore.aliases();
                //获得证书链
                String alias;
                while (als.hasMoreElements()) {
                    alias = als.nextElement();
                    // A key entry contributes its whole chain in order, and a certificate entry
                    // contributes one certificate. A certificate found in several entries is added
                    // each time.
                    if (keyStore.isKeyEntry(alias)) {//如果是私钥条目
                        Certificate crts[] = keyStore.getCertificateChain(alias);
                        if (crts != null && crts.length > 0) {
                            for (int i = 0; i < crts.length; i++) {
                                certList.add((X509Certificate) crts[i]);
                            }
                        }
                    } else if (keyStore.isCertificateEntry(alias)) {//如果是证书条目
                        Certificate certificate = keyStore.getCertificate(alias);
                        certList.add((X509Certificate) certificate);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null: on any failure the caller gets an empty or partial list.
        return certList;
    }

    /**
     * Each byte becomes two uppercase hex digits. OR-ing with 0x100 forces three digits, and
     * substring(1, 3) drops the leading 1. For example, 0x0A gives 0x10A, then "10A", then "0A".
     */
    private static String bytesToHex(byte[] data) {
        String result = "";
        for (int i = 0; i < data.length; i++) {
            result += (Integer.toHexString((data[i] & 0xFF) | 0x100).toUpperCase().substring(1, 3));
        }
        return result;
    }

    public static CertViewInfo interpreteX509Cert(X509Certificate x509Cert) throws Exception {
        CertViewInfo certViewInfo = new CertViewInfo();
        try {

            // The DN string is split on every comma, so a value that itself contains a comma is
            // split as well.
            String[] elementArray = x509Cert.getSubjectDN().toString().split(",");
            //证件号码
            String OidCN = "CN=";
            String idNum = null;
            // If several elements start with CN=, the last one wins; if none does, idNum stays
            // null.
            for (String item : elementArray) {
                if (item.startsWith(OidCN)) {
                    idNum = item.substring(OidCN.length());
                }
            }
            //验证证件号的有效性
            boolean validatedAllIdcard = IdcardVerifyUtil.isValidatedAllIdcard(idNum);
            if (validatedAllIdcard){
                // The ID number is stored only when the validator accepts it.
                Sp.putString(Common.certIdcNum(Common.index),idNum);
            }
            //扩展信息
            String signStr1 = "OU=";
            String signStr2 = "OU=UID:";
            String signStr3 = "L=";
            int kuoNum = 0;
            String extStr1 = null, extStr2 = null, extStr3 = null;
            String longestElement = elementArray[0];
            String elementArrayNo;
            int longestLength = elementArray[0].length();
            // The strict > keeps the first element on ties. Only this longest element is examined
            // for extension data.
            for (int i = 0; i < elementArray.length; i++) {
                if (elementArray[i].length() > longestLength) {
                    longestLength = elementArray[i].length();
                    longestElement = elementArray[i];
                }
            }

            // OU=UID: is tested before OU=, because OU= is a prefix of it and would otherwise
            // capture it.
            if (longestElement.startsWith(signStr3)) {
                extStr3 = longestElement.substring(signStr3.length());
            } else if (longestElement.startsWith(signStr2)) {
                elementArrayNo = longestElement.substring(signStr2.length());
                // kuoNum stays 0, so the first clause always holds and extStr2 is set without
                // evaluating extStr1.
                if (kuoNum == 0 || elementArrayNo.length() > extStr1.length()) {
                    extStr2 = elementArrayNo;
                }
            } else if (longestElement.startsWith(signStr1)) {
                extStr1 = longestElement.substring(signStr1.length());
            }

            // At most one of the three values is non-null, because all come from the same element.
            String certExpStr = null;
            if (extStr3 != null) {
                certExpStr = extStr3;
            } else if (extStr2 != null) {
                certExpStr = extStr2;
            } else if (extStr1 != null) {
                certExpStr = extStr1;
            }
            if (certExpStr != null) {
                try {
                    // Backslashes are stripped before the Base64 decode, and the decoded text must
                    // be a JSON object.
                    certExpStr = certExpStr.replace("\\", "");
                    String certExpandContent = new String(Base64.decode(certExpStr.getBytes()));
                    JSONObject jsonObject = new JSONObject(certExpandContent);
                    //用户证件号
                    String identityNum = jsonObject.getString("identityNum");
                    certViewInfo.setIdentCertNo(identityNum);
                    //用户唯一标识
                    Sp.putString(Common.userid(Common.index), identityNum);
                    //用户证件号Hash
                    String identityNumHash = jsonObject.getString("identityNumHash");
                    certViewInfo.setIdentCertNoHash(identityNumHash);
                    Sp.putString(Common.identCertNoHash(Common.index), identityNumHash);
                    //用户证件类型
                    String identityType = jsonObject.getString("identityType");
                    certViewInfo.setIdentCertType(identityType);
                    Sp.putString(Common.identCertType(Common.index), identityType);
                    //用户姓名
                    String userName = jsonObject.getString("userName");
                    certViewInfo.setUserName(userName);
                    Sp.putString(Common.userName(Common.index), userName);
                    //用户手机号
                    String mobileNo = jsonObject.getString("mobileNo");
                    certViewInfo.setMobileNo(mobileNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //证书序号
            String certSn = bytesToHex(x509Cert.getSerialNumber().toByteArray());
            certViewInfo.setCertSn(certSn);
            //证书有效期开始时间
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
            String startDate = dateFormat.format(x509Cert.getNotBefore());
            certViewInfo.setCertValidStart(startDate);
            Sp.putString(Common.certValidStart(Common.index), certViewInfo.getCertValidStart());
            //证书有效期结束时间
            String endDate = dateFormat.format(x509Cert.getNotAfter());
            certViewInfo.setCertValidEnd(endDate);
            Sp.putString(Common.certValidEnd(Common.index), certViewInfo.getCertValidEnd());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return certViewInfo;
    }


}
