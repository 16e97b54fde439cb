// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.urcaps;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shown in place of a third-party view that failed; it names the failing class.
 */
public class URCapErrorPanel extends JPanel {

    private final JLabel label = new JLabel();

    public URCapErrorPanel(String message) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(new JLabel(message));
        add(label);
    }

    public void setMetadataFromClass(Class<?> failingClass) {
        label.setText("Source: " + failingClass.getName());
    }
}
