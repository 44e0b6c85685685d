package com.cg.archery;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The device's country as an upper-case ISO code, from the SIM, else the network, else the
 * locale. Both values stay null before InitCountryCode or when none is known.
 */
public class DeviceCountryHelper {
    private static String countryCode;
    private static String countryCodeType;

    public static void InitCountryCode(Context context) {
        countryCode = null;
        countryCodeType = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && found(tm.getSimCountryIso(), "sim")) {
            return;
        }
        if (tm != null && found(tm.getNetworkCountryIso(), "network")) {
            return;
        }
        found(context.getResources().getConfiguration().locale.getCountry(), "locale");
    }

    private static boolean found(String code, String type) {
        if (code == null || code.isEmpty()) {
            return false;
        }
        countryCode = code.toUpperCase(Locale.US);
        countryCodeType = type;
        return true;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static String getCountryCodeType() {
        return countryCodeType;
    }
}
