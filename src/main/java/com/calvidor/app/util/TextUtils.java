package com.calvidor.app.util;

import java.util.regex.Pattern;

/**
 * String checks of the forms.
 */
public class TextUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(CharSequence str) {
        return android.text.TextUtils.isEmpty(str);
    }

    /**
     * An 11-digit mainland mobile number; spaces and dashes are ignored.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.replaceAll("[\\s-]", "")).matches();
    }

    /**
     * The parts of s between the separators.
     */
    public static String[] divisionStringbyChar(String s, String separator) {
        return android.text.TextUtils.split(s == null ? "" : s, Pattern.quote(separator));
    }
}
