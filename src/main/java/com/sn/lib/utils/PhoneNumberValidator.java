/*
 * Matches exactly eleven digits beginning with 1; null input throws.
 */
package com.sn.lib.utils;

public final class PhoneNumberValidator {
    public static boolean isValidPhoneNumber(String str) {
        return str.matches("[1]\\d{10}");
    }
}
