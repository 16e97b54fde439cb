// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.swing.units;

import com.ur.urcap.api.domain.system.localization.UnitType;

/**
 * Unit symbols shown beside values, in the unit type the host started with.
 */
public final class Units {

    private static final Text TEXT = new Text();
    private static boolean imperial;

    private Units() {
    }

    public static Text getText() {
        return TEXT;
    }

    public static void setUnitType(UnitType unitType) {
        imperial = unitType == UnitType.IMPERIAL;
    }

    public static final class Text {

        public String unitS() {
            return "s";
        }

        public String unitSeconds() {
            return "seconds";
        }

        public String unitMm() {
            return imperial ? "in" : "mm";
        }

        public String unitN() {
            return imperial ? "lbf" : "N";
        }

        public String unitMmS() {
            return imperial ? "in/s" : "mm/s";
        }

        public String unitMmS2() {
            return imperial ? "in/s\u00b2" : "mm/s\u00b2";
        }
    }
}
