/*
 * Checks a phone number by delegating to AMUtils.isMobile, the same check CommonUtil.isMobileNo
 * uses.
 */
package com.elveria.im.utils;

public class StringUtils {

    public static boolean isMobileNO(String mobile) {
        return AMUtils.isMobile(mobile);
    }
}
