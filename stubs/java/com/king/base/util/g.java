// Stand-in for KingBase's StringUtils (com.king.base): blank, empty, not-blank and equals checks.
package com.king.base.util;

import java.util.Objects;

public class g {
    public static boolean a(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean b(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean a(Object o) {
        return o != null && !String.valueOf(o).trim().isEmpty();
    }

    public static boolean a(String s1, String s2) {
        return Objects.equals(s1, s2);
    }
}
