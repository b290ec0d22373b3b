/*
 * Keeps a user's certificate material in the Sp key-value store, one string entry per item, under
 * keys built by the Common helpers from an id. The first group of methods takes that id from
 * OpenamStorage.readUnifyUserId() on every call. The second group, whose names end in ID, takes it
 * from OpenamStorage.readIdnetCertNo(). So every save or read follows whichever user OpenamStorage
 * reports at that moment, and that id must be stored before certificates are saved. Certificates
 * and keys are turned into text before saving, and two private helpers fill the JSON body for a
 * certificate deletion, hashing the PIN with a timestamp.
 */
package com.g4b.shiminrenzheng.cau;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.g4b.shiminrenzheng.common.Common;
import com.g4b.shiminrenzheng.openam.OpenamStorage;
import com.g4b.shiminrenzheng.util.Base64;
import com.g4b.shiminrenzheng.util.MD5Util;
import com.g4b.shiminrenzheng.util.Sp;

import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *      证书数据存储封装
 */
public  class CertStorage {
	
	/**
	 * Checks an explicitly passed user id rather than the stored one. A null from Sp.getString for
	 * the signing P12 key counts as no certificate; any stored string, even an empty one, counts
	 * as present.
	 */
	public  boolean isHaveCert(String unifyUserId) {
		return	Sp.getString(Common.signcertp12_Date(unifyUserId))!=null;
	  }
	

//	 -----------------第一套证书存储 --------------------------
    //存储签名证书P12
    public void saveSignCertP12Data(String signCertP12Data) {
        Sp.putString(Common.signcertp12_Date(OpenamStorage.readUnifyUserId()), signCertP12Data);
    }

    //存储签名证书序列号sn
    public void saveSignCertSn(String signCertSn) {
        // Writes the same key as saveSignCertData, so the two overwrite each other and
        // readSignCertSn and readSignCertData both return whichever was saved last.
        Sp.putString(Common.signcertSn(OpenamStorage.readUnifyUserId()), signCertSn);
    }



    //存储签名证书私钥
    public void savePriKey(String priKey) {
        Sp.putString(Common.private_cert_sign(OpenamStorage.readUnifyUserId()), priKey);
    }

    public void savePrivateKey(PrivateKey privateKey) {
        // Stores the text from PrivateKey.toString() rather than the key's encoded bytes;
        // readPrivateKey hands back exactly that text.
        Sp.putString(Common.privateKey(OpenamStorage.readUnifyUserId()), privateKey.toString());
    }


    //存储加密证书P12
    public void saveEncCertP12Data(String encCertP12Data) {
        Sp.putString(Common.p12_Date(OpenamStorage.readUnifyUserId()), encCertP12Data);
    }

    //存储加密证书序列号
    public void saveEncCertSn(String encCertSn) {
        Sp.putString(Common.certSn(OpenamStorage.readUnifyUserId()), encCertSn);
    }




    //存储签名证书数据
    public static void saveSignCertData(String signCertData) {
        Sp.putString(Common.signcertSn(OpenamStorage.readUnifyUserId()), signCertData);
    }
    //存储获取的签名base64证书
    public static void saveBase64signCertX509(String base64str) {
        Sp.putString(Common.Base64signcertx509(OpenamStorage.readUnifyUserId()), base64str);
    }
//    存储加密证书对象
    public static void saveEncX509Cert(X509Certificate encX509Cert) throws CertificateEncodingException {
        // Stores the certificate's DER encoding as Base64 text; if getEncoded throws, nothing is
        // written. readEncX509Cert returns this text, not a certificate object.
        Sp.putString(Common.encX509Cert(OpenamStorage.readUnifyUserId()), Base64.encode(encX509Cert.getEncoded()));
    }


   // --------------------------------读取证书
    //读取签名证书P12
    public  String readSignCertP12Data() {
        return Sp.getString(Common.signcertp12_Date(OpenamStorage.readUnifyUserId()));
    }

    //读取签名证书SN
    public  String readSignCertSn() {
        return Sp.getString(Common.signcertSn(OpenamStorage.readUnifyUserId()));
    }

