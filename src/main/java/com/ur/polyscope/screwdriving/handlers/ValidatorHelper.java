/*
 * Checks that a numeric setting is above zero, no greater than a given maximum and written with at
 * most two decimal places.
 */
package com.ur.polyscope.screwdriving.handlers;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class ValidatorHelper {

    private ValidatorHelper() {}

    public static boolean isValid(Double aDouble, Double maxValue) {
        if (validDecimals(aDouble)) {
            return aDouble > 0 && aDouble <= maxValue;
        }
        return false;
    }

    public static boolean validDecimals(Double aDouble) {
        String text = Double.toString(Math.abs(aDouble));
        // Scientific notation has no plain decimal point to count from, so the value is rounded to
        // 10 places and printed in full: 1.0E-5 becomes 0.00001, which has five decimals and
        // fails.
        if (text.contains("E")) {
            BigDecimal bd = BigDecimal.valueOf(aDouble).setScale(10, RoundingMode.HALF_UP).stripTrailingZeros();
            text = bd.toPlainString();
        }
        int integerPlaces = text.indexOf('.');
        if (integerPlaces <= -1) {
            return true;
        } else {
            int decimalPlaces = text.length() - integerPlaces - 1;
            return decimalPlaces < 3;
        }
    }

}
