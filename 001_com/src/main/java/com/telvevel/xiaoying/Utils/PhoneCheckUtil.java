/*
 * Checks number format with a regex and looks up contacts through the contacts provider, which
 * needs the READ_CONTACTS permission.
 */
package com.telvevel.xiaoying.Utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.regex.Pattern;

/** Mobile numbers: checking one, and finding a contact's. */
public class PhoneCheckUtil {
    /**
     * A 1, then a digit from 3 to 9, then nine more: "13812345678" passes, while spaces, dashes or
     * a +86 prefix fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** An 11-digit mainland mobile number. */
    public static boolean isPhoneNum(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /** The first number of the contact with this name, "" if there is none. */
    public static String getPhoneNumber(String name, Context context) {
        try (Cursor c = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?",
                new String[]{name}, null)) {
            if (c != null && c.moveToFirst()) {
                // With no sort order, which of several matches comes first is up to the provider.
                // Spaces and dashes are stripped so the result can pass isPhoneNum.
                return c.getString(0).replace(" ", "").replace("-", "");
            }
        }
        return "";
    }
}
