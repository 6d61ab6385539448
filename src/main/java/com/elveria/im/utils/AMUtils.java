/*
 * Format checks using regular expressions that must match the whole string; each returns false for
 * null.
 */
package com.elveria.im.utils;

/**
 * 手机号、邮箱、数字的格式校验
 */
public class AMUtils {

    public static boolean isMobile(String mobile) {
        // Eleven digits: 1, then 3 to 9, then nine more, so 13812345678 passes and 12812345678
        // fails.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static boolean isChinaPhoneLegal(String phone) {
        return isMobile(phone);
    }

    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }

    public static boolean isEmail(String email) {
        // The domain part needs at least one dot.
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}
