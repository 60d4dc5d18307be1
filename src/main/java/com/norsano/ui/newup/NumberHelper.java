/*
 * Pads an integer to at least two digits with leading zeros.
 */
package com.norsano.ui.newup;

import java.text.DecimalFormat;

public class NumberHelper {
    public static String LeftPad_Two_Zero(int number) {
        return new DecimalFormat("00").format(number);

    }
}
