/*
 * Checks a mobile number: the whole string must be a 1 followed by ten digits.
 */
package net.gardelio.yulewa.utils;

public class FormatUtils {

    /**
     * 手机号: 11位, 以1开头
     */
    public static boolean checkMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }
}
