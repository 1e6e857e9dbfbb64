package com.amazon.camera.utils;

import java.util.Collection;

/**
 * Simple String utils
 *
 */
public class StringUtils {

    /**
     * Tests whether the given String is null or equal to the empty string.
     * @return If so.
     */
    public static boolean isNullOrEmpty(final String str) {
        // Only the exact empty string counts; "  " is not empty.
        return str == null || str.equals("");
    }

    /**
     * Tests whether any of the given strings are null or empty
     * @return If so.
     */
    public static boolean isNullOrEmptyAny(String ...strs) {
        // Empty varargs returns false. A null array, rather than null elements, throws
        // NullPointerException.
        for (String str:strs) {
            if (isNullOrEmpty(str)) {
                return true;
            }
        }

        return false;
    }

    public static String join(Collection<String> strings, String delim) {
        // Null or empty input gives "" and never null.
        if ((strings == null) || (strings.size() == 0))
            return "";

        StringBuffer buffer = new StringBuffer();
        int i = 0;
        for (String string : strings) {
            // The delimiter goes only between items: ["a","b"] with "," gives "a,b".
            if (i != 0)
                buffer.append(delim);
            buffer.append(string);
            i++;
        }

        return buffer.toString();
    }
}
