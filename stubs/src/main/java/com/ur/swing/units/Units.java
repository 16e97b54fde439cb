// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.swing.units;

/**
 * Unit symbols shown beside values.
 */
public final class Units {

    private static final Text TEXT = new Text();

    private Units() {
    }

    public static Text getText() {
        return TEXT;
    }

    public static final class Text {

        public String unitS() {
            return "s";
        }

        public String unitSeconds() {
            return "seconds";
        }

        public String unitMm() {
            return "mm";
        }

        public String unitN() {
            return "N";
        }

        public String unitMmS() {
            return "mm/s";
        }

        public String unitMmS2() {
            return "mm/s\u00b2";
        }
    }
}
