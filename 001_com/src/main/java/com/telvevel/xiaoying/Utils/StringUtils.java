/*
 * Detects emoji-range characters in text and formats a count of seconds as mm:ss, or hh:mm:ss once
 * it reaches an hour.
 */
package com.telvevel.xiaoying.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isEmoji(String message){
        // The two surrogate ranges cover U+1F000 to U+1F7FF, and the last range covers U+2600 to
        // U+27FF; one such character anywhere makes find return true.
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcher = emoji.matcher(message);
        return matcher.find();
    }

    /**
     * 将秒数格式化为00:00:00形式的time
     */
    public static String formatAudioTime(int length){
        // Widens to long and delegates, so both overloads format alike.
        long len = length;
        return formatAudioTime(len);
    }

    /**
     * 将秒数格式化为00:00:00形式的time
     */
    public static String formatAudioTime(long length){
        // Traced for 3725: min 62 becomes hour 1 and min 2, sec 5, giving "01:02:05"; 65 gives
        // "01:05" with no hour part, and hours of 10 or more are not padded.
        StringBuffer reslut = new StringBuffer();
        long hour = 0;
        long min = length/60;
        if(min >= 60){
            hour = min/60;
            min = min%60;
        }
        long sec = length % 60;
        if(hour > 0 && hour < 10){
            reslut.append("0" + hour + ":");
        } else if(hour >= 10) {
            reslut.append(hour + ":");
        }

        if(min < 10){
            reslut.append("0" + min + ":");
        } else {
            reslut.append(min + ":");
        }

        if(sec < 10){
            reslut.append("0" + sec);
        } else {
            reslut.append(sec);
        }
        return reslut.toString();
    }
}
