// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.util.swing;

public final class HTML {

    private HTML() {
    }

    public static String html(String text) {
        return "<html>" + text + "</html>";
    }

    public static String h2(String text) {
        return "<h2>" + text + "</h2>";
    }

    public static String h3(String text) {
        return "<h3>" + text + "</h3>";
    }

    public static String p(String text) {
        return "<p>" + text + "</p>";
    }

    public static String fontBold(String text) {
        return "<b>" + text + "</b>";
    }
}
