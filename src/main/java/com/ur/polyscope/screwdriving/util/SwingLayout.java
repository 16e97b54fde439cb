package com.ur.polyscope.screwdriving.util;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class SwingLayout {

    private SwingLayout() {
    }

    /**
     * A left and top aligned panel laid out along the given BoxLayout axis, fixed to the given size.
     */
    public static JPanel createBoxLayoutPanel(Dimension dimension, int axis) {
        JPanel panel = new JPanel();
        // A BoxLayout is bound to the container it is built with, so it cannot be shared with
        // another panel.
        panel.setLayout(new BoxLayout(panel, axis));
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.setAlignmentY(Component.TOP_ALIGNMENT);
        // Equal minimum, preferred and maximum sizes keep a parent BoxLayout from stretching or
        // shrinking the panel.
        setDimension(panel, dimension.width, dimension.height);
        return panel;
    }

    /**
     * Pins the minimum, preferred and maximum size to one value.
     */
    public static void setDimension(Component component, int width, int height) {
        Dimension dimension = new Dimension(width, height);
        component.setMinimumSize(dimension);
        component.setPreferredSize(dimension);
        component.setMaximumSize(dimension);
    }
}