    //获取签名证书的私钥
    public  String readPriKey() {
        return Sp.getString(Common.private_cert_sign(OpenamStorage.readUnifyUserId()));
    }

    public  String readPrivateKey() {
        return Sp.getString(Common.privateKey(OpenamStorage.readUnifyUserId()));
    }



    //读取加密证书P12
    public String readEncCertP12Data() {
        return Sp.getString(Common.p12_Date(OpenamStorage.readUnifyUserId()));
    }

    //读取加密证书SN cert_sn
    public String readEncCertSn() {
        return Sp.getString(Common.certSn(OpenamStorage.readUnifyUserId()));
    }




    //获取签名证书证书ID/key,对应服务器返回的序列号sn
    public static  String readSignCertData() {

        // Reads the same key as readSignCertSn, so both methods return the same value.
        return Sp.getString(Common.signcertSn(OpenamStorage.readUnifyUserId()));
    }

    //获取签名base64证书
    public static  String readBase64signCertX509() {
        return Sp.getString(Common.Base64signcertx509(OpenamStorage.readUnifyUserId()));
    }

    //获取加密证书对象
    public static String readEncX509Cert() {
        return Sp.getString(Common.encX509Cert(OpenamStorage.readUnifyUserId()));
    }


    //---------------------删除-------------------------------------
    //删除手机令牌证书
    Context  context;

    /**
     * Produces millisecond timestamp text. Locale.US keeps the digits and separators the same
     * whatever the device locale, so the hashed string has a fixed form.
     */
    private static String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /**
     * Fills the caller's JSON object in place for deleting the token certificate: access token,
     * hashed PIN, encryption certificate serial, user id, timestamp and reason "0". The puts run
     * in order, so a JSONException leaves the earlier fields set and shows a toast instead of
     * propagating.
     */
    private void delCertJson(JSONObject delCertjson, String pin) {
        try {
            // The timestamp is taken once and used for both the hash and the timestamp field, so
            // the two always match; two separate calls could differ by a millisecond.
            String timestamp = currentTimestamp();
            // pinMD5 = MD5(MD5(pin) + timestamp): the PIN's hash is hashed again together with the
            // timestamp text, so the value differs on every request even for the same PIN.
            String pinMD5 =
                    MD5Util.string2MD5(
                            MD5Util.string2MD5(pin) +
                                    timestamp); //获取MD5  pin+时间戳 md5
            delCertjson.put("token", OpenamStorage.readAccssToken());
            delCertjson.put("pinMD5", pinMD5);
            // Uses the encryption certificate serial under the certSn key. If Sp returns null,
            // Android's JSONObject.put removes the field, and the log line then shows an empty
            // string.
            delCertjson.put("certSn", Sp.getString(Common.certSn(OpenamStorage.readUnifyUserId())));
            delCertjson.put("unifyUserUuid", OpenamStorage.readUnifyUserId());
            delCertjson.put("timestamp", timestamp);
            delCertjson.put("deleteReason", "0");
            // token 与 pinMD5 不写入日志
            Log.i("CreatCert1", "删除令牌证书数据: certSn=" + delCertjson.optString("certSn"));

        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = "删除手机令牌证书参数有误！";
            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
        }
    }

    //删除手机签名证书
    private void delSignCertjson(JSONObject delCertjson, String pin) {
        try {
            String timestamp = currentTimestamp();
            String pinMD5 =
                    MD5Util.string2MD5(
                            MD5Util.string2MD5(pin) +
                                    timestamp); //获取MD5  pin+时间戳 md5
            delCertjson.put("pinMD5", pinMD5);
            delCertjson.put("certSn", Sp.getString(Common.signcertSn(OpenamStorage.readUnifyUserId())));
            delCertjson.put("unifyUserUuid", OpenamStorage.readUnifyUserId());
            delCertjson.put("timestamp", timestamp);
            delCertjson.put("deleteReason", "0");
            // pinMD5 不写入日志
            Log.i("CreatCert1", "删除签名证书数据: certSn=" + delCertjson.optString("certSn"));

        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = "删除手机签名证书参数有误！";
            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
        }
    }





//     -----------------新版本证书ID存储 --------------------------
    public static boolean ifHaveCert() {
        return Sp.getString(Common.signcertp12_Date(OpenamStorage.readIdnetCertNo()))!=null;
    }
    //存储签名证书P12
    public static void saveSignCertP12DataID(String signCertP12DataID) {
        Sp.putString(Common.signcertp12_Date(OpenamStorage.readIdnetCertNo()), signCertP12DataID);
    }


