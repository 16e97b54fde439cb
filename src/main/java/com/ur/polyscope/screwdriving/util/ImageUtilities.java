/*
 * Scales an image icon to fit inside a width-by-height box while keeping its aspect ratio.
 * createScaledLogo answers a null or zero-sized icon with null. The private helper then compares
 * the icon's width-to-height ratio with the box's, fixes whichever side would overflow, and lets
 * the toolkit derive the other side.
 */
package com.ur.polyscope.screwdriving.util;

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class ImageUtilities {
    private ImageUtilities() {

    }

    public static Icon createScaledLogo(final ImageIcon logo, final int width, final int height) {
        if (logo == null) {
            return null;
        }
        final int w = logo.getIconWidth();
        final int h = logo.getIconHeight();

        // This keeps a zero dimension out of the ratio division in getScaledIcon.
        if (w == 0 || h == 0) {
            return null;
        }

        return getScaledIcon(logo, width, height);
    }

    private static Icon getScaledIcon(final Icon logo, final int desiredWidth, final int desiredHeight) {
        final ImageIcon icon = (ImageIcon) logo;

        final int height = logo.getIconHeight();
        final int width = logo.getIconWidth();

        final double ratio = (double) width / (double) height;
        final double desiredRatio = (double) desiredWidth / (double) desiredHeight;

        // Example: a 200x100 logo (ratio 2.0) going into a 100x100 box (ratio 1.0) is too wide, so
        // its width is fixed at 100 and its height becomes 50.
        final boolean tooWide = ratio > desiredRatio;

        Image scaled;
        if (tooWide) {
            scaled = getFixedWidthImageWithCorrectAspectRatio(desiredWidth, icon);
        } else {
            scaled = getFixedHeightImageWithCorrectAspectRatio(desiredHeight, icon);
        }

        return new ImageIcon(scaled);
    }

    private static Image getFixedHeightImageWithCorrectAspectRatio(final int desiredHeight, final ImageIcon icon) {
        // A negative width tells getScaledInstance to compute it from the given height, which
        // preserves the aspect ratio; the fixed-width helper below does the same with the height.
        return icon.getImage().getScaledInstance(-1, desiredHeight, Image.SCALE_SMOOTH);
    }

    private static Image getFixedWidthImageWithCorrectAspectRatio(final int desiredWidth, final ImageIcon icon) {
        return icon.getImage().getScaledInstance(desiredWidth, -1, Image.SCALE_SMOOTH);
    }
}
