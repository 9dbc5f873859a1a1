/*
 * Builds the signed query the server checks. time and chk must come from the same instant, so the
 * Date overloads let one clock reading feed both, and generateParameterForGet uses them that way.
 */
package com.telvevel.xiaoying.Utils;

import com.telvevel.xiaoying.AppApplication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Signs requests to the app's server: time is the request time in seconds, chk the MD5 (hex) of
 * the time followed by the id (a user id or a phone number). The server recomputes chk from the
 * same two values.
 */
public class CHKUtil {

    public static String getTime(Date date) {
        // Integer division drops the milliseconds: 12,345 ms gives "12".
        return String.valueOf(date.getTime() / 1000);
    }

    public static String getTime() {
        return getTime(new Date());
    }

    public static String getCHKNum(Date date, String id) {
        return md5(getTime(date) + id);
    }

    public static String getCHKNum(String id) {
        // Reads its own clock, so a time sent beside it from a separate getTime call can fall in
        // the next second and no longer match.
        return getCHKNum(new Date(), id);
    }

    /** "UserID=<id>&chk=<chk>&time=<time>" for the stored user, to append to a GET address. */
    public static String generateParameterForGet(PreferencesUtils preferencesUtils) {
        Date date = new Date();
        String userId = preferencesUtils.getString(AppApplication.KEY_USER_ID);
        return "UserID=" + userId + "&chk=" + getCHKNum(date, userId) + "&time=" + getTime(date);
    }

    /** The same parameters, for getMessage.php. */
    public static String generateParameterForGetMessage(PreferencesUtils preferencesUtils) {
        return generateParameterForGet(preferencesUtils);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            // BigInteger(1, ...) reads the digest as unsigned, and %032x pads with leading zeros,
            // so the result is always 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
