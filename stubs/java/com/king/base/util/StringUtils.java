// Stand-in for KingBase's StringUtils (com.king.base): blank, empty, not-blank and equals checks.
package com.king.base.util;

import java.util.Objects;

public class StringUtils {
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotBlank(Object o) {
        return o != null && !String.valueOf(o).trim().isEmpty();
    }

    public static boolean equals(String s1, String s2) {
        return Objects.equals(s1, s2);
    }
}
