/*
 * Replaces each code with the character for its hex value and leaves all other text, including
 * malformed codes, unchanged; null in gives null out.
 */
package com.telvevel.xiaoying.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns the server's emoji codes, "[e]1f604[/e]" (a hex code point), into the emoji itself. */
public class EmojiFilter {
    private static final Pattern CODE = Pattern.compile("\\[e\\]([0-9a-fA-F]{1,6})\\[/e\\]");

    public static String convertToEmoji(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = CODE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Six hex digits can exceed 10FFFF, which Character.toChars rejects with
            // IllegalArgumentException; values above FFFF become a surrogate pair.
            String emoji = new String(Character.toChars(Integer.parseInt(m.group(1), 16)));
            // quoteReplacement stops a $ or \ from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(emoji));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
