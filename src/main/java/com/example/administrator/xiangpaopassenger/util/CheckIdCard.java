/*
 * Checks an 18-character resident ID number and returns false on the first rule it breaks. The
 * first 17 characters must be digits. The sum of each digit times its weight, taken mod 11,
 * selects the expected last character from CHECK. The 8 characters from index 6 must form a real
 * date from 1900-01-01 up to now.
 */
package com.example.administrator.xiangpaopassenger.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 校验18位居民身份证号：前17位数字、出生日期、校验码（ISO 7064 MOD 11-2）
 */
public class CheckIdCard {
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * Null or any length other than 18 fails at once. Input can be lower case, because it is
     * upper-cased before the check character is compared.
     */
    public boolean IdCard(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return false;
        }
        String id = idCard.toUpperCase(Locale.US);
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = id.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            // Each digit is multiplied by the weight at its position, and the total is taken mod
            // 11 below.
            sum += (c - '0') * WEIGHT[i];
        }
        // The remainder indexes CHECK. For example, a sum of 189 gives 189 % 11 = 2, which selects
        // 'X', so only 'X' or 'x' passes in the last position.
        if (id.charAt(17) != CHECK[sum % 11]) {
            return false;
        }
        //出生日期必须是真实日期，且在1900年之后、今天之前
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects dates that do not exist, such as 19990230, instead of
        // rolling them into March.
        format.setLenient(false);
        try {
            Date birth = format.parse(id.substring(6, 14));
            // Both bounds are inclusive, so 19000101 and today's date are accepted.
            return !birth.before(format.parse("19000101")) && !birth.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
