// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Renders a combo box's items through a RenderingStrategy; an item in error is shown in red.
 */
public final class ComboBoxRenderer {

    private ComboBoxRenderer() {
    }

    public static void bindRenderer(JComboBox comboBox, RenderingStrategy strategy) {
        comboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, strategy.getText(value), index, isSelected, hasFocus);
                label.setIcon(strategy.getIcon(value));
                if (strategy.hasError(value)) {
                    label.setForeground(Color.RED);
                }
                return label;
            }
        });
    }
}
