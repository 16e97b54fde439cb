/*
 * Builds the Swing panel for the machine-error handler node: a hidden capabilities warning and a
 * description at the top, vertical glue, and a bottom row with a delete button. The contribution
 * shows or hides the warning through showCapabilitiesWarning. The button asks the current
 * contribution to delete its node.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.internal.ImageResource;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.util.SwingLayout;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.util.swing.HTML;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class MachineErrorProgramNodeView implements SwingProgramNodeView<MachineErrorProgramNodeContribution> {

    private static final int LEFT_ADJUSTMENT = 0;
    private static final int ROW_WIDTH = 680;

    private final TextResource textResource;

    /**
     * Created in buildUI, so showCapabilitiesWarning can only be called after the UI has been
     * built.
     */
    private JLabel warningLabel;


    MachineErrorProgramNodeView(TextResource textResource) {
        this.textResource = textResource;
    }

    @Override
    public void buildUI(JPanel jPanel, ContributionProvider<MachineErrorProgramNodeContribution> contributionProvider) {
        jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.PAGE_AXIS));
        jPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        jPanel.add(createTopPanel());
        // The glue takes the spare height and pushes the delete row to the bottom of the panel.
        jPanel.add(Box.createVerticalGlue());
        jPanel.add(createAddHandlerPanel(contributionProvider));
    }

    private JPanel createTopPanel() {
        JPanel topSection = SwingLayout.createBoxLayoutPanel(new Dimension(ROW_WIDTH, 260), BoxLayout.Y_AXIS);
        topSection.setBorder(new EmptyBorder(0, LEFT_ADJUSTMENT, 0, 0));
        warningLabel = new JLabel(HTML.html(HTML.p(textResource.machineErrorHandlerWarning())), ImageResource.warning(), SwingConstants.LEADING);

        warningLabel.setBorder(new EmptyBorder(0, 0, 10, 0));
        // Stays hidden until the contribution reports missing capabilities.
        warningLabel.setVisible(false);
        topSection.add(warningLabel);

        JLabel description = new JLabel(HTML.html(HTML.p(textResource.machineErrorHandlerDescription())));
        topSection.add(description);
        return topSection;
    }

    private JPanel createAddHandlerPanel(ContributionProvider<MachineErrorProgramNodeContribution> contributionProvider) {
        JPanel addHandlerPanel = SwingLayout.createBoxLayoutPanel(new Dimension(ROW_WIDTH, 30), BoxLayout.X_AXIS);
        addHandlerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

        addHandlerPanel.setBorder(new EmptyBorder(0, 15, 0, 0));

        // The horizontal glue pushes the button to the right end of the row.
        addHandlerPanel.add(Box.createHorizontalGlue());

        JButton undefinedDeleteButton = new JButton(ImageResource.delete());
        SwingLayout.setDimension(undefinedDeleteButton, 40, 40);
        // The contribution is fetched on each click, so the button acts on whichever node the view
        // is showing at that moment.
        undefinedDeleteButton.addActionListener(e -> contributionProvider.get().deleteNode());
        addHandlerPanel.add(undefinedDeleteButton);
        // A 15-pixel spacer keeps the button away from the right edge.
        JPanel spacer = new JPanel();
        SwingLayout.setDimension(spacer, 15, 40);
        addHandlerPanel.add(spacer);
        return addHandlerPanel;
    }

    void showCapabilitiesWarning(boolean showWarning) {
        warningLabel.setVisible(showWarning);
    }
}
