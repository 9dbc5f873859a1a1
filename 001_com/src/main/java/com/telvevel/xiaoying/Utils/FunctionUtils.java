/*
 * Checks whether a reply's list of texts holds anything displayable.
 */
package com.telvevel.xiaoying.Utils;

import android.text.TextUtils;

import java.util.List;

public class FunctionUtils {
    /**
     * True when texts is null, empty, or holds only null or empty strings. For example, ["", null]
     * gives true, while ["", "hi"] gives false, with the loop stopping at the first non-empty
     * entry.
     */
    public static boolean invalidTexts(List<String> texts) {
        if (texts != null && texts.size() > 0) {
            boolean valid = false;
            for (String str: texts) {
                if (!TextUtils.isEmpty(str)) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                return true;
            }
            return false;
        }
        return true;
    }
}
