/*
 * Builds and refreshes the Swing editor for a screwdriving handler program node, which has two
 * alternative screens: a set of buttons for choosing a handler type, and a configuration screen
 * with a type dropdown and one input panel per type. buildUI creates every component once and
 * keeps it in a field. The contribution later calls updateView, which shows the selection screen
 * when no type is chosen and otherwise the configuration screen. It enables buttons and filters
 * dropdown entries by the robot's capabilities, the handlers already present and whether
 * follow-screw is on. User actions go back to the contribution fetched from the provider when the
 * event fires: picking a type, adding a handler, deleting the node, or opening an on-screen
 * keyboard whose callback stores the entered value.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.internal.ImageResource;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.urcaps.userinteraction.keyboard.KeyboardExpressionInput;
import com.ur.swing.ComboBoxRenderer;
import com.ur.swing.EnumComboBoxModel;
import com.ur.swing.g5.G5LookAndFeel;
import com.ur.swing.units.Units;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.util.swing.HTML;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Holds no model state of its own: everything shown is pushed in through updateView, and every
 * edit is forwarded to the contribution, so the view can be rebuilt from the contribution at any
 * time.
 */
public class ScrewdrivingHandlersNodeView implements SwingProgramNodeView<ScrewdrivingHandlersNodeContribution> {

    // button ids
    private static final String OK_BUTTON = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".okButton";
    /**
     * Each id is the class's simple name plus a suffix, for example
     * "ScrewdrivingHandlersNodeView.timeButton", and is assigned with setName so the component can
     * be looked up by name.
     */
    private static final String TIME_BUTTON = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".timeButton";
    private static final String DISTANCE_BUTTON = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".distanceButton";
    private static final String EXPRESSION_BUTTON = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".expressionButton";
    private static final String NOT_OK_BUTTON = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".notOkButton";
    private static final String ERROR_DISTANCE_BUTTON = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".errorDistanceButton";
    private static final String TIMEOUT_BUTTON = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".timeoutButton";

    // configuration field ids
    private static final String TIME_INPUT_FIELD = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".timeInput";
    /**
     * Input field ids are assigned in getConfigurationTextField, not where the fields are created.
     */
    private static final String DISTANCE_INPUT_FIELD = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".distanceInput";
    private static final String ERROR_DISTANCE_INPUT_FIELD = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".errorDistanceInput";
    private static final String EXPRESSION_INPUT_FIELD = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".expressionInput";
    private static final String TIMEOUT_INPUT_FIELD = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".timeoutInput";

    // configuration dropdown id
    private static final String HANDLER_DROPDOWN = ScrewdrivingHandlersNodeView.class.getSimpleName() + ".handlerDropdown";

    // color
    private static final Color BETWEEN_CARD_COLOR = new Color(230, 230, 230);

    /**
     * Shared pixel width for the description, both screens, the add-handler row and each
     * configuration panel; the screens add a 15 px empty left border inside this width.
     */
    private static final int CONTENT_WIDTH = 680;

    /**
     * Source of all user-visible labels, and it is also handed to the dropdown renderer.
     */
    private final TextResource textResource;
    /**
     * The two screens below are shown one at a time; updateView toggles them in opposite
     * directions.
     */
    private JPanel typeSelectionPanel;
    private JPanel configurationPanel;

    /**
     * Header dropdown on the configuration screen; its model is replaced on every updateView, and
     * choosing an entry sends the new type to the contribution.
     */
    private JComboBox<HandlerType> headerComboBox;
    /**
     * Type-choice buttons; their enabled state is recalculated by toggleSuccessButtons and
     * toggleErrorButtons each time the selection screen is shown.
     */
    private JButton okHandlerButton;
    private JButton timeHandlerButton;
    private JButton distanceHandlerButton;
    private JButton expressionHandlerButton;
    private JButton notOkHandlerButton;
    private JButton errorDistanceHandlerButton;
    private JButton timeoutHandlerButton;
    /**
     * One wrapper panel per handler type, stacked in the configuration screen;
     * toggleConfigurationPanels makes exactly one of them visible.
     */
    private JPanel okConfigurationPanel;
    private JPanel timeConfigurationPanel;
    private JPanel distanceConfigurationPanel;
    private JPanel expressionConfigurationPanel;
    private JPanel notOkConfigurationPanel;
    private JPanel timeoutConfigurationPanel;
    private JPanel errorDistanceConfigurationPanel;
    /**
     * Created in createConfigurationPanel before the content panels that embed them, then cleared
     * and refilled by updateConfigurationValue on each refresh.
     */
    private JTextField untilTimeField;
    private JTextField untilDistanceField;
    private JTextField untilExpressionField;
    private JTextField errorTimeoutField;
    private JTextField errorDistanceField;
    /**
     * Kept so the update methods can clear and mark types that are not allowed in the current
     * dropdown.
     */
    private HandlerTypeRenderer handlerRenderer;
    /**
     * Add-handler row controls; their enabled state is set on every updateView.
     */
    private JButton addHandlerButton;
    private JLabel addUntilLabel;
    /**
     * Delete button in the add-handler row, separate from the delete button in the configuration
     * header.
     */
    private JButton undefinedDeleteButton;

