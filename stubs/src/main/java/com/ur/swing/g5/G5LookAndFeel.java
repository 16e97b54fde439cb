// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.swing.g5;

import java.awt.Color;

public final class G5LookAndFeel {

    public static final Color BETWEEN_CARD_COLOR = new Color(230, 230, 230);
    public static final Color UNIVERSAL_ROBOTS_DARK_BLUE = new Color(0, 50, 100);

    private G5LookAndFeel() {
    }
}
