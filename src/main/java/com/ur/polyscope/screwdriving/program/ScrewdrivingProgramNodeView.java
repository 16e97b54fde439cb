/*
 * Builds and refreshes the Swing panel for a screwdriving program node. buildUI creates every
 * component once and stores it in fields, so it must run before any update method is called. The
 * panel has three sections: a top area with the screwdriver title, logo, warning, direction
 * buttons, program selection and two checkboxes; a process area whose mode dropdown switches two
 * CardLayout rows of value fields; and an add-handler button at the bottom. User actions reach the
 * contribution through contributionProvider.get(), and the contribution pushes state back through
 * the package-private update methods. Two flags, programSelectionEnabled and directionEnabled, are
 * stored here and applied only when updateProgramSelectionArea and updateDirectionArea run.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.internal.ImageResource;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.urcaps.userinteraction.keyboard.KeyboardExpressionInput;
import com.ur.swing.ComboBoxRenderer;
import com.ur.swing.RenderingStrategy;
import com.ur.swing.g5.G5LookAndFeel;
import com.ur.swing.units.Units;
import com.ur.urcap.api.contribution.ContributionProvider;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.util.swing.HTML;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

@SuppressWarnings("Duplicates")
public class ScrewdrivingProgramNodeView implements SwingProgramNodeView<ScrewdrivingProgramNodeContribution> {
	/**
	 * Component names are built from the class simple name, for example
	 * "ScrewdrivingProgramNodeView.programSelect", and set with setName so these components can be
	 * found by Component.getName.
	 */
	private static final String PROGRAM_DROPDOWN = ScrewdrivingProgramNodeView.class.getSimpleName() + ".programSelect";
	private static final String ADD_HANDLER = ScrewdrivingProgramNodeView.class.getSimpleName() + ".addHandler";
	private static final String FOLLOW_SCREW = ScrewdrivingProgramNodeView.class.getSimpleName() + ".followScrew";
	private static final String ADD_MACHINE_ERROR_HANDLER = ScrewdrivingProgramNodeView.class.getSimpleName() + ".addMachineErrorHandler";

	/**
	 * CardLayout keys. Each card panel has its own key space, so EXPRESSION can name a card in
	 * both handlerLineOneCards and handlerLineTwoCards.
	 */
	private static final String FORCE = "FORCE";
	private static final String SPEED = "SPEED";
	private static final String ACCELERATION = "ACCELERATION";
	private static final String EXPRESSION = "EXPRESSION";

	/**
	 * LEFT_ADJUSTMENT is the left inset of the top-left column and the process panel. ROW_WIDTH
	 * and ROW_HEIGHT size every handler row.
	 */
	private static final int LEFT_ADJUSTMENT = 20;
	private static final int ROW_WIDTH = 680;
	private static final int ROW_HEIGHT = 40;
	private static final int COMBO_HEIGHT = 30;

	private JLabel selectedScrewdriverLabel;
	private JLabel selectedScrewdriverLogo;

	private JRadioButton tightenButton;
	private JRadioButton loosenButton;

	private JComboBox<ScrewdriverProgram> programSelectionDropDown;
	private JComboBox<FollowScrewItem> followScrewSelectionDropDown;
	private JTextField programSelectionTextField;
	private ProgramSelectionRenderingStrategy programSelectionRenderingStrategy;

	private final Dimension comboDimensions = new Dimension(170, COMBO_HEIGHT);
	private final Dimension standardBoxDimensions = new Dimension(350, 105);
	private final Dimension handlersLinePanelDimensions = new Dimension(ROW_WIDTH, ROW_HEIGHT);
	private final TextResource textResource;

	private JCheckBox moveNodeSelection;
	private JCheckBox machineErrorHandlerSelection;
	private JCheckBox followScrewSelection;

	// These handler cards are hidden depending on the handler mode.
	private JPanel handlerLineOneCards;
	private JPanel handlerLineTwoCards;

	/**
	 * None of the six value fields can take focus, so they cannot be typed into. A mouse press
	 * opens a keyboard from the contribution instead. One speed value is shown in the three speed
	 * fields.
	 */
	private JTextField speedTextField;
	private JTextField forceSpeedTextField;
	private JTextField expressionSpeedTextField;
	private JTextField forceTextField;
	private JTextField accelerationTextField;
	private JTextField expressionTextField;
	private JLabel warningLabel;
	private JButton addHandlerButton;
	private JLabel addUntilLabel;
	private JLabel programSelectionLabel;
	private JLabel directionLabel;
	/**
	 * These flags only record state. buildUI resets both to false through createDirectionPanel and
	 * createProgramSelectionPanel, and the matching update method applies them to visibility.
	 */
	private boolean programSelectionEnabled;
	private boolean directionEnabled;

	
	/**
	 * All label texts come from textResource, which buildUI and updateTitleAndLogo read.
	 */
	ScrewdrivingProgramNodeView(TextResource textResource){
		this.textResource = textResource;
	}
	
	/**
	 * setDimension pins the panel to one size. Left and top alignment make BoxLayout parents line
	 * children up along the left and top edges instead of centering them.
	 */
	private static JPanel createBoxLayoutPanel(final Dimension dim, int layoutDirection) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, layoutDirection));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.setAlignmentY(Component.TOP_ALIGNMENT);
		setDimension(panel, dim);
		return panel;
	}

	/**
	 * The sections are stacked on the page axis. The vertical glue before addHandlerPanel takes
	 * any spare height, which keeps the add-handler row at the bottom of the panel.
	 */
	@Override
	public void buildUI(JPanel panel, final ContributionProvider<ScrewdrivingProgramNodeContribution> contributionProvider) {
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);

		JPanel topSection = createTopPanel(contributionProvider);
		JPanel processPanel = createProcessPanel(contributionProvider);
		JPanel addHandlerPanel = createAddHandlerPanel(contributionProvider);

		panel.add(topSection);
		panel.add(createHorizontalSeparator());
		panel.add(processPanel);
		panel.add(Box.createVerticalGlue());
		panel.add(addHandlerPanel);
	}

	/**
	 * A 2-pixel-high, ROW_WIDTH-wide box whose line border draws the divider between the top
	 * section and the process section.
	 */
	private Box createHorizontalSeparator() {
		Box lineDivider = Box.createHorizontalBox();
		lineDivider.setBorder(new LineBorder(G5LookAndFeel.BETWEEN_CARD_COLOR));
		lineDivider.setAlignmentX(Component.LEFT_ALIGNMENT);
		setDimension(lineDivider, new Dimension(ROW_WIDTH, 2));
		return lineDivider;
	}

	/**
	 * The wrapper is 705 wide (680 + 25) and 300 high. The left column is 575 wide (680 - 105) and
	 * the logo column is 100 wide. Text rows in the left column are 555 wide because the left
	 * inset takes 20 of the 575.
	 */
	private JPanel createTopPanel(final ContributionProvider<ScrewdrivingProgramNodeContribution> contributionProvider) {
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setAlignmentX(Component.LEFT_ALIGNMENT);
		int height = 300;
		setDimension(wrapper, new Dimension(ROW_WIDTH + 25, height));

		JPanel right = createTopRightPanel(height);

		int leftWidth = ROW_WIDTH - 105;
		JPanel left = createBoxLayoutPanel(new Dimension(leftWidth, height), BoxLayout.Y_AXIS);
		left.setBorder(new EmptyBorder(0, LEFT_ADJUSTMENT, 0, 0));
		selectedScrewdriverLabel = new JLabel();

		Dimension textRowDimension = new Dimension(leftWidth - LEFT_ADJUSTMENT, 30);
		setDimension(selectedScrewdriverLabel, textRowDimension);

		// The warning starts hidden. updateWarning later replaces both its text and its
		// visibility.
		warningLabel = new JLabel(HTML.html(HTML.p(textResource.startIoTcpWarning())), ImageResource.warning(), JLabel.LEADING);
		setDimension(warningLabel, textRowDimension);
		warningLabel.setVisible(false);

		JPanel directionPanel = createDirectionPanel(contributionProvider);
		JPanel programSelectionArea = createProgramSelectionPanel(contributionProvider);

		JPanel checkBoxPanel = createBoxLayoutPanel(new Dimension(leftWidth - LEFT_ADJUSTMENT, 70), BoxLayout.Y_AXIS);
		moveNodeSelection = new JCheckBox(textResource.enableStartingPoint());
		// The lambdas call contributionProvider.get() when the event fires, not when the panel is
		// built, so each action reaches the contribution that is current at that moment.
		moveNodeSelection.addActionListener(e -> contributionProvider.get().toggleMoveNode(moveNodeSelection.isSelected()));

		machineErrorHandlerSelection = new JCheckBox(textResource.enableMachineErrorHandler());
		machineErrorHandlerSelection.setName(ADD_MACHINE_ERROR_HANDLER);
		machineErrorHandlerSelection.addActionListener(e -> contributionProvider.get().toggleMachineErrorNode(machineErrorHandlerSelection.isSelected()));
		checkBoxPanel.add(moveNodeSelection);
		checkBoxPanel.add(machineErrorHandlerSelection);

		left.add(selectedScrewdriverLabel);
		left.add(warningLabel);
		left.add(directionPanel);
		left.add(programSelectionArea);
		left.add(checkBoxPanel);

		wrapper.add(left, BorderLayout.WEST);
		wrapper.add(right, BorderLayout.EAST);

		return wrapper;
	}

	/**
	 * The logo label is pinned to 100x100 at the top of the 100-pixel-wide right column.
	 */
	private JPanel createTopRightPanel(int height) {
		JPanel right = new JPanel(new BorderLayout());
		setDimension(right, new Dimension(100, height));
		selectedScrewdriverLogo = new JLabel();
		setDimension(selectedScrewdriverLogo, new Dimension(100, 100));
		right.add(selectedScrewdriverLogo, BorderLayout.NORTH);
		return right;
	}

	/**
	 * Sets directionEnabled to false on every build. The panel's visibility is only set by
	 * updateDirectionArea.
	 */
	private JPanel createDirectionPanel(final ContributionProvider<ScrewdrivingProgramNodeContribution> contributionProvider) {
		setDirectionEnabled(false);
		JPanel directionPanel = createBoxLayoutPanel(standardBoxDimensions, BoxLayout.PAGE_AXIS);
		directionLabel = new JLabel(HTML.html(HTML.h3(textResource.direction())));
		setDimension(directionLabel, new Dimension(350, COMBO_HEIGHT));
		tightenButton = new JRadioButton(textResource.tighten());
		tightenButton.addActionListener(e -> contributionProvider.get().setIsTightening(true));
		loosenButton = new JRadioButton(textResource.loosen());
		loosenButton.addActionListener(e -> contributionProvider.get().setIsTightening(false));
		// The ButtonGroup keeps the two buttons exclusive. updateDirectionField selects one with
		// setSelected, which does not fire these action listeners, so showing the state does not
		// write it back.
		ButtonGroup directionButtonGroup = new ButtonGroup();
		directionButtonGroup.add(tightenButton);
		directionButtonGroup.add(loosenButton);
		directionPanel.add(directionLabel);
		directionPanel.add(tightenButton);
		directionPanel.add(loosenButton);
		return directionPanel;
	}

	/**
	 * Stacks two alternative inputs under one label: a dropdown of ScrewdriverProgram items for
	 * bitwise selection and a numeric text field for integer selection. The update methods keep
	 * only one of them visible.
	 */
	private JPanel createProgramSelectionPanel(final ContributionProvider<ScrewdrivingProgramNodeContribution> contributionProvider) {
		setProgramSelectionEnabled(false);
		int width = 500;
		JPanel programSelectionArea = createBoxLayoutPanel(new Dimension(width, 70), BoxLayout.PAGE_AXIS);
		programSelectionLabel = new JLabel(HTML.html(HTML.h3(textResource.programSelectionText())));
		setDimension(programSelectionLabel, new Dimension(width, COMBO_HEIGHT));
		programSelectionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		programSelectionArea.add(programSelectionLabel);
		programSelectionArea.add(Box.createRigidArea(new Dimension(0, 7)));

		programSelectionDropDown = new JComboBox<>();
		setDimension(programSelectionDropDown, new Dimension(250, COMBO_HEIGHT));
		programSelectionDropDown.setName(PROGRAM_DROPDOWN);
		programSelectionDropDown.addActionListener(actionEvent -> contributionProvider.get().setBitWiseProgramSelection((ScrewdriverProgram) programSelectionDropDown.getSelectedItem()));
		programSelectionRenderingStrategy = new ProgramSelectionRenderingStrategy();
		// The strategy supplies the item text and the error marking. Its program list is replaced
		// on each updateBitwiseProgramSelection.
		ComboBoxRenderer.bindRenderer(programSelectionDropDown, programSelectionRenderingStrategy);
		programSelectionDropDown.setAlignmentX(Component.LEFT_ALIGNMENT);
		programSelectionArea.add(programSelectionDropDown);

		programSelectionTextField = new JTextField();
		programSelectionTextField.setFocusable(false);
		programSelectionTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
		setDimension(programSelectionTextField, new Dimension(width, COMBO_HEIGHT));
		programSelectionTextField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				// Gated by the programSelectionEnabled flag, not by the field's enabled state.
				if(isProgramSelectionEnabled()) {
					KeyboardNumberInput<Integer> keyboard = contributionProvider.get().getProgramSelectionKeyboard();
					keyboard.show(programSelectionTextField, contributionProvider.get().getProgramEnteredCallback());
				}
			}
		});
		programSelectionTextField.setVisible(false);
		programSelectionArea.add(programSelectionTextField);
		return programSelectionArea;
	}

	/**
	 * A fixed 680x185 block with three 680x40 rows: the mode row, then value line one and value
	 * line two.
	 */
	private JPanel createProcessPanel(final ContributionProvider<ScrewdrivingProgramNodeContribution> contributionProvider) {
		JPanel processPanel = createBoxLayoutPanel(new Dimension(ROW_WIDTH, 185), BoxLayout.PAGE_AXIS);
		processPanel.setBorder(new EmptyBorder(0, LEFT_ADJUSTMENT, 0, 0));

		JLabel processLabel = new JLabel(HTML.html(HTML.h2(textResource.handlersProcess())));
		processLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		processPanel.add(processLabel);

		followScrewSelection = new JCheckBox(textResource.followScrew());
		followScrewSelection.setName(FOLLOW_SCREW);

		followScrewSelection.addActionListener(actionEvent -> {
			boolean selected = followScrewSelection.isSelected();
			contributionProvider.get().toggleFollowScrew(selected);
		});

		followScrewSelectionDropDown = new JComboBox<>();
		followScrewSelectionDropDown.addActionListener(actionEvent -> {
			// updateFollowScrewMode selects an index with setSelectedIndex, which can also notify
			// this listener. The enabled check stops a disabled dropdown from sending a mode to
			// the contribution.
			if(followScrewSelectionDropDown.isEnabled()) {
				ScrewdrivingProgramNodeContribution.FollowScrewMode followScrewMode = ((FollowScrewItem) followScrewSelectionDropDown.getSelectedItem()).getFollowScrewMode();
				contributionProvider.get().setFollowScrewMode(followScrewMode);
			}
		});
		// Item order is FORCE, SPEED, EXPRESSION. updateFollowScrewMode searches this order and
		// falls back to index 0 when no item matches.
		FollowScrewItem[] modes = new FollowScrewItem[] { //
				new FollowScrewItem(ScrewdrivingProgramNodeContribution.FollowScrewMode.FORCE, textResource.force()), //
				new FollowScrewItem(ScrewdrivingProgramNodeContribution.FollowScrewMode.SPEED, textResource.speed()), //
				new FollowScrewItem(ScrewdrivingProgramNodeContribution.FollowScrewMode.EXPRESSION, textResource.expression()) //
		};
		DefaultComboBoxModel<FollowScrewItem> model = new DefaultComboBoxModel<>(modes);
		followScrewSelectionDropDown.setModel(model);
		followScrewSelectionDropDown.setAlignmentX(Component.LEFT_ALIGNMENT);
		setDimension(followScrewSelectionDropDown, comboDimensions);
		// Indent 0 places the checkbox flush left. The value rows below use an indent of 32.
		JPanel handlerModeSelection = createHandlerLeftRightPanel(0, followScrewSelection, followScrewSelectionDropDown);

		// Holds a single card under the empty key, so this row is a fixed-size container that
		// never switches.
		JPanel handlerLineZeroCards = new JPanel(new CardLayout());
		handlerLineZeroCards.add(handlerModeSelection, "");
		handlerLineZeroCards.setAlignmentX(Component.LEFT_ALIGNMENT);
		setDimension(handlerLineZeroCards, handlersLinePanelDimensions);

		forceSpeedTextField = new JTextField();
		forceSpeedTextField.setFocusable(false);

		speedTextField = new JTextField();
		speedTextField.setFocusable(false);

		expressionSpeedTextField = new JTextField();
		expressionSpeedTextField.setFocusable(false);

		forceTextField = new JTextField();
		forceTextField.setFocusable(false);

		accelerationTextField = new JTextField();
		accelerationTextField.setFocusable(false);

		expressionTextField = new JTextField();
		expressionTextField.setFocusable(false);

		// Line one shows the main value for the mode: tool speed for SPEED, force for FORCE, and
		// the expression field for EXPRESSION.
		handlerLineOneCards = new JPanel(new CardLayout());
		handlerLineOneCards.add(createSpeedLine(contributionProvider, speedTextField, textResource.toolSpeed()), SPEED);
		handlerLineOneCards.add(createForceLine(contributionProvider, forceTextField), FORCE);
		handlerLineOneCards.add(createExpressionLine(contributionProvider, expressionTextField), EXPRESSION);
		handlerLineOneCards.setAlignmentX(Component.LEFT_ALIGNMENT);
		setDimension(handlerLineOneCards, handlersLinePanelDimensions);

		// Line two shows the secondary value. Its card keys are not the mode names one to one:
		// FORCE mode shows the SPEED card (speed limit), SPEED mode shows ACCELERATION, and
		// EXPRESSION shows a second speed-limit line.
		handlerLineTwoCards = new JPanel(new CardLayout());
		handlerLineTwoCards.add(createSpeedLine(contributionProvider, forceSpeedTextField, textResource.speedLimit()), SPEED);
		handlerLineTwoCards.add(createAccelerationLine(contributionProvider, accelerationTextField), ACCELERATION);
		handlerLineTwoCards.add(createSpeedLine(contributionProvider, expressionSpeedTextField, textResource.speedLimit()), EXPRESSION);
		handlerLineTwoCards.setAlignmentX(Component.LEFT_ALIGNMENT);
		setDimension(handlerLineTwoCards, handlersLinePanelDimensions);

		processPanel.add(handlerLineZeroCards);
		processPanel.add(handlerLineOneCards);
		processPanel.add(handlerLineTwoCards);
		processPanel.add(Box.createVerticalGlue());
		return processPanel;
	}

	/**
	 * A 200x40 row with a plus-icon button and a bold caption. Both are enabled and disabled
	 * together by updateHandlerButton.
	 */
	private JPanel createAddHandlerPanel(final ContributionProvider<ScrewdrivingProgramNodeContribution> contributionProvider) {
		JPanel addHandlerPanel = createBoxLayoutPanel(new Dimension(200, 40), BoxLayout.X_AXIS);
		addHandlerPanel.setBorder(new EmptyBorder(0, 13, 3, 0));
		addHandlerButton = new JButton(ImageResource.plusIcon());
		addHandlerButton.setName(ADD_HANDLER);
		addHandlerButton.addActionListener(e -> contributionProvider.get().addHandler());
		addHandlerPanel.add(addHandlerButton);
		addUntilLabel = new JLabel(HTML.html(HTML.fontBold(textResource.addUntil())));
		addUntilLabel.setBorder(new EmptyBorder(0, 10, 0, 0));
		addHandlerPanel.add(addUntilLabel);
		return addHandlerPanel;
	}

	/**
	 * Finds the dropdown index whose item holds this mode and shows the matching cards. For
	 * example, EXPRESSION matches index 2, then both card panels show their EXPRESSION cards: the
	 * expression field and the speed-limit line. A null mode matches no item, so index 0 is
	 * selected, and then the switch on null throws NullPointerException.
	 */
	void updateFollowScrewMode(ScrewdrivingProgramNodeContribution.FollowScrewMode followScrewMode) {
		int selection = 0;
		for(int i = 0; i < followScrewSelectionDropDown.getItemCount(); i++) {
			if(followScrewSelectionDropDown.getItemAt(i).followScrewMode == followScrewMode) {
				selection = i;
				break;
			}
		}
		followScrewSelectionDropDown.setSelectedIndex(selection);
		switch(followScrewMode) {
			case FORCE:
				((CardLayout)handlerLineOneCards.getLayout()).show(handlerLineOneCards, FORCE);
				((CardLayout)handlerLineTwoCards.getLayout()).show(handlerLineTwoCards, SPEED);
				break;
			case SPEED:
				((CardLayout)handlerLineOneCards.getLayout()).show(handlerLineOneCards, SPEED);
				((CardLayout)handlerLineTwoCards.getLayout()).show(handlerLineTwoCards, ACCELERATION);
				break;
			case EXPRESSION:
				((CardLayout)handlerLineOneCards.getLayout()).show(handlerLineOneCards, EXPRESSION);
				((CardLayout)handlerLineTwoCards.getLayout()).show(handlerLineTwoCards, EXPRESSION);
				break;
			default:
				break;
		}
	}

	/**
	 * Enables or disables every component in both card panels, including cards that are currently
	 * hidden. setSelected keeps the checkbox in step with the enabled state and does not fire its
	 * action listener.
	 */
	void updateFollowScrewEnabled(boolean enabled) {
		enable(handlerLineOneCards, enabled);
		enable(handlerLineTwoCards, enabled);
		followScrewSelectionDropDown.setEnabled(enabled);
		followScrewSelection.setSelected(enabled);
	}

	/**
	 * Recurses through all descendants because disabling a Container does not disable its
	 * children. Labels, unit labels and value fields nested in the row panels are all reached.
	 */
	private static void enable(Container c, boolean enabled) {
		for(Component comp: c.getComponents()){
			comp.setEnabled(enabled);
			if(comp instanceof Container)
				enable((Container)comp, enabled);
		}
	}

	/**
	 * The force field is a member field passed in, so updateForce writes into the same component
	 * this row shows. Entered values return through the contribution's force callback.
	 */
	private JPanel createForceLine(final ContributionProvider<ScrewdrivingProgramNodeContribution> contributionProvider, final JTextField forceTextField) {
		JLabel forceLabel = new JLabel(textResource.force());
		forceTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
		setDimension(forceTextField, new Dimension(85, COMBO_HEIGHT));

		forceTextField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				if(forceTextField.isEnabled()) {
					KeyboardNumberInput<Double> keyboard = contributionProvider.get().getForceSelectionKeyboard();
					keyboard.show(forceTextField, contributionProvider.get().getForceEnteredCallback());
				}
			}
		});

		JLabel forceUnit = new JLabel(Units.getText().unitN());
		JPanel withUnit = createComponentWithUnit(forceTextField, forceUnit);
		return createHandlerLeftRightPanel(32, forceLabel, withUnit);
	}

	/**
	 * Called three times with different fields and labels. Each field opens the same speed
	 * keyboard with the same callback, so all three edit one speed value. updateSpeed writes the
	 * same text into all three.
	 */
	private JPanel createSpeedLine(final ContributionProvider<ScrewdrivingProgramNodeContribution> contributionProvider, final JTextField speedTextField, String speedLabelText) {
		JLabel speedLabel = new JLabel(speedLabelText);
		speedTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
		setDimension(speedTextField, new Dimension(85, COMBO_HEIGHT));
		speedTextField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				if(speedTextField.isEnabled()) {
					KeyboardNumberInput<Double> keyboard = contributionProvider.get().getSpeedSelectionKeyboard();
					keyboard.show(speedTextField, contributionProvider.get().getSpeedEnteredCallback());
				}
			}
		});

		JPanel withUnit = createComponentWithUnit(speedTextField, new JLabel(Units.getText().unitMmS()));
		return createHandlerLeftRightPanel(32, speedLabel, withUnit);
	}

	/**
	 * Same pattern as the force and speed rows: label on the left, and on the right a
	 * non-focusable field that opens the acceleration keyboard, with an mm/s² unit label.
	 */
	private JPanel createAccelerationLine(final ContributionProvider<ScrewdrivingProgramNodeContribution> contributionProvider, final JTextField accelerationTextField) {
		JLabel accelerationLabel = new JLabel(textResource.acceleration());
		accelerationTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
		setDimension(accelerationTextField, new Dimension(85, COMBO_HEIGHT));
		accelerationTextField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				if(accelerationTextField.isEnabled()) {
					KeyboardNumberInput<Double> keyboard = contributionProvider.get().getAccelerationSelectionKeyboard();
					keyboard.show(accelerationTextField, contributionProvider.get().getAccelerationEnteredCallback());
				}
			}
		});

		JLabel accelerationUnitLabel = new JLabel(Units.getText().unitMmS2());
		JPanel withUnit = createComponentWithUnit(accelerationTextField, accelerationUnitLabel);
		return createHandlerLeftRightPanel(32, accelerationLabel, withUnit);
	}

	/**
	 * Unlike the other value rows, this one has no unit and no right column. A single 403-wide
	 * centered field shows the placeholder "f(x)" until updateExpressionValue sets an expression.
	 */
	private JPanel createExpressionLine(final ContributionProvider<ScrewdrivingProgramNodeContribution> contributionProvider, final JTextField expressionTextField) {
		expressionTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
		expressionTextField.setHorizontalAlignment(SwingConstants.CENTER);
		expressionTextField.setText("f(x)");
		setDimension(expressionTextField, new Dimension(403, COMBO_HEIGHT));
		expressionTextField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				KeyboardExpressionInput keyboard = contributionProvider.get().getUntilExpressionKeyboard();
				keyboard.show(expressionTextField, contributionProvider.get().getExpressionCallback());
			}
		});
		JPanel linePanel = createBoxLayoutPanel(handlersLinePanelDimensions, BoxLayout.X_AXIS);
		JPanel left = createBoxLayoutPanel(new Dimension(450, ROW_HEIGHT), BoxLayout.X_AXIS);
		left.add(Box.createRigidArea(new Dimension(32, ROW_HEIGHT)));
		left.add(expressionTextField);
		linePanel.add(left);
		linePanel.setBorder(new EmptyBorder(5, 0, 5, 0));
		return linePanel;
	}

	/**
	 * Lays out the field, a 10-pixel gap and the unit label in one row, on a panel pinned to the
	 * full row size.
	 */
	private JPanel createComponentWithUnit(final JComponent component, final JComponent unit) {
		JPanel linePanel = createBoxLayoutPanel(handlersLinePanelDimensions, BoxLayout.X_AXIS);
		linePanel.add(component);
		linePanel.add(Box.createRigidArea(new Dimension(10, ROW_HEIGHT)));
		linePanel.add(unit);
		return linePanel;
	}

	/**
	 * The left column is 350 wide and starts with a strut of width indent. The 250-wide right
	 * column is added only when rightComponent is not null. Both columns together use 600 of the
	 * 680-pixel row, and the border adds 5 pixels above and below.
	 */
	private JPanel createHandlerLeftRightPanel(final int indent, final JComponent leftComponent, final JComponent rightComponent) {
		JPanel linePanel = createBoxLayoutPanel(handlersLinePanelDimensions, BoxLayout.X_AXIS);
		JPanel left = createBoxLayoutPanel(new Dimension(350, ROW_HEIGHT), BoxLayout.X_AXIS);
		left.add(Box.createRigidArea(new Dimension(indent, ROW_HEIGHT)));
		left.add(leftComponent);
		linePanel.add(left);
		if(rightComponent != null) {
			JPanel right = createBoxLayoutPanel(new Dimension(250, ROW_HEIGHT), BoxLayout.X_AXIS);
			right.add(rightComponent);
			linePanel.add(right);
		}
		linePanel.setBorder(new EmptyBorder(5, 0, 5, 0));
		return linePanel;
	}

	/**
	 * Setting the minimum, maximum and preferred sizes to the same value stops BoxLayout from
	 * stretching or shrinking the component, which keeps the rows aligned.
	 */
	private static void setDimension(JComponent component, Dimension dimension){
		component.setMaximumSize(dimension);
		component.setMinimumSize(dimension);
		component.setPreferredSize(dimension);
	}

	void updateWarning(boolean showWarning, String text) {
		warningLabel.setText(text);
		warningLabel.setVisible(showWarning);
	}

	/**
	 * Builds a new model for each call. DefaultComboBoxModel.setSelectedItem accepts an object
	 * that is not in the list, so a stored program missing from programs stays selected, and the
	 * renderer marks it as an error. The dropdown is shown without checking
	 * programSelectionEnabled; updateProgramSelectionArea is where that flag applies.
	 */
	void updateBitwiseProgramSelection(Collection<ScrewdriverProgram> programs, ScrewdriverProgram selectedProgram) {
		programSelectionRenderingStrategy.setPrograms(programs);
		DefaultComboBoxModel<ScrewdriverProgram> model = new DefaultComboBoxModel<>(programs.toArray(new ScrewdriverProgram[0]));
		model.setSelectedItem(selectedProgram);
		programSelectionDropDown.setModel(model);

		programSelectionDropDown.setVisible(true);
		programSelectionTextField.setVisible(false);
	}

	void updateIntegerProgramSelection(int selectedProgram) {
		programSelectionDropDown.setVisible(false);
		programSelectionTextField.setVisible(true);
		// A negative number means no program is selected and shows an empty field. For example, -1
		// gives "" and 5 gives "5".
		if(selectedProgram >= 0) {
			programSelectionTextField.setText(Integer.toString(selectedProgram));
		}
		else {
			programSelectionTextField.setText("");
		}
	}

	void updateMoveNodeSelection(boolean selected) {
		// Changes the checkbox only when the state differs. setSelected does not fire the action
		// listener, so the contribution is not toggled again.
		if(moveNodeSelection.isSelected() != selected) {
			moveNodeSelection.setSelected(selected);
		}
	}

	void updateMachineErrorHandlerSelection(boolean selected, boolean hasErrorHandlerCapability) {
		if(machineErrorHandlerSelection.isSelected() != selected) {
			machineErrorHandlerSelection.setSelected(selected);
		}
		// The selected state is synced even when the checkbox is hidden because the screwdriver
		// lacks error-handler capability.
		machineErrorHandlerSelection.setVisible(hasErrorHandlerCapability);
	}

	void updateDirectionField(boolean tightening) {
		// Only one button is set. The ButtonGroup clears the other.
		if(tightening) {
			tightenButton.setSelected(true);
		}
		else {
			loosenButton.setSelected(true);
		}
	}

	void updateForce(Force forceValue, Force.Unit unit, boolean enabled) {
		if(forceValue != null && enabled){
			// Formats to two decimals in the default locale. For example, 12.5 in the requested
			// unit shows as "12.50", or "12,50" in a comma locale. A null value or a disabled
			// state clears the field.
			String value = String.format("%.2f", forceValue.getAs(unit));
			forceTextField.setText(value);
		}
		else{
			forceTextField.setText("");
		}
	}

	void updateSpeed(Speed speedValue, Speed.Unit unit, boolean enabled) {
		if(speedValue != null && enabled){
			// The same formatted text goes into the tool-speed field and both speed-limit fields,
			// so whichever card is visible shows the current speed.
			String value = String.format("%.2f", speedValue.getAs(unit));
			speedTextField.setText(value);
			forceSpeedTextField.setText(value);
			expressionSpeedTextField.setText(value);
		}
		else{
			speedTextField.setText("");
			forceSpeedTextField.setText("");
			expressionSpeedTextField.setText("");
		}
	}

	void updateAccelerationValue(Acceleration accelerationValue, Acceleration.Unit unit, boolean enabled) {
		if(accelerationValue != null && enabled){
			// Same formatting and clearing rules as updateForce, applied to the acceleration
			// field.
			String value = String.format("%.2f", accelerationValue.getAs(unit));
			accelerationTextField.setText(value);
		}
		else{
			accelerationTextField.setText("");
		}
	}

	void updateExpressionValue(String expression, boolean enabled) {
		// A null or empty expression, or a disabled state, brings back the "f(x)" placeholder
		// instead of leaving the field blank.
		if(expression != null && expression.isEmpty() == false && enabled) {
			expressionTextField.setText(expression);
		}
		else {
			expressionTextField.setText("f(x)");
		}
	}

	/**
	 * Keeps the caption's enabled state matched to the button.
	 */
	void updateHandlerButton(boolean enabled) {
		addHandlerButton.setEnabled(enabled);
		addUntilLabel.setEnabled(enabled);
	}

	/**
	 * For example, with program selection enabled and bitwiseSelection false, the label and text
	 * field are shown and the dropdown is hidden. With program selection disabled, all three are
	 * hidden whatever bitwiseSelection is.
	 */
	void updateProgramSelectionArea(boolean bitwiseSelection) {
		programSelectionLabel.setVisible(isProgramSelectionEnabled());
		programSelectionDropDown.setVisible(isProgramSelectionEnabled() && bitwiseSelection);
		programSelectionTextField.setVisible(isProgramSelectionEnabled() && !bitwiseSelection);
	}
	
	/**
	 * All three direction components follow directionEnabled. Their selected state is left as it
	 * is.
	 */
	void updateDirectionArea(){
		directionLabel.setVisible(isDirectionEnabled());
		tightenButton.setVisible(isDirectionEnabled());
		loosenButton.setVisible(isDirectionEnabled());
	}

	void updateTitleAndLogo(String title, Icon logo) {
		// The title is bolded after the localized "selected screwdriver" text and a colon.
		selectedScrewdriverLabel.setText(HTML.html(textResource.selectedScrewdriver() + ": " + HTML.fontBold(title)));
		if(logo != null) {
			selectedScrewdriverLogo.setVisible(true);
			selectedScrewdriverLogo.setIcon(logo);
		}
		else {
			selectedScrewdriverLogo.setVisible(false);
		}
	}

	/**
	 * Renders dropdown items by display name, with no icon. It flags an item as an error when it
	 * is not in the program list last given to setPrograms. The list starts empty, so any item is
	 * flagged until the first setPrograms call.
	 */
	private static class ProgramSelectionRenderingStrategy implements RenderingStrategy {
		private Collection<ScrewdriverProgram> programs = new ArrayList<>();

		ProgramSelectionRenderingStrategy(){

		}

		void setPrograms(Collection<ScrewdriverProgram> programs) {
			// Copies into a new list, so later changes to the caller's collection do not change
			// the error marking.
			this.programs = new ArrayList<>(programs);
		}

		@Override
		public String getText(Object o) {
			// A null item, such as an empty selection, renders as an empty string.
			return o == null ? "" : ((ScrewdriverProgram)o).getDisplayName();
		}

		@Override
		public Icon getIcon(Object o) {
			return null;
		}

		@Override
		public boolean hasError(Object o) {
			return programs.contains(o) == false;
		}
	}

	/**
	 * A dropdown entry that pairs a follow-screw mode with its localized label. toString returns
	 * the label, which the combo box shows.
	 */
	private static class FollowScrewItem {
		private ScrewdrivingProgramNodeContribution.FollowScrewMode followScrewMode;
		private String text;

		FollowScrewItem(ScrewdrivingProgramNodeContribution.FollowScrewMode followScrewMode, String text) {
			this.followScrewMode = followScrewMode;
			this.text = text;
		}

		ScrewdrivingProgramNodeContribution.FollowScrewMode getFollowScrewMode() {
			return followScrewMode;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Only stores the flag and changes nothing on screen. Call updateProgramSelectionArea
	 * afterwards for the change to take effect.
	 */
	public void setProgramSelectionEnabled(boolean programSelectionEnabled) {
		this.programSelectionEnabled = programSelectionEnabled;
	}

	public boolean isProgramSelectionEnabled() {
		return programSelectionEnabled;
	}

	public boolean isDirectionEnabled() {
		return directionEnabled;
	}

	/**
	 * Only stores the flag. The direction components change visibility only when
	 * updateDirectionArea runs.
	 */
	public void setDirectionEnabled(boolean directionEnabled) {
		this.directionEnabled = directionEnabled;
	}
}
