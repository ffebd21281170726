/*
 * Static helpers for reading a number leniently and for turning the SDK context's locale into a
 * short language code.
 */
package com.belvara.framework.account;

import android.content.res.Configuration;

import com.belvara.framework.BelvaRaSDK;

import java.util.Locale;

public class AppUtil {

    /**
     * Any parse failure, including null or out-of-range text, prints the stack trace and gives 0,
     * so "0" and bad input look alike.
     */
    public static long parseLongOrZero(String str) {
        long l = 0;
        try {
            l = Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }


    public static String getLanguageCode() {
        Configuration config = BelvaRaSDK.getInstance().getContext().getResources().getConfiguration();
        Locale sysLocale;
        sysLocale = config.locale;

        switch (sysLocale.getLanguage()){

            case "zh":

                // zh-TW and zh-HK give "hant"; other Chinese locales such as zh-CN give "zh".
                if (sysLocale.getCountry().equals("TW")||sysLocale.getCountry().equals("HK")) {

                    return "hant";
                }

                return "zh";

            default:

                return sysLocale.getLanguage();
        }

    }


    private static String playStorePackage = "com.android.vending";

    private static String packagePrefix = "com.belvara";


}
