/*
 * Adds, subtracts and rounds amounts through BigDecimal, converting back to double or to a plain
 * string.
 */
package com.elveria.im.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额计算，避免 double 精度误差
 */
public class DoubleUtil {

    public static double sum(double d1, double d2) {
        // Double.toString gives the shortest decimal form, so 0.1 + 0.2 yields 0.3 rather than
        // 0.30000000000000004.
        return new BigDecimal(Double.toString(d1)).add(new BigDecimal(Double.toString(d2))).doubleValue();
    }

    public static double subtract(double d1, double d2) {
        return new BigDecimal(Double.toString(d1)).subtract(new BigDecimal(Double.toString(d2))).doubleValue();
    }

    /**
     * 保留两位小数，如 "3.5" 得 "3.50"
     */
    public static String doubleFormat(String value) {
        // Non-numeric text throws NumberFormatException. HALF_UP rounds 2.345 to 2.35 and 2.344 to
        // 2.34.
        return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