    /**
     * Package-private; buildUI must run before updateView, because updateView uses the components
     * that buildUI creates.
     */
    ScrewdrivingHandlersNodeView(TextResource textResource) {
        this.textResource = textResource;
    }

    @Override
    public void buildUI(final JPanel panel, final ContributionProvider<ScrewdrivingHandlersNodeContribution> contributionProvider) {
        // Fixed at 50 px high and indented 15 px to line up with the screens below it.
        final JLabel description = new JLabel(textResource.handlerGeneralDescription());
        description.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        setDimension(description, CONTENT_WIDTH, 50);
        description.setBorder(new EmptyBorder(0, 15, 0, 0));

        // Both screens are added to the same parent, and updateView later hides one of them. The
        // add-handler row always sits below them.
        typeSelectionPanel = createTypeSelectionPanel(contributionProvider);
        configurationPanel = createConfigurationPanel(contributionProvider);

        panel.add(description);
        panel.add(typeSelectionPanel);
        panel.add(configurationPanel);
        panel.add(createAddHandlerPanel(contributionProvider));
    }

    void updateView(final HandlerType selectedType, final boolean successHandlerExists,
        final List<HandlerType> existingHandlers, final boolean successHandlerOnly,
        final HandlerConfiguration handlerConfiguration, final boolean enableAddHandler,
        final Length.Unit lengthUnit, final boolean followScrewEnabled,
        final CapabilitiesDefinition capabilities) {
        // A null type means the node has no handler chosen yet, so the button screen is shown; any
        // other value shows the configuration screen for that type.
        if (selectedType == null) {
            typeSelectionPanel.setVisible(true);
            configurationPanel.setVisible(false);
            toggleButtons(capabilities, successHandlerExists, existingHandlers, successHandlerOnly, followScrewEnabled);
        } else {
            typeSelectionPanel.setVisible(false);
            configurationPanel.setVisible(true);
            // The dropdown model is rebuilt before the value is filled in, and existingHandlers is
            // changed in place by this call, because the selected type is removed from it.
            updateComboBoxModel(capabilities, selectedType, existingHandlers, successHandlerOnly, followScrewEnabled);
            toggleConfigurationPanels(selectedType);
            updateConfigurationValue(handlerConfiguration, lengthUnit);
        }
        // show delete button on undefined node if there is no success handler attached
        undefinedDeleteButton.setVisible(!successHandlerOnly);

        // The add button and its label are greyed out together so the row reads as one control.
        addHandlerButton.setEnabled(enableAddHandler);
        addUntilLabel.setEnabled(enableAddHandler);
    }

    /**
     * For undefined node
     *
     * @param contributionProvider
     * @return panel
     */
    private JPanel createAddHandlerPanel(final ContributionProvider<ScrewdrivingHandlersNodeContribution> contributionProvider) {
        // Row 30 px high, using a horizontal BoxLayout: plus button, bold label, glue that pushes
        // the rest right, then the delete button and a 15 px spacer that keeps it off the right
        // edge.
        final JPanel addHandlerPanel = createBoxLayoutPanel(CONTENT_WIDTH, 30, BoxLayout.X_AXIS);
        addHandlerPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        addHandlerPanel.setBorder(new EmptyBorder(0, 15, 0, 0));

        addHandlerButton = new JButton(ImageResource.plusIcon());
        addHandlerButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
        // The contribution is fetched at click time, so the action always reaches the contribution
        // that is current.
        addHandlerButton.addActionListener(e -> contributionProvider.get().addHandler());
        addUntilLabel = new JLabel(HTML.html(HTML.fontBold(textResource.addUntil())));
        addUntilLabel.setBorder(new EmptyBorder(0,10, 0, 0));
        addHandlerPanel.add(addHandlerButton);
        addHandlerPanel.add(addUntilLabel);
        addHandlerPanel.add(Box.createHorizontalGlue());

        undefinedDeleteButton = new JButton(ImageResource.delete());
        setDimension(undefinedDeleteButton, 40, 40);
        undefinedDeleteButton.addActionListener(e -> contributionProvider.get().deleteNode());
        addHandlerPanel.add(undefinedDeleteButton);
        final JPanel spacer = new JPanel();
        setDimension(spacer, 15, 40);
        addHandlerPanel.add(spacer);

        return addHandlerPanel;
    }

