/*
 * Runs the checks cheapest first and stops at the first failure: overall shape, province prefix,
 * the birth date in characters 7 to 14, and then the weighted check digit.
 */
package com.g4b.shiminrenzheng.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Checks an 18-digit resident ID number: province code, birth date and check digit.
 */
public class IdcardVerifyUtil {

    /** 省级行政区划代码 */
    private static final List<String> AREA_CODES = Arrays.asList(
            "11", "12", "13", "14", "15",
            "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65",
            "71", "81", "82", "91");

    /** 前17位的加权因子 */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** 校验码，下标为加权和模11 */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        // Trimming and upper-casing let a lower-case x and surrounding spaces pass; the caller's
        // string is not changed.
        String id = idcard.trim().toUpperCase();
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        if (!AREA_CODES.contains(id.substring(0, 2))) {
            return false;
        }
        if (!isValidDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The regex has already ensured these 17 characters are digits. Example: a weighted
            // sum of 189 gives 189 % 11 = 2, so the last character must be 'X'.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == id.charAt(17);
    }

    /** yyyyMMdd，1900年以后且不晚于今天 */
    private static boolean isValidDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates such as month 13 instead of rolling them
        // over.
        format.setLenient(false);
        try {
            Date birth = format.parse(date);
            // The lower bound is exclusive, and a birth date equal to today still passes.
            return birth.after(format.parse("19000101")) && !birth.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
