// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.lang;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