    //存储签名证书ID
    public static void saveSignCertDataID(String signCertDataID) {
        // Writes the same key as saveSignCertSnID, so the two overwrite each other;
        // readSignCertSnID and readSignCertDataID both read that one entry.
        Sp.putString(Common.signcertSn(OpenamStorage.readIdnetCertNo()), signCertDataID);
    }


    //存储签名证书私钥ID
    public static void savePriKeyID(String priKeyID) {
        Sp.putString(Common.private_cert_sign(OpenamStorage.readIdnetCertNo()), priKeyID);

    }
    //存储签名base64证书
    public static void saveBase64signCertX509ID(String base64str) {
        Sp.putString(Common.Base64signcertx509(OpenamStorage.readIdnetCertNo()), base64str);
    }

    public static void savePrivateKeyID(PrivateKey privateKey) {
        // Saves PrivateKey.toString() text, as savePrivateKey does, but under the
        // readIdnetCertNo() key.
        Sp.putString(Common.privateKey(OpenamStorage.readIdnetCertNo()), privateKey.toString());
    }

    public static void saveEncCertP12DataID(String encCertP12DataID) {
        Sp.putString(Common.p12_Date(OpenamStorage.readIdnetCertNo()), encCertP12DataID);
    }

    public static void saveEncCertSnID(String encCertSnID) {
        Sp.putString(Common.certSn(OpenamStorage.readIdnetCertNo()), encCertSnID);
    }


    //存X509证书
    public static void saveEncX509CertID(final X509Certificate encX509Cert) throws CertificateEncodingException {
        // Saves Base64 of the DER encoding, as saveEncX509Cert does, under the readIdnetCertNo()
        // key; an encoding failure writes nothing.
        Sp.putString(Common.encX509Cert(OpenamStorage.readIdnetCertNo()), Base64.encode(encX509Cert.getEncoded()));
    }

    //存储签名证书序列号sn
    public static void saveSignCertSnID(String signCertSn) {

        Sp.putString(Common.signcertSn(OpenamStorage.readIdnetCertNo()), signCertSn);

    }

    public static String readSignCertSnID() {

        return Sp.getString(Common.signcertSn(OpenamStorage.readIdnetCertNo()));
    }

    public static String readSignCertP12DataID() {
        return Sp.getString(Common.signcertp12_Date(OpenamStorage.readIdnetCertNo()));
    }


    public static String readSignCertDataID() {

        return Sp.getString(Common.signcertSn(OpenamStorage.readIdnetCertNo()));
    }

    //获取签名证书私钥
    public static String readPriKeyID() {
        return Sp.getString(Common.private_cert_sign(OpenamStorage.readIdnetCertNo()));
    }
    //获取签名base64证书
    public static String readBase64signCertX509ID() {
        return Sp.getString(Common.Base64signcertx509(OpenamStorage.readIdnetCertNo()));
    }

    public static String readPrivateKeyID() {
        return Sp.getString(Common.privateKey(OpenamStorage.readIdnetCertNo()));
    }

    public static String readEncCertP12DataID() {
        return Sp.getString(Common.p12_Date(OpenamStorage.readIdnetCertNo()));
    }

    public static String readEncCertSnID() {
        return Sp.getString(Common.certSn(OpenamStorage.readIdnetCertNo()));
    }


//    加密证书 对象
    public static String readEncX509CertID() {
        return Sp.getString(Common.encX509Cert(OpenamStorage.readIdnetCertNo()));
    }



}
