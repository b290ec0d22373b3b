/*
 * Checks that PhonInfo.getLocalDeviceInfo reports the device ID from the telephony service and
 * copies the line number into Device_PhoneNumber. It gives an empty string when there is no number
 * and keeps a five-digit number as it is.
 */
package com.g4b.shiminrenzheng.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhonInfoTest {

    @Test
    public void deviceInfoStaysWithNoLineNumberOrAShortOne() throws Exception {
        // The phone-state permission is granted first so the telephony values can be read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        tm.setNetworkCountryIso("cn");
        tm.setSimCountryIso("cn");
        tm.setDeviceId("864000000000001");

        // A null line number must become "" rather than a missing key, since getString throws on a
        // missing key.
        tm.setLine1Number(null);
        JSONObject info = PhonInfo.getLocalDeviceInfo(activity);
        assertEquals("864000000000001", info.getString("Device_DeviceID"));
        assertEquals("", info.getString("Device_PhoneNumber"));

        tm.setLine1Number("95588");
        assertEquals("95588", PhonInfo.getLocalDeviceInfo(activity).getString("Device_PhoneNumber"));
    }
}
