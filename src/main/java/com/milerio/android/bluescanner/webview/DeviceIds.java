/*
 * Builds identifier strings from the device's ANDROID_ID setting in upper case: a plain form with
 * a "demo:" prefix for packages ending in ".demo", a 16-character digest form, and dash-grouped
 * variants of both.
 */
package com.milerio.android.bluescanner.webview;

import android.content.Context;
import android.provider.Settings;

import com.milerio.getblue.util.DigestUtil;

public final class DeviceIds
{

    public static String getDeviceId(Context context)
    {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
        if (context.getPackageName().endsWith(".demo"))
        {
            deviceId = "demo:" + deviceId;
        }
        return deviceId;
    }

    /**
     * Groups the raw id, without the demo prefix that getDeviceId adds.
     */
    public static String getFormattedDeviceId(Context context)
    {
        return addDashes(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase());
    }

    public static String getHashedId(Context context)
    {
        String deviceId = getDeviceId(context);
        String secretKey = "DEVICE_ID_SALT_PLACEHOLDER";
        // Hashes the id from getDeviceId, so the demo prefix changes the result; only the first 16
        // characters of the digest string are kept.
        String hashedId = DigestUtil.hexDigest(deviceId + secretKey).substring(0, 16);
        return hashedId;
    }

    public static String getFormattedHashedId(Context context)
    {
        return addDashes(getHashedId(context));
    }

    /**
     * Splits into groups of four joined by dashes, the last group possibly shorter: "ABCDEF123"
     * gives "ABCD-EF12-3", and an empty string gives an empty result.
     */
    private static String addDashes(String original)
    {
        String result = "";
        String readString = new String(original);

        while (readString.length() > 0)
        {
            int length=0;
            if (readString.length() < 4)
                length = readString.length();
            else
                length=4;
            String firstFour = readString.substring(0, length);
            readString = readString.substring(length, readString.length());
            result += firstFour;
            if (readString.length() > 0)
                result += "-";
        }

        return result;
    }
}