    /**
     * Gives a BoxLayout panel left and top alignment and a fixed size, so a parent BoxLayout
     * neither stretches it nor shifts it.
     */
    private static JPanel createBoxLayoutPanel(final int width, final int height, final int axis) {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, axis));
        panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        panel.setAlignmentY(JPanel.TOP_ALIGNMENT);
        setDimension(panel, width, height);
        return panel;
    }

    /**
     * For undefined node
     *
     * @param contributionProvider
     * @return panel
     */
    private JPanel createTypeSelectionPanel(final ContributionProvider<ScrewdrivingHandlersNodeContribution> contributionProvider) {
        // 225 + 175 plus the 2 px separator comes to 402 px, which fits within the 425 px set on
        // the screen below.
        final int successPanelHeight = 225;
        final int errorPanelHeight = 175;

        final JPanel panel = new JPanel();
        setDimension(panel, CONTENT_WIDTH, 425);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        panel.setBorder(new EmptyBorder(0, 15, 0, 0));

        // Each half is a horizontal row: a 300 px button column on the left and a 300 px
        // illustration on the right.
        final JPanel successPanel = new JPanel();
        setDimension(successPanel, CONTENT_WIDTH, successPanelHeight);
        successPanel.setLayout(new BoxLayout(successPanel, BoxLayout.X_AXIS));

        final JPanel successButtonPanel = new JPanel();
        successButtonPanel.setLayout(new BoxLayout(successButtonPanel, BoxLayout.Y_AXIS));
        successButtonPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        setDimension(successButtonPanel, 300, successPanelHeight);

        // Each button fixes one HandlerType in its listener, so a click sends exactly that type to
        // the contribution.
        okHandlerButton = createHandlerButton(contributionProvider, textResource.ok(), HandlerType.HANDLER_UNTIL_OK, OK_BUTTON);
        timeHandlerButton = createHandlerButton(contributionProvider, textResource.time(), HandlerType.HANDLER_UNTIL_TIME, TIME_BUTTON);
        distanceHandlerButton = createHandlerButton(contributionProvider, textResource.distance(), HandlerType.HANDLER_UNTIL_DISTANCE, DISTANCE_BUTTON);
        expressionHandlerButton = createHandlerButton(contributionProvider, textResource.expression(), HandlerType.HANDLER_UNTIL_EXPRESSION, EXPRESSION_BUTTON);

        final JLabel successLabel = new JLabel(HTML.html(HTML.h2(textResource.success())));
        successLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        successButtonPanel.add(successLabel);
        successButtonPanel.add(okHandlerButton);
        successButtonPanel.add(timeHandlerButton);
        successButtonPanel.add(distanceHandlerButton);
        successButtonPanel.add(expressionHandlerButton);
        // Glue at the bottom only, so the success label and buttons stay at the top of their
        // column.
        successButtonPanel.add(Box.createVerticalGlue());

        final JLabel successIllustration = new JLabel(ImageResource.thumbsup());
        setDimension(successIllustration, 300, successPanelHeight);

        successPanel.add(successButtonPanel);
        successPanel.add(successIllustration);

        panel.add(successPanel);

        // A 2 px grey strip of full width that divides the success half from the error half.
        final JPanel separator = new JPanel();
        setDimension(separator, CONTENT_WIDTH, 2);
        separator.setBackground(BETWEEN_CARD_COLOR);
        separator.setBorder(new EmptyBorder(5,0,5,0));
        panel.add(separator);

        final JPanel errorPanel = new JPanel();
        setDimension(errorPanel, CONTENT_WIDTH, errorPanelHeight);
        errorPanel.setLayout(new BoxLayout(errorPanel, BoxLayout.X_AXIS));

        final JPanel errorButtonPanel = new JPanel();
        errorButtonPanel.setLayout(new BoxLayout(errorButtonPanel, BoxLayout.Y_AXIS));
        errorButtonPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        setDimension(errorButtonPanel, 300, errorPanelHeight);

        notOkHandlerButton = createHandlerButton(contributionProvider, textResource.handlerErrorNotOk(), HandlerType.HANDLER_ERROR_NOT_OK, NOT_OK_BUTTON);
        errorDistanceHandlerButton = createHandlerButton(contributionProvider, textResource.handlerErrorDistance(), HandlerType.HANDLER_ERROR_DISTANCE, ERROR_DISTANCE_BUTTON);
        timeoutHandlerButton = createHandlerButton(contributionProvider, textResource.handlerErrorTimeout(), HandlerType.HANDLER_ERROR_TIMEOUT, TIMEOUT_BUTTON);

        // Glue above and below the error label and buttons centres them vertically in the 175 px
        // column, unlike the success column, which is top-aligned.
        errorButtonPanel.add(Box.createVerticalGlue());

        final JLabel errorLabel = new JLabel(HTML.html(HTML.h2(textResource.error())));
        errorLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        errorButtonPanel.add(errorLabel);
        errorButtonPanel.add(notOkHandlerButton);
        errorButtonPanel.add(errorDistanceHandlerButton);
        errorButtonPanel.add(timeoutHandlerButton);

        errorButtonPanel.add(Box.createVerticalGlue());

        final JLabel errorIllustration = new JLabel(ImageResource.thumbsdown());
        setDimension(errorIllustration, 300, errorPanelHeight);

        errorPanel.add(errorButtonPanel);
        errorPanel.add(errorIllustration);
        panel.add(errorPanel);

        return panel;
    }

    /**
     * Static because it reads no instance state: the label, type and id all come in as arguments.
     * The compound border adds 5 px of space above and below the dark-blue outline, so stacked
     * buttons don't touch.
     */
    private static JButton createHandlerButton(final ContributionProvider<ScrewdrivingHandlersNodeContribution> contributionProvider, final String buttonText, final HandlerType handlerType, final String buttonName) {
        final JButton handlerButton = new JButton(buttonText);
        handlerButton.setName(buttonName);
        setDimension(handlerButton, 200, 45);
        handlerButton.addActionListener(e -> contributionProvider.get().setHandlerType(handlerType));
        handlerButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
        handlerButton.setBorder(new CompoundBorder(new EmptyBorder(5, 0, 5, 0), new LineBorder(G5LookAndFeel.UNIVERSAL_ROBOTS_DARK_BLUE)));
        return handlerButton;
    }

    /**
     * Builds the configuration screen: a header with the type dropdown, followed by one wrapper
     * per handler type, all kept hidden until toggleConfigurationPanels picks one.
     */
    private JPanel createConfigurationPanel(final ContributionProvider<ScrewdrivingHandlersNodeContribution> contributionProvider) {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        setDimension(panel, CONTENT_WIDTH, 425);
        panel.setBorder(new EmptyBorder(0, 15, 0, 0));

        headerComboBox = new JComboBox<>();
        headerComboBox.setName(HANDLER_DROPDOWN);
        setDimension(headerComboBox, 200, 35);
        // Starting model listing the HandlerType constants; updateComboBoxModel replaces it before
        // the screen is first shown.
        headerComboBox.setModel(new EnumComboBoxModel<>(HandlerType.class, false));
        handlerRenderer = new HandlerTypeRenderer(textResource);
        ComboBoxRenderer.bindRenderer(headerComboBox, handlerRenderer);
        // Fires whenever the selection changes, including changes from the model swap in
        // updateComboBoxModel, and forwards the selected item, cast from Object, to the
        // contribution.
        headerComboBox.addActionListener(e -> contributionProvider.get().setHandlerType((HandlerType) headerComboBox.getSelectedItem()));

        // This delete button is created and wired but not added to the header, which holds only
        // the dropdown and glue.
        final JButton configurationDeleteButton = new JButton(ImageResource.delete());
        setDimension(configurationDeleteButton, 40, 40);
        configurationDeleteButton.addActionListener(e -> contributionProvider.get().deleteNode());

        final JPanel header = new JPanel();
        setDimension(header, CONTENT_WIDTH, 40);
        header.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        header.setLayout(new BoxLayout(header, BoxLayout.X_AXIS));
        header.add(headerComboBox);
        header.add(Box.createHorizontalGlue());

        // These fields must exist before the createConfigurationContentPanel calls below, because
        // getConfigurationTextField returns these fields; if they were null here, no input field
        // would be added.
        untilTimeField = new JTextField();
        untilDistanceField = new JTextField();
        untilExpressionField = new JTextField();
        untilExpressionField.setHorizontalAlignment(JTextField.CENTER);
        errorDistanceField = new JTextField();
        errorTimeoutField = new JTextField();

        // OK and not-OK handlers take no value, so their wrappers hold an empty panel.
        okConfigurationPanel = createConfigurationPanel(new JPanel());
        // The time and timeout fields are always labelled in seconds, and the distance fields in
        // the host's length unit.
        timeConfigurationPanel = createConfigurationPanel(createConfigurationContentPanel(contributionProvider, HandlerType.HANDLER_UNTIL_TIME, textResource.time(), Units.getText().unitS()));
        // The distance unit label here is the millimetre text from Units, fixed when the screen is
        // built, while updateConfigurationValue converts distances into the lengthUnit it is
        // given.
        distanceConfigurationPanel = createConfigurationPanel(createConfigurationContentPanel(contributionProvider, HandlerType.HANDLER_UNTIL_DISTANCE, textResource.distance(), Units.getText().unitMm()));
        // A null unit leaves out the unit label, so the expression input has a field but no
        // suffix.
        expressionConfigurationPanel = createConfigurationPanel(createConfigurationContentPanel(contributionProvider, HandlerType.HANDLER_UNTIL_EXPRESSION, textResource.expression(), null));
        notOkConfigurationPanel = createConfigurationPanel(new JPanel());
        errorDistanceConfigurationPanel = createConfigurationPanel(createConfigurationContentPanel(contributionProvider, HandlerType.HANDLER_ERROR_DISTANCE, textResource.distance(), Units.getText().unitMm()));
        timeoutConfigurationPanel = createConfigurationPanel(createConfigurationContentPanel(contributionProvider, HandlerType.HANDLER_ERROR_TIMEOUT, textResource.timeout(), Units.getText().unitS()));

        // Adding all seven wrappers in a fixed order lets the screen show whichever is visible
        // right below the header.
        panel.add(header);
        panel.add(okConfigurationPanel);
        panel.add(timeConfigurationPanel);
        panel.add(distanceConfigurationPanel);
        panel.add(expressionConfigurationPanel);
        panel.add(notOkConfigurationPanel);
        panel.add(errorDistanceConfigurationPanel);
        panel.add(timeoutConfigurationPanel);

        return panel;
    }

    /**
     * Wraps a content panel in a 350 px high vertical panel with a 10 px top gap below the header.
     * It takes the same name as the instance method but is a static overload.
     */
    private static JPanel createConfigurationPanel(final JPanel contentPanel) {
        final JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(10, 0, 0, 0));
        panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        setDimension(panel, CONTENT_WIDTH, 350);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(contentPanel);
        return panel;
    }

    /**
     * Builds a 100 px high label-over-input block. The input row holds the field for handlerType,
     * if there is one, and a 40 px unit label when textFieldUnit is not null.
     */
    private JPanel createConfigurationContentPanel(final ContributionProvider<ScrewdrivingHandlersNodeContribution> contributionProvider, final HandlerType handlerType,
        final String textFieldLabel, final String textFieldUnit) {
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        setDimension(panel, CONTENT_WIDTH, 100);
        final JLabel inputHeader = new JLabel(textFieldLabel);
        inputHeader.setBorder(new EmptyBorder(0, 0, 5, 0));
        panel.add(inputHeader);

        final JPanel inputPanel = new JPanel();
        inputPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.X_AXIS));

        // Returns null for types that have no input field; such types are given empty panels
        // instead, so the null check is a guard.
        final JTextField textField = getConfigurationTextField(handlerType);
        if (textField != null) {
            // An expression needs more room than a number, so its field starts at 300 px against
            // 100 px for numeric fields. updateConfigurationValue widens it to 450 px once a value
            // is shown.
            setDimension(textField, handlerType == HandlerType.HANDLER_UNTIL_EXPRESSION ? 300 : 100, 30);
            textField.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // The expression handler opens an expression keyboard with the expression
                    // callback. Every other numeric type opens a Double keyboard and callback
                    // chosen by handlerType, so the entered value reaches the contribution rather
                    // than being read back from the field.
                    if (handlerType == HandlerType.HANDLER_UNTIL_EXPRESSION) {
                        KeyboardExpressionInput keyboard = contributionProvider.get().getUntilExpressionKeyboard();
                        keyboard.show(textField, contributionProvider.get().getExpressionCallback());
                    } else {
                        KeyboardNumberInput<Double> keyboard = contributionProvider.get().getDoubleKeyboard(handlerType);
                        keyboard.show(textField, contributionProvider.get().getHandlerDoubleCallback(handlerType));
                    }
                }
            });
            inputPanel.add(textField);
        }

        if (textFieldUnit != null) {
            final JLabel unitLabel = new JLabel(textFieldUnit);
            unitLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
            setDimension(unitLabel, 40, 30);
            inputPanel.add(unitLabel);
        }

        panel.add(inputPanel);

        return panel;
    }

    /**
     * Maps a handler type to its shared text field and also sets the field's component name on the
     * way, so the name is only assigned once the content panels are built.
     */
    private JTextField getConfigurationTextField(final HandlerType handlerType) {
        final JTextField textField;
        switch (handlerType) {
            case HANDLER_UNTIL_TIME: textField = untilTimeField; textField.setName(TIME_INPUT_FIELD); break;
            case HANDLER_UNTIL_DISTANCE: textField = untilDistanceField; textField.setName(DISTANCE_INPUT_FIELD); break;
            case HANDLER_UNTIL_EXPRESSION: textField = untilExpressionField; textField.setName(EXPRESSION_INPUT_FIELD); break;
            case HANDLER_ERROR_DISTANCE: textField = errorDistanceField; textField.setName(ERROR_DISTANCE_INPUT_FIELD); break;
            case HANDLER_ERROR_TIMEOUT: textField = errorTimeoutField; textField.setName(TIMEOUT_INPUT_FIELD); break;
            default: textField = null;
        }

        return textField;
    }

    /**
     * Success and error buttons are handled separately because their rules differ: success buttons
     * depend on whether any success handler exists, while error buttons depend on which specific
     * handlers exist.
     */
    private void toggleButtons(final CapabilitiesDefinition capabilities, final boolean successHandlerExists,
        final List<HandlerType> existingHandlers, final boolean successHandlerOnly,
        final boolean followScrewEnabled) {
        toggleSuccessButtons(capabilities, successHandlerExists, successHandlerOnly, followScrewEnabled);
        toggleErrorButtons(capabilities, existingHandlers, successHandlerOnly, followScrewEnabled);
    }

    private void toggleSuccessButtons(final CapabilitiesDefinition capabilities, final boolean successHandlerExists, final boolean successHandlerOnly, final boolean followScrewEnabled) {
        // OK needs the OK capability, and a null capabilities object counts as having none. Like
        // the other success buttons, it is enabled only when no success handler exists yet or the
        // node is success-only; distance also requires follow-screw.
        okHandlerButton.setEnabled(Objects.nonNull(capabilities) &&
            capabilities.getCapability(Capability.CapabilityType.OK).isPresent() && (!successHandlerExists || successHandlerOnly));
        timeHandlerButton.setEnabled(!successHandlerExists || successHandlerOnly);
        distanceHandlerButton.setEnabled((!successHandlerExists || successHandlerOnly) && followScrewEnabled);
        expressionHandlerButton.setEnabled(!successHandlerExists || successHandlerOnly);
    }

    private void toggleErrorButtons(final CapabilitiesDefinition capabilities, final List<HandlerType> existingHandlers, final boolean successHandlerOnly, final boolean followScrewEnabled) {
        // Each error button is disabled when that error handler already exists or the node is
        // success-only. Not-OK also needs the NOTOK capability.
        notOkHandlerButton.setEnabled(Objects.nonNull(capabilities) &&
            capabilities.getCapability(Capability.CapabilityType.NOTOK).isPresent()
            && !existingHandlers.contains(HandlerType.HANDLER_ERROR_NOT_OK) && !successHandlerOnly);
        // An until-distance handler rules out error-distance and an until-time handler rules out
        // error-timeout, so a success and an error condition never use the same measure. For
        // example, existingHandlers [HANDLER_UNTIL_TIME] disables timeoutHandlerButton.
        errorDistanceHandlerButton.setEnabled(!existingHandlers.contains(HandlerType.HANDLER_ERROR_DISTANCE) && !existingHandlers.contains(HandlerType.HANDLER_UNTIL_DISTANCE) && !successHandlerOnly && followScrewEnabled);
        timeoutHandlerButton.setEnabled(!existingHandlers.contains(HandlerType.HANDLER_ERROR_TIMEOUT) && !existingHandlers.contains(HandlerType.HANDLER_UNTIL_TIME) && !successHandlerOnly);
    }

    private void updateComboBoxModel(final CapabilitiesDefinition capabilities, final HandlerType selectedType, final List<HandlerType> existingHandlers, final boolean successHandlerOnly, final boolean followScrewEnabled) {
        // Removing the node's own type keeps it selectable in the dropdown, since the error filter
        // below excludes every type in existingHandlers; this changes the list the caller passed
        // in.
        existingHandlers.remove(selectedType);
        // Illegal marks from the previous refresh are dropped so only this refresh's exclusions
        // are recorded.
        handlerRenderer.clearIllegalTypes();
        final ComboBoxModel<HandlerType> comboBoxModel;
        // show success handler types if it is an empty handler or success handler
        if (successHandlerOnly || selectedType.isSuccessState()) {
            comboBoxModel = updateSuccessHandlerComboBox(capabilities, followScrewEnabled);
        // else show error handler types
        } else {
            comboBoxModel = updateErrorHandlerComboBox(capabilities, existingHandlers, followScrewEnabled);
        }
        // The selected type is set on the new model before the combo box is given it, so the
        // dropdown opens already showing the node's current type.
        comboBoxModel.setSelectedItem(selectedType);
        headerComboBox.setModel(comboBoxModel);
    }

    private ComboBoxModel<HandlerType> updateSuccessHandlerComboBox(final CapabilitiesDefinition capabilities, final boolean followScrewEnabled) {
        // Starts by excluding every non-success type, then adds types that are not available. Each
        // type added is also marked on the renderer.
        final List<HandlerType> excluded = Arrays.stream(HandlerType.values()).filter(handlerType -> !handlerType.isSuccessState()).collect(
            Collectors.toList());
        // exclude OK handler if no OK capability exists
        if (capabilities == null || !capabilities.getCapability(Capability.CapabilityType.OK).isPresent()) {
            excluded.add(HandlerType.HANDLER_UNTIL_OK);
            handlerRenderer.addIllegalType(HandlerType.HANDLER_UNTIL_OK);
        }
        // if followscrew is not enabled exclude distance based handlers
        if (!followScrewEnabled) {
            excluded.add(HandlerType.HANDLER_UNTIL_DISTANCE);
            handlerRenderer.addIllegalType(HandlerType.HANDLER_UNTIL_DISTANCE);
        }
        // Built from HandlerType with the collected list passed as the types to leave out; a type
        // may appear twice in the list, as HANDLER_ERROR_DISTANCE can in the error variant.
        return new EnumComboBoxModel<>(HandlerType.class, excluded.toArray(new HandlerType[0]));
    }

    private ComboBoxModel<HandlerType> updateErrorHandlerComboBox(final CapabilitiesDefinition capabilities,
        final List<HandlerType> existingHandlers,
        final boolean followScrewEnabled) {
        // Starts with all success types plus every handler already on the node other than the one
        // being edited.
        final List<HandlerType> excluded = Arrays.stream(HandlerType.values())
            .filter(o -> o.isSuccessState() || existingHandlers.contains(o))
            .collect(Collectors.toList());
        // exclude timeout error handler if there is a timeout success handler
        if (existingHandlers.contains(HandlerType.HANDLER_UNTIL_TIME)) {
            excluded.add(HandlerType.HANDLER_ERROR_TIMEOUT);
            handlerRenderer.addIllegalType(HandlerType.HANDLER_ERROR_TIMEOUT);
        }
        // exclude distance error handler if there is a distance success handler
        if (existingHandlers.contains(HandlerType.HANDLER_UNTIL_DISTANCE)) {
            excluded.add(HandlerType.HANDLER_ERROR_DISTANCE);
            handlerRenderer.addIllegalType(HandlerType.HANDLER_ERROR_DISTANCE);
        }
        // exclude NOTOK if robot does not support it
        if (capabilities == null || !capabilities.getCapability(Capability.CapabilityType.NOTOK).isPresent()) {
            excluded.add(HandlerType.HANDLER_ERROR_NOT_OK);
            handlerRenderer.addIllegalType(HandlerType.HANDLER_ERROR_NOT_OK);
        }
        // if followscrew is not enabled exclude distance based handlers
        if (!followScrewEnabled) {
            // Error-distance can be added here a second time when an until-distance handler
            // exists; the repeat is passed along to the model.
            excluded.add(HandlerType.HANDLER_ERROR_DISTANCE);
            handlerRenderer.addIllegalType(HandlerType.HANDLER_ERROR_DISTANCE);
        }

        return new EnumComboBoxModel<>(HandlerType.class, excluded.toArray(new HandlerType[0]));
    }

    /**
     * All wrappers are hidden first, so the previous type's panel never stays visible next to the
     * new one.
     */
    private void toggleConfigurationPanels(final HandlerType selectedType) {
        okConfigurationPanel.setVisible(false);
        timeConfigurationPanel.setVisible(false);
        distanceConfigurationPanel.setVisible(false);
        expressionConfigurationPanel.setVisible(false);
        notOkConfigurationPanel.setVisible(false);
        errorDistanceConfigurationPanel.setVisible(false);
        timeoutConfigurationPanel.setVisible(false);
        switch (selectedType) {
            case HANDLER_UNTIL_TIME: timeConfigurationPanel.setVisible(true); break;
            case HANDLER_UNTIL_DISTANCE: distanceConfigurationPanel.setVisible(true); break;
            case HANDLER_UNTIL_EXPRESSION: expressionConfigurationPanel.setVisible(true); break;
            case HANDLER_ERROR_DISTANCE: errorDistanceConfigurationPanel.setVisible(true); break;
            case HANDLER_ERROR_TIMEOUT: timeoutConfigurationPanel.setVisible(true); break;
            case HANDLER_UNTIL_OK: okConfigurationPanel.setVisible(true); break;
            case HANDLER_ERROR_NOT_OK: notOkConfigurationPanel.setVisible(true); break;
            default:
        }
    }

    /**
     * Fields are cleared first so that a value from a type shown earlier can't linger, and then
     * only the field for the configured type is filled. When the Optional is empty, every field
     * stays blank.
     */
    private void updateConfigurationValue(final HandlerConfiguration handlerConfiguration, final Length.Unit lengthUnit) {
        clearFields();
        final Optional<?> value = handlerConfiguration.getValue();
        if (value.isPresent()) {
            switch (handlerConfiguration.getHandlerType()) {
                case HANDLER_UNTIL_TIME:
                    // The cast relies on the configuration holding a Double for time types, a
                    // Length for distance types and any object for expressions.
                    Double untilTime = (Double) value.get();
                    setValueIfPositive(untilTime, untilTimeField);
                    break;
                case HANDLER_UNTIL_DISTANCE:
                    Length untilDistance = (Length) value.get();
                    setLengthValue(untilDistance, lengthUnit, untilDistanceField);
                    break;
                case HANDLER_UNTIL_EXPRESSION:
                    String expression = value.get().toString();
                    // An empty expression shows the placeholder text "f(x)" instead of a blank
                    // field.
                    untilExpressionField.setText((expression.isEmpty()) ? "f(x)" : expression);
                    setDimension(untilExpressionField, 450, 30);
                    break;
                case HANDLER_ERROR_DISTANCE:
                    Length errorDistance = (Length) value.get();
                    setLengthValue(errorDistance, lengthUnit, errorDistanceField);
                    break;
                case HANDLER_ERROR_TIMEOUT:
                    // No break follows this case, but the empty default that comes after it does
                    // nothing.
                    Double errorTimeout = (Double) value.get();
                    setValueIfPositive(errorTimeout, errorTimeoutField);
                default:
            }
        }
    }

    /**
     * Blanks all five input fields, including those hidden at the moment.
     */
    private void clearFields() {
        untilTimeField.setText("");
        untilDistanceField.setText("");
        untilExpressionField.setText("");
        errorDistanceField.setText("");
        errorTimeoutField.setText("");
    }

    /**
     * Zero or negative values are shown as blank, and positive ones with two decimals: 1.5 becomes
     * "1.50", and 0.0 becomes "". The decimal separator follows the JVM's default locale.
     */
    private void setValueIfPositive(Double value, JTextField textField) {
        if (value > 0) {
            textField.setText(String.format("%.2f", value));
        } else {
            textField.setText("");
        }
    }

    /**
     * Converts the Length into the given unit before formatting with two decimals, for example
     * 12.5 mm in millimetres gives "12.50". A null length gives a blank field.
     */
    private void setLengthValue(Length lengthValue, Length.Unit unit, JTextField textField) {
        if (lengthValue != null) {
            textField.setText(String.format("%.2f", lengthValue.getAs(unit)));
        } else {
            textField.setText("");
        }
    }

    /**
     * Setting minimum, maximum and preferred size to the same Dimension pins the component,
     * because BoxLayout honours these bounds and will neither stretch nor shrink it.
     */
    private static void setDimension(JComponent component, int width, int height) {
        final Dimension dimension = new Dimension(width, height);
        component.setMaximumSize(dimension);
        component.setMinimumSize(dimension);
        component.setPreferredSize(dimension);
    }
}
