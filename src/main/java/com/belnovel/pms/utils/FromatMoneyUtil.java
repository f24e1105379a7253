/*
 * Formats long amounts held in hundredths as two-decimal strings, either plain or with thousands
 * grouping, using the same patterns as CommonUtil.
 */
package com.belnovel.pms.utils;

import java.text.DecimalFormat;

public class FromatMoneyUtil {

    public static String formatPaymentPrice(long price) {
        DecimalFormat format = new DecimalFormat();
        format.applyPattern("##0.00");
        return format.format(price / 100.0);
    }

    public static String formatShowCash(long price) {
        DecimalFormat format = new DecimalFormat();
        format.applyPattern("##,##0.00");
        return format.format(price / 100.0);
    }

}
