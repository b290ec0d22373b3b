/*
 * Gathers device identifiers and the phone number into a JSONObject, returns them as a string, and
 * parses an X.509 certificate string. getDeviceInfo wraps getLocalDeviceInfo and turns its null
 * failure result into an empty string.
 */
package com.g4b.shiminrenzheng.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONObject;

public class PhonInfo {

	public static JSONObject getLocalDeviceInfo(Activity context) {
		JSONObject deviceInfo = new JSONObject();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String serialnum = "";
		try {
			// SystemProperties is reached by reflection. Its get(key, default) returns "unknown"
			// if the property is unset, and any reflection failure leaves serialnum empty.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			serialnum = (String) (get.invoke(c, "ro.serialno", "unknown"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			deviceInfo.put("Device_AndroidID", androidID);
			deviceInfo.put("Device_SerialNumber", serialnum);
			deviceInfo.put("Device_DeviceID", tm.getDeviceId());
			String phoneNum = tm.getLine1Number() == null ? "" : tm.getLine1Number();
			// A number is kept only if the network or SIM country code is cn. If both codes are
			// empty or neither is cn, the number is cleared.
			if (!"".equals(phoneNum)) {
				String networkCountryCode = tm.getNetworkCountryIso();
				String simCountryCode = tm.getSimCountryIso();
				if (!("".equals(networkCountryCode) && "".equals(simCountryCode))) {
					boolean hasChina = false;
					hasChina = hasChina || "cn".equals(networkCountryCode.toLowerCase());
					hasChina = hasChina || "cn".equals(simCountryCode.toLowerCase());
					if (hasChina) {
						// 只保留末尾11位号码
						int len = phoneNum.length();
						// Keeps at most the last 11 characters: a 14-character number with a +86
						// prefix becomes its final 11 digits, and shorter numbers stay whole.
						phoneNum = phoneNum.substring(Math.max(len - 11, 0), len);
					} else {
						phoneNum = "";
					}
				} else {
					phoneNum = "";
				}
			}
			deviceInfo.put("Device_PhoneNumber", phoneNum);
		} catch (Exception e) {
			// Any failure, including one from the TelephonyManager calls, discards every collected
			// field, so the method returns null.
			deviceInfo = null;
			e.printStackTrace();
		}
		return deviceInfo;
	}
	public static String getDeviceInfo(Activity context) {
		JSONObject device=getLocalDeviceInfo(context);	
		return device==null?"":device.toString();
	}
	
	public static X509Certificate getX509CertInfo(String cert) throws Exception{
		byte[] checkCert=BString.s2b(cert);
		// The provider name BC must already be registered, for example by getX509CertFromP12Data;
		// otherwise getInstance throws.
		CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
		return (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(checkCert));
	}
}
