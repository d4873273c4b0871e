/*
 * Checks an 18-character ID number. Any non-digit among the first 17 fails at once; otherwise
 * their weighted sum mod 11 picks the expected last character.
 */
package com.nortavo.platform.common;

/**
 * 身份证号校验: 18 characters, 17 digits and the ISO 7064 mod 11-2 check character.
 */
public final class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public static boolean validate(String idcard) {
        if (idcard == null || idcard.length() != 18) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = idcard.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        // toUpperCase lets a lower-case x match X. For seventeen zeros the sum is 0, so the last
        // character must be 1.
        return Character.toUpperCase(idcard.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
    }
}
