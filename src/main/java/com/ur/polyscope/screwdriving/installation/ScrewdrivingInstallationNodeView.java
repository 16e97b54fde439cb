/*
 * Builds and refreshes the Swing installation screen for a screwdriving setup. The screen has a
 * native panel for choosing a TCP and IO signals, an optional screwdriver selection row, and one
 * card per selectable screwdriver. buildUI must run before updateView, because updateView uses the
 * wrapper, the combo boxes, the TCP labels and the enableScrewdriverSelection runnable that
 * buildUI creates. Each updateView rebuilds every combo model from a ViewData and a
 * NativeScrewdrivingConfiguration. User choices flow back through combo action listeners into the
 * contribution's setters. A CardLayout wrapper switches between the native panel, a
 * missing-screwdriver panel and the per-screwdriver cards, keyed by fixed names or by each
 * screwdriver's proxied id.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.internal.ImageResource;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.model.IOFilter;
import com.ur.polyscope.screwdriving.model.IOFilterRenderer;
import com.ur.polyscope.screwdriving.model.IORenderingStrategy;
import com.ur.polyscope.screwdriving.model.SDRenderingStrategy;
import com.ur.polyscope.screwdriving.model.TCPRenderingStrategy;
import com.ur.polyscope.screwdriving.simpsons.installation.ProxyScrewdriverInstallationNodeService;
import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;
import com.ur.polyscope.urcaps.URCapErrorHandler;
import com.ur.polyscope.urcaps.URCapErrorPanel;
import com.ur.swing.ComboBoxRenderer;
import com.ur.swing.EnumComboBoxModel;
import com.ur.swing.units.Units;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.system.localization.Localization;
import com.ur.urcap.api.domain.system.localization.UnitType;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.value.Position;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.util.swing.HTML;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Most fields stay null until buildUI runs. They are then refreshed on each updateView call, so no
 * update may happen before the UI is built.
 */
public class ScrewdrivingInstallationNodeView implements SwingInstallationNodeView<ScrewdrivingInstallationNodeContribution> {

	/**
	 * Names given to the matching combo boxes with setName. Each is the simple class name plus a
	 * suffix, e.g. "ScrewdrivingInstallationNodeView.selectTCP".
	 */
	private static final String SELECT_TCP = ScrewdrivingInstallationNodeView.class.getSimpleName() + ".selectTCP";
	private static final String SELECT_IO_FILTER = ScrewdrivingInstallationNodeView.class.getSimpleName() + ".selectIOFilter";
	private static final String SELECT_OK = ScrewdrivingInstallationNodeView.class.getSimpleName() + ".selectOK";
	private static final String SELECT_NOK = ScrewdrivingInstallationNodeView.class.getSimpleName() + ".selectNOK";
	private static final String SELECT_READY = ScrewdrivingInstallationNodeView.class.getSimpleName() + ".selectReady";
	private static final String SELECT_PROGRAM_1 = ScrewdrivingInstallationNodeView.class.getSimpleName() + ".selectProgram1";
	private static final String SELECT_PROGRAM_2 = ScrewdrivingInstallationNodeView.class.getSimpleName() + ".selectProgram2";
	private static final String SELECT_PROGRAM_3 = ScrewdrivingInstallationNodeView.class.getSimpleName() + ".selectProgram3";
	private static final String SELECT_PROGRAM_4 = ScrewdrivingInstallationNodeView.class.getSimpleName() + ".selectProgram4";
	private static final String SELECT_START = ScrewdrivingInstallationNodeView.class.getSimpleName() + ".selectStart";
	private static final String SELECT_SIMPSONS_DRIVER = ScrewdrivingInstallationNodeView.class.getSimpleName() + ".selectDriver";

	/**
	 * Light grey fill used for the 5-pixel separator strips between sections.
	 */
	private static final Color BETWEEN_CARD_COLOR = new Color(230,230,230);
	/**
	 * CardLayout keys for the native panel and the missing-screwdriver panel. Per-screwdriver
	 * cards are instead keyed by each screwdriver's proxied id.
	 */
	private static final String NATIVE_SELECTION = "NATIVE_SELECTION";
	private static final String MISSING_SELECTION = "MISSING_SELECTION";
	/**
	 * Static and set through the injected static setter, so it is shared by every instance.
	 * addSimpsonsView uses it to report creation errors and to supply error panels.
	 */
	private static URCapErrorHandler urCapErrorHandler;
	/**
	 * Card shown when the selected screwdriver is not among the selectable ones. updateSDPanel
	 * fills in its text before showing it.
	 */
	private MissingPanel missingDriverPanel;

	private JComboBox<TCP> tcpDropDown;
	private TCPRenderingStrategy tcpRenderingStrategy;
	private JLabel tcpXValue;
	private JLabel tcpYValue;
	private JLabel tcpZValue;
	private final TextResource textResource;
	private final SystemAPI systemAPI;
	private JPanel tcpInfoPanel;
	private IOSelectionPanel okSelectionPanel;
	private IOSelectionPanel notOkSelectionPanel;
	private IOSelectionPanel readySelectionPanel;
	private IOSelectionPanel programSelection1Panel;
	private IOSelectionPanel programSelection2Panel;
	private IOSelectionPanel programSelection3Panel;
	private IOSelectionPanel programSelection4Panel;
	private IOSelectionPanel startSelectionPanel;
	/**
	 * Fixed once in the constructor from the unit type, so later changes to the system settings do
	 * not alter it for this view.
	 */
	private final Length.Unit tcpAxisUnit;
	private JTextField delayTextField;
	private JPanel wrapper;
	/**
	 * Set to true only inside enableScrewdriverSelection. From then on, updateView also refreshes
	 * the screwdriver combo and chooses the card.
	 */
	private boolean isCompositeInstallation = false;
	private JComboBox<SelectableScrewdriver> sdDropDown;
	private SDRenderingStrategy sdRenderingStrategy;
	/**
	 * Makes the one-time screwdriver setup in updateView happen only on the first call, whatever
	 * that call's data.
	 */
	private boolean servicesInitialized;
	private Locale locale;
	/**
	 * Created in buildUI but run from updateView, at most once, because only the first ViewData
	 * shows whether any screwdrivers exist.
	 */
	private Runnable enableScrewdriverSelection;

	/**
	 * Width shared by the top, bottom, separator and selection panels. The wrapper gets 28 pixels
	 * more, 1078 in all.
	 */
	private int contentWidth = 1050;


	/**
	 * METRIC maps to millimetres; any other unit type maps to inches.
	 */
	ScrewdrivingInstallationNodeView(Locale locale,TextResource textResource, SystemAPI systemAPI) {
		this.textResource = textResource;
		this.systemAPI = systemAPI;
		Localization localization = systemAPI.getSystemSettings().getLocalization();
		UnitType unitType = localization.getUnitType();
		tcpAxisUnit = unitType == UnitType.METRIC ? Length.Unit.MM : Length.Unit.IN;
		this.locale = locale;
	}

	@Inject
	public static void setUrCapErrorHandler(URCapErrorHandler urCapErrorHandler) {
		ScrewdrivingInstallationNodeView.urCapErrorHandler = urCapErrorHandler;
	}

	/**
	 * The native card is added to the wrapper first, so CardLayout shows it at the start. The
	 * screwdriver row is added at NORTH only later, when the runnable runs.
	 */
	@Override
	public void buildUI(JPanel mainPanel, ScrewdrivingInstallationNodeContribution installationContribution) {

		mainPanel.setLayout(new BorderLayout());

		wrapper = new JPanel(new CardLayout());
		setSize(wrapper,contentWidth+28,525);
		wrapper.add(createNativeSelectionPanel(installationContribution),NATIVE_SELECTION);
		// setup must be called after construction, since the constructor leaves the panel empty.
		missingDriverPanel = new MissingPanel();
		missingDriverPanel.setup();
		wrapper.add(missingDriverPanel, MISSING_SELECTION);
		mainPanel.add(wrapper, BorderLayout.WEST);
		// The runnable captures mainPanel and the contribution. It both adds the selection row and
		// switches back to the native card before marking the installation as composite.
		enableScrewdriverSelection = () -> {
			mainPanel.add(createScrewdriverSelectionPanel(installationContribution), BorderLayout.NORTH);
			((CardLayout)wrapper.getLayout()).show(wrapper, NATIVE_SELECTION);
			isCompositeInstallation = true;
		};
	}

	class MissingPanel extends JPanel {
		private JLabel label = new JLabel();
		void setup() {
			this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
			this.add(label);
		}
		/**
		 * The text is the missing-URCap message, a space, and the screwdriver's title in this
		 * view's locale.
		 */
		public void setMissingScrewdriver(SelectableScrewdriver screwDriver) {
			label.setText(textResource.missingSelectedUrcap() + " "  + screwDriver.getTitle(locale));

		}
	}

	/**
	 * Stacks the top panel, a 5-pixel grey separator and the bottom panel vertically.
	 */
	private JPanel createNativeSelectionPanel(ScrewdrivingInstallationNodeContribution installationContribution) {
		JPanel nativeView = new JPanel();
		nativeView.setLayout((new BoxLayout(nativeView, BoxLayout.Y_AXIS)));

		JPanel topPanel = createTopPanel(installationContribution);
		JPanel bottomPanel = createBottomPanel(installationContribution, contentWidth);

		nativeView.add(topPanel);

		//Add spacer between topPanel and bottomPanel
		JPanel separator = new JPanel();
		setSize(separator, contentWidth, 5);
		separator.setBackground(BETWEEN_CARD_COLOR);
		nativeView.add(separator);

		nativeView.add(bottomPanel);
		return nativeView;
	}

	/**
	 * createScrewDriverDropDown runs first, so sdDropDown exists before it is added below. The
	 * panel is 47 pixels high: the combo row plus the 5-pixel separator.
	 */
	private JPanel createScrewdriverSelectionPanel(ScrewdrivingInstallationNodeContribution installationContribution) {
		createScrewDriverDropDown(installationContribution);

		JPanel ddPanel = new JPanel();
		ddPanel.setLayout((new BoxLayout(ddPanel, BoxLayout.Y_AXIS)));
		setSize(ddPanel, contentWidth, 47);


		JPanel dropDownPanel = new JPanel();
		dropDownPanel.setLayout(new BoxLayout(dropDownPanel, BoxLayout.X_AXIS));
		JLabel dropDownLabel = new JLabel(textResource.selectScrewdriver());
		dropDownPanel.add(dropDownLabel);
		dropDownPanel.add(Box.createHorizontalStrut(10));
		dropDownPanel.add(sdDropDown);
		dropDownPanel.add(Box.createHorizontalGlue());
		ddPanel.add(dropDownPanel);


		//Add spacer between top and bottom
		JPanel topSeparator = new JPanel();
		setSize(topSeparator, contentWidth, 5);
		topSeparator.setBackground(BETWEEN_CARD_COLOR);

		// The glue pushes the separator to the bottom edge of the 47-pixel panel.
		ddPanel.add(Box.createVerticalGlue());
		ddPanel.add(topSeparator);
		return ddPanel;
	}

	/**
	 * Replaces sdDropDown each time it runs. The listener passes whatever is selected, including
	 * the leading null entry, straight to setSD.
	 */
	private void createScrewDriverDropDown(ScrewdrivingInstallationNodeContribution installationContribution) {
		sdDropDown = new JComboBox<>();
		sdDropDown.setName(SELECT_SIMPSONS_DRIVER);
		setSize(sdDropDown, 300, 32);
		sdDropDown.addActionListener(actionEvent -> {
			SelectableScrewdriver selectedItem = (SelectableScrewdriver) sdDropDown.getSelectedItem();
			installationContribution.setSD(selectedItem);
		});
	}

	/**
	 * Left column of 650 pixels holds the headline, the description, the TCP combo and its
	 * coordinates. A 5-pixel separator follows, then a 400-pixel illustration on the right, all
	 * 200 pixels high.
	 */
	private JPanel createTopPanel(ScrewdrivingInstallationNodeContribution installationContribution) {
		int leftPanelWidth = 650;
		int topPanelHeight = 200;

		JLabel headline = new JLabel(HTML.html(HTML.h2(textResource.screwdrivingSetup())));
		setSize(headline, leftPanelWidth, 40);
		headline.setAlignmentX(Component.LEFT_ALIGNMENT);

		JLabel descriptionLabel = new JLabel(HTML.html(textResource.tcpConfigurationDescription()));
		setSize(descriptionLabel, leftPanelWidth, 60);
		descriptionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
		descriptionLabel.setHorizontalAlignment(SwingConstants.LEFT);

		JPanel descPanel = new JPanel();
		setSize(descPanel,leftPanelWidth, 110);
		descPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		descPanel.setLayout(new BoxLayout(descPanel, BoxLayout.Y_AXIS));
		descPanel.add(headline);
		descPanel.add(descriptionLabel);


		tcpDropDown = new JComboBox<>();
		tcpDropDown.setName(SELECT_TCP);
		setSize(tcpDropDown,200, 32);
		// Passes the selected TCP to the contribution, including null when the empty first entry
		// is chosen.
		tcpDropDown.addActionListener(actionEvent -> {
			TCP selectedItem = (TCP) tcpDropDown.getSelectedItem();
			installationContribution.setTCP(selectedItem);
		});
		tcpDropDown.setAlignmentY(Component.TOP_ALIGNMENT);

		JPanel tcpPanel = horizontalBoxPanel();
		tcpPanel.add(tcpDropDown);
		tcpPanel.add(Box.createHorizontalStrut(20));

		// createTCPInfoPanel also assigns tcpXValue, tcpYValue and tcpZValue, which updateTCPPanel
		// writes into later.
		tcpInfoPanel = createTCPInfoPanel();
		tcpPanel.add(tcpInfoPanel);

		tcpPanel.add(Box.createHorizontalGlue());
		tcpPanel.setAlignmentX(Component.LEFT_ALIGNMENT);


		JPanel topLeftPanel = verticalBoxPanel();
		setSize(topLeftPanel, leftPanelWidth, topPanelHeight);
		topLeftPanel.add(descPanel);
		topLeftPanel.add(tcpPanel);
		topLeftPanel.add(Box.createVerticalGlue());

		JPanel topRightPanel = new JPanel();
		setSize(topRightPanel, 400, topPanelHeight);
		JLabel topIllustration = new JLabel(ImageResource.tcpSmall());
		topRightPanel.add(topIllustration);

		JPanel topPanel = horizontalBoxPanel();
		setSize(topPanel, contentWidth, topPanelHeight);
		topPanel.add(topLeftPanel);

		//Add spacer between left and right
		JPanel topSeparator = new JPanel();
		setSize(topSeparator, 5, topPanelHeight);
		topSeparator.setBackground(BETWEEN_CARD_COLOR);

		topPanel.add(topSeparator);
		topPanel.add(Box.createHorizontalGlue());
		topPanel.add(topRightPanel);
		return topPanel;
	}

	/**
	 * GridLayout(1, 4) splits the 1050-pixel width equally among the four columns added at the
	 * end: filter, inputs, program outputs, then start and delay.
	 */
	private JPanel createBottomPanel(ScrewdrivingInstallationNodeContribution installationContribution, int contentWidth) {
		JPanel bottomPanel = new JPanel();
		setSize(bottomPanel, contentWidth, 370);
		bottomPanel.setLayout(new GridLayout(1, 4));

		JPanel filterColumn = verticalBoxPanel();
		filterColumn.add(createHeaderLabel(textResource.ioSignals()));
		// Kept only as a local, so updateView never refreshes this combo. The interface choice
		// reaches the contribution only through its listener.
		SelectionPanel<IOFilter> interfaceSelectionPanel = new SelectionPanel<>(textResource.interf(), SELECT_IO_FILTER);
		EnumComboBoxModel<IOFilter> model = new EnumComboBoxModel<>(IOFilter.class, true);
		interfaceSelectionPanel.comboBox.setModel(model);
		ComboBoxRenderer.bindRenderer(interfaceSelectionPanel.comboBox, new IOFilterRenderer(textResource));
		interfaceSelectionPanel.comboBox.addActionListener(e -> installationContribution.setSelectedIOType((IOFilter) interfaceSelectionPanel.comboBox.getSelectedItem()));
		filterColumn.add(interfaceSelectionPanel);

		JPanel inputColumn = verticalBoxPanel();
		inputColumn.add(createHeaderLabel(textResource.input()));
		// Each input combo writes its own slot in the contribution: OK, not-OK, or ready.
		okSelectionPanel = createIOSelectionPanel(textResource.ok(), SELECT_OK);
		okSelectionPanel.addActionListener(e -> {
			IO selectedIO = okSelectionPanel.getSelectedItem();
			installationContribution.setOKInput(selectedIO);
		});
		notOkSelectionPanel = createIOSelectionPanel(textResource.notOk(), SELECT_NOK);
		notOkSelectionPanel.addActionListener(e -> {
			IO selectedIO = notOkSelectionPanel.getSelectedItem();
			installationContribution.setNOKInput(selectedIO);
		});
		readySelectionPanel = createIOSelectionPanel(textResource.ready(), SELECT_READY);
		readySelectionPanel.addActionListener(e -> {
			IO selectedIO = readySelectionPanel.getSelectedItem();
			installationContribution.setReadyInput(selectedIO);
		});
		inputColumn.add(okSelectionPanel);
		inputColumn.add(notOkSelectionPanel);
		inputColumn.add(readySelectionPanel);


		JPanel programColumn = verticalBoxPanel();
		programColumn.add(createHeaderLabel(textResource.output()));
		// The four program combos differ only in label, name and the 1-based index that the helper
		// binds into each listener.
		programSelection1Panel = createIOSelectionPanel(textResource.programSelection(1), SELECT_PROGRAM_1);
		addProgramSelectionActionListener(installationContribution, programSelection1Panel, 1);
		programSelection2Panel = createIOSelectionPanel(textResource.programSelection(2), SELECT_PROGRAM_2);
		addProgramSelectionActionListener(installationContribution, programSelection2Panel, 2);
		programSelection3Panel = createIOSelectionPanel(textResource.programSelection(3), SELECT_PROGRAM_3);
		addProgramSelectionActionListener(installationContribution, programSelection3Panel, 3);
		programSelection4Panel = createIOSelectionPanel(textResource.programSelection(4), SELECT_PROGRAM_4);
		addProgramSelectionActionListener(installationContribution, programSelection4Panel, 4);
		programColumn.add(programSelection1Panel);
		programColumn.add(programSelection2Panel);
		programColumn.add(programSelection3Panel);
		programColumn.add(programSelection4Panel);

		JPanel startColumn = verticalBoxPanel();
		// An empty header keeps the start combo level with the first combo in the other columns.
		startColumn.add(createHeaderLabel(""));
		startSelectionPanel = createIOSelectionPanel(textResource.start(), SELECT_START);
		startSelectionPanel.addActionListener(e -> {
			IO selectedIO = startSelectionPanel.getSelectedItem();
			installationContribution.setStartOutput(selectedIO);
		});
		startColumn.add(startSelectionPanel);
		JPanel delayPanel = createDelayPanel(installationContribution);
		startColumn.add(delayPanel);

		bottomPanel.add(filterColumn);
		bottomPanel.add(inputColumn);
		bottomPanel.add(programColumn);
		bottomPanel.add(startColumn);
		return bottomPanel;
	}

	/**
	 * The delay value is shown in a text field followed by a seconds unit label, under a wrapped
	 * HTML caption.
	 */
	private JPanel createDelayPanel (ScrewdrivingInstallationNodeContribution installationContribution) {
		JPanel delayPanel = new JPanel();
		delayPanel.setLayout(new BoxLayout(delayPanel, BoxLayout.Y_AXIS));
		setSize(delayPanel, 250, 80);
		delayPanel.setBorder(new EmptyBorder(0, 0, 5, 5));
		JLabel delayLabel = new JLabel(HTML.html(HTML.p(textResource.programSelectionDelay())));
		setSize(delayLabel, 200, 35);
		delayLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		delayTextField = new JTextField();
		setSize(delayTextField, 180, 30);
		// Pressing the field opens the contribution's number keyboard, anchored to this field and
		// using the contribution's callback. The shown text is rewritten from the configuration in
		// updateSelectionPanels.
		delayTextField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				KeyboardNumberInput<Double> keyboard = installationContribution.getDelayKeyboard();
				keyboard.show(delayTextField, installationContribution.getDelayCallback());
			}
		});
		JLabel delayUnitLabel = new JLabel(Units.getText().unitS());
		delayUnitLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
		JPanel delayTextPanel = new JPanel();
		delayTextPanel.setLayout(new BoxLayout(delayTextPanel, BoxLayout.X_AXIS));
		delayTextPanel.add(delayTextField);
		delayTextPanel.add(delayUnitLabel);
		setSize(delayTextPanel, 200, 30);
		delayTextPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		delayPanel.add(delayLabel);
		delayPanel.add(delayTextPanel);
		return delayPanel;
	}

	/**
	 * Static, so each listener captures only its arguments. The index passed here is 1 to 4, while
	 * updateSelectionPanels reads the configuration's program array at 0 to 3.
	 */
	private static void addProgramSelectionActionListener(ScrewdrivingInstallationNodeContribution installationContribution, IOSelectionPanel selectionPanel, int index) {
		selectionPanel.addActionListener(e -> {
			IO selectedIO = selectionPanel.getSelectedItem();
			installationContribution.setProgramOutput(selectedIO, index);
		});
	}

	/**
	 * Plain data carrier filled by the caller. updateView reads every field, and
	 * selectableScrewdrivers must not be null on the first call because isEmpty is called on it.
	 */
	static class ViewData {
		Collection<TCP> tcps;
		Collection<IO> allInputs;
		Collection<IO> programSelectionOutputs;
		Collection<IO> startOutputs;
		SelectableScrewdriver selectedScrewdriver;
		List<SelectableScrewdriver> selectableScrewdrivers;

	}

	/**
	 * Example: if the first call brings an empty list and no selected screwdriver, no cards or row
	 * are added and isCompositeInstallation stays false. Later calls then refresh only the TCP and
	 * IO panels, even if screwdrivers appear.
	 */
	void updateView(NativeScrewdrivingConfiguration configuration, ViewData viewData) {
		if (!servicesInitialized) {
			if (!viewData.selectableScrewdrivers.isEmpty() || viewData.selectedScrewdriver != null) {
				// Cards are added before the runnable shows the native card, so every card key
				// exists before updateSDPanel may switch to it.
				for (SelectableScrewdriver service : viewData.selectableScrewdrivers) {
					addSimpsonsView(service);
				}
				enableScrewdriverSelection.run();
			}
			servicesInitialized = true;
		}
		// isCompositeInstallation only becomes true inside enableScrewdriverSelection. Without
		// the selection row, sdDropDown stays null, so updateSDPanel must not run.
		if (isCompositeInstallation) {
			updateSDPanel(configuration, viewData.selectedScrewdriver, viewData.selectableScrewdrivers);
		}
		// The TCP panel and the IO panels are refreshed on every call, composite or not.
		updateTCPPanel(viewData.tcps, configuration);
		updateSelectionPanels(viewData.allInputs, viewData.programSelectionOutputs, viewData.startOutputs, configuration);
	}

	/**
	 * A correctly configured screwdriver contributes its own panel, keyed by its proxied id. Any
	 * other screwdriver must be a ProxyScrewdriverInstallationNodeService, or the cast throws.
	 */
	private void addSimpsonsView(SelectableScrewdriver service) {
		if (service.isConfiguredCorrectly()) {
			wrapper.add(service.getView().getPanel(), service.getProxiedId());
		} else {
			ProxyScrewdriverInstallationNodeService nodeService = (ProxyScrewdriverInstallationNodeService) service;
			// A creation exception is passed to the shared handler before its error panel is
			// fetched, so that panel can reflect it.
			if (nodeService.getExceptionThrownDuringCreate() != null) {
				urCapErrorHandler.handle(nodeService.getExceptionThrownDuringCreate());
			}
			URCapErrorPanel errorPanel = urCapErrorHandler.getErrorPanel();
			// The error card takes its metadata from the proxied service's class and is keyed by
			// the same proxied id, so updateSDPanel can show it like any other card.
			errorPanel.setMetadataFromClass(nodeService.getProxiedService());
			errorPanel.setBackground(Color.WHITE);
			wrapper.add(errorPanel, service.getProxiedId());
		}
	}

	/**
	 * Rebuilds the model on every update, with a leading null entry meaning "no screwdriver".
	 * Replacing the model may fire sdDropDown's action listener, which writes the selection back
	 * through setSD. The renderer is bound once and then only has its model refreshed.
	 */
	private void updateSDPanel(NativeScrewdrivingConfiguration configuration, SelectableScrewdriver screwDriver, List<SelectableScrewdriver> services) {
		DefaultComboBoxModel<SelectableScrewdriver> comboBoxModel = new DefaultComboBoxModel<>();
		comboBoxModel.addElement(null);
		services.forEach(comboBoxModel::addElement);
		// The combo's selection comes from configuration.getSD(), while the card choice below uses
		// the screwDriver argument from ViewData.
		comboBoxModel.setSelectedItem(configuration.getSD());
		sdDropDown.setModel(comboBoxModel);
		if (sdRenderingStrategy == null) {
			sdRenderingStrategy = new SDRenderingStrategy(locale, textResource);
			ComboBoxRenderer.bindRenderer(sdDropDown, sdRenderingStrategy);
		}
		sdRenderingStrategy.updateModel(services);

		// Selected and listed shows that screwdriver's card; selected but not listed shows the
		// missing panel with its title; nothing selected shows the native panel.
		if (screwDriver != null) {
			if (services.contains(screwDriver)) {
				((CardLayout)wrapper.getLayout()).show(wrapper,screwDriver.getProxiedId());
			} else {
				missingDriverPanel.setMissingScrewdriver(screwDriver);
				((CardLayout)wrapper.getLayout()).show(wrapper, MISSING_SELECTION);
			}
		} else {
			((CardLayout)wrapper.getLayout()).show(wrapper,NATIVE_SELECTION);
		}
	}


	/**
	 * The model starts with null so "no TCP" can be chosen. The renderer is created and bound only
	 * on the first call; later calls reuse it.
	 */
	private void updateTCPPanel(Collection<TCP> tcps, NativeScrewdrivingConfiguration configuration) {
		DefaultComboBoxModel<TCP> comboBoxModel = new DefaultComboBoxModel<>();
		comboBoxModel.addElement(null);
		tcps.forEach(comboBoxModel::addElement);
		comboBoxModel.setSelectedItem(configuration.getTcp());
		tcpDropDown.setModel(comboBoxModel);
		if (tcpRenderingStrategy == null) {
			tcpRenderingStrategy = new TCPRenderingStrategy(textResource);
			ComboBoxRenderer.bindRenderer(tcpDropDown, tcpRenderingStrategy);
		}

		// With no TCP configured, the coordinate panel is hidden instead of showing stale values.
		if(configuration.getTcp() == null) {
			tcpInfoPanel.setVisible(false);
		} else {
			tcpInfoPanel.setVisible(true);
			Position tcpPosition = configuration.getTcp().getOffset().getPosition();
			Localization localization = systemAPI.getSystemSettings().getLocalization();
			// Values are formatted with two decimals in the system locale and in the system's
			// unit, millimetres or inches.
			tcpXValue.setText(String.format(localization.getLocale(), "%.2f", tcpPosition.getX(tcpAxisUnit)));
			tcpYValue.setText(String.format(localization.getLocale(), "%.2f", tcpPosition.getY(tcpAxisUnit)));
			tcpZValue.setText(String.format(localization.getLocale(), "%.2f", tcpPosition.getZ(tcpAxisUnit)));
		}
	}

	/**
	 * Each IO may be used by only one slot. All assigned IOs are removed from every list, then
	 * each combo gets its own current IO put back in front. Example: inputs A, B, C with OK = A,
	 * not-OK empty, ready = C. The used IOs are A and C, leaving B. The combos then hold null, A,
	 * B for OK; null, B for not-OK; and null, C, B for ready.
	 */
	private void updateSelectionPanels(Collection<IO> inputs, Collection<IO> programSelectionOutputs, Collection<IO> startOutputs, NativeScrewdrivingConfiguration configuration) {
		Collection<IO> usedIOs = getAllUsedIOs(configuration);

		Collection<IO> possibleInputs = removeUsedIOs(inputs, usedIOs);
		Collection<IO> possibleProgramOutputs = removeUsedIOs(programSelectionOutputs, usedIOs);
		Collection<IO> possibleStartOutputs = removeUsedIOs(startOutputs, usedIOs);

		okSelectionPanel.updateComponent(withSelectedIO(possibleInputs, configuration.getOkInput()), configuration.getOkInput());
		notOkSelectionPanel.updateComponent(withSelectedIO(possibleInputs, configuration.getNokInput()), configuration.getNokInput());
		readySelectionPanel.updateComponent(withSelectedIO(possibleInputs, configuration.getReadyInput()), configuration.getReadyInput());

		// The configuration must return at least four program-selection entries, because indices 0
		// to 3 are read directly.
		IO[] programSelections = configuration.getProgramSelectionOutputs();
		programSelection1Panel.updateComponent(withSelectedIO(possibleProgramOutputs, programSelections[0]), programSelections[0]);
		programSelection2Panel.updateComponent(withSelectedIO(possibleProgramOutputs, programSelections[1]), programSelections[1]);
		programSelection3Panel.updateComponent(withSelectedIO(possibleProgramOutputs, programSelections[2]), programSelections[2]);
		programSelection4Panel.updateComponent(withSelectedIO(possibleProgramOutputs, programSelections[3]), programSelections[3]);
		startSelectionPanel.updateComponent(withSelectedIO(possibleStartOutputs, configuration.getStartOutput()), configuration.getStartOutput());

		// The delay is shown through string concatenation, which gives the value's plain text
		// form.
		delayTextField.setText("" + configuration.getDelayTimeInSeconds());

		removeInvalidProgramSelections(configuration);
	}


	/**
	 * Once any program-selection output is an INTEGER register, the other three program combos are
	 * disabled and the one holding the register is enabled. Only the first integer register
	 * found counts, because the loop stops there. If none is found, all four are enabled again.
	 * This runs after the combos are refreshed, so the enabled state matches the new models.
	 */
	private void removeInvalidProgramSelections(NativeScrewdrivingConfiguration configuration) {
		IO[] outputs = configuration.getProgramSelectionOutputs();
		boolean foundIntRegister = false;
		for (int i = 0; i < outputs.length; i++) {
			IO output = outputs[i];
			// Example: outputs null, an integer register, a boolean output, null. The loop stops
			// at i = 1, so combo 2 stays enabled and combos 1, 3 and 4 are disabled.
			if (output != null && output.getType() == IO.IOType.INTEGER) {
				foundIntRegister = true;
				switch (i) {
					case 0:
						programSelection1Panel.comboBox.setEnabled(true);
						programSelection2Panel.comboBox.setEnabled(false);
						programSelection3Panel.comboBox.setEnabled(false);
						programSelection4Panel.comboBox.setEnabled(false);
						break;
					case 1:
						programSelection2Panel.comboBox.setEnabled(true);
						programSelection1Panel.comboBox.setEnabled(false);
						programSelection3Panel.comboBox.setEnabled(false);
						programSelection4Panel.comboBox.setEnabled(false);
						break;
					case 2:
						programSelection3Panel.comboBox.setEnabled(true);
						programSelection1Panel.comboBox.setEnabled(false);
						programSelection2Panel.comboBox.setEnabled(false);
						programSelection4Panel.comboBox.setEnabled(false);
						break;
					case 3:
						programSelection4Panel.comboBox.setEnabled(true);
						programSelection1Panel.comboBox.setEnabled(false);
						programSelection2Panel.comboBox.setEnabled(false);
						programSelection3Panel.comboBox.setEnabled(false);
						break;
				}
				break;
			}
		}
		if (!foundIntRegister) {
			programSelection1Panel.comboBox.setEnabled(true);
			programSelection2Panel.comboBox.setEnabled(true);
			programSelection3Panel.comboBox.setEnabled(true);
			programSelection4Panel.comboBox.setEnabled(true);
		}
	}

	/**
	 * Works on a copy, so the caller's list is not changed. Equality uses equals, and an IO that
	 * is missing is inserted at index 0, ahead of the free IOs.
	 */
	private static Collection<IO> withSelectedIO(Collection<IO> possibleIOs, IO selectedIO) {
		List<IO> result = new ArrayList<>(possibleIOs);
		if (selectedIO != null && !result.contains(selectedIO)) {
			result.add(0, selectedIO);
		}
		return result;
	}

	/**
	 * removeAll drops every element equal to any used IO, including duplicates, and leaves the
	 * input collection untouched.
	 */
	private static Collection<IO> removeUsedIOs(Collection<IO> ios, Collection<IO> usedIOs) {
		List<IO> result = new ArrayList<>(ios);
		result.removeAll(usedIOs);
		return result;
	}

	/**
	 * Gathers the OK, not-OK and ready inputs, every program-selection output and the start
	 * output. Empty slots are dropped, so with four program entries the result holds between zero
	 * and eight IOs.
	 */
	private static Collection<IO> getAllUsedIOs(NativeScrewdrivingConfiguration configuration) {
		List<IO> usedIOs = new ArrayList<>();
		usedIOs.add(configuration.getOkInput());
		usedIOs.add(configuration.getNokInput());
		usedIOs.add(configuration.getReadyInput());
		usedIOs.addAll(Arrays.asList(configuration.getProgramSelectionOutputs()));
		usedIOs.add(configuration.getStartOutput());
		return usedIOs.stream().filter(Objects::nonNull).collect(Collectors.toList());
	}


	/**
	 * Bold HTML header fixed at 200 by 40 pixels, so the column headers line up across the grid.
	 */
	private static JLabel createHeaderLabel(String s) {
		JLabel label = new JLabel(HTML.html(HTML.fontBold(s)));
		setSize(label, 200, 40);
		return label;
	}

	private IOSelectionPanel createIOSelectionPanel(String labelText, String comboBoxName) {
		return new IOSelectionPanel(labelText, comboBoxName);
	}

	/**
	 * Three rows, for X, Y and Z, each with a label, a right-aligned value and a unit label,
	 * indented 45 pixels from the TCP combo.
	 */
	private JPanel createTCPInfoPanel() {
		JPanel result = verticalBoxPanel();
		setSize(result, 200, 100);
		result.setAlignmentY(Component.TOP_ALIGNMENT);
		result.setBorder(new EmptyBorder(0, 45, 0, 0));

		tcpXValue = createTCPAxisValue();
		tcpYValue = createTCPAxisValue();
		tcpZValue = createTCPAxisValue();

		JPanel xPanel = createTCPAxisPanel("X");
		xPanel.add(tcpXValue);
		xPanel.add(createTCPAxisLabel());

		JPanel yPanel = createTCPAxisPanel("Y");
		yPanel.add(tcpYValue);
		yPanel.add(createTCPAxisLabel());

		JPanel zPanel = createTCPAxisPanel("Z");
		zPanel.add(tcpZValue);
		zPanel.add(createTCPAxisLabel());


		result.add(xPanel);
		result.add(yPanel);
		result.add(zPanel);
		result.add(Box.createVerticalGlue());

		return result;
	}

	private static JPanel createTCPAxisPanel(String axis) {
		JPanel panel = horizontalBoxPanel();
		setSize(panel, 200, 28);

		JLabel label = new JLabel(axis + ": ");
		label.setHorizontalAlignment(SwingConstants.LEFT);
		setSize(label, 30, 28);

		panel.add(label);
		return panel;
	}


	/**
	 * Right alignment makes the decimal places of the three axis values line up.
	 */
	private static JLabel createTCPAxisValue() {
		JLabel result = new JLabel();
		setSize(result, 85, 28);
		result.setHorizontalAlignment(SwingConstants.RIGHT);
		return result;
	}

	/**
	 * The unit label after each axis value, padded 5 pixels from the value.
	 */
	private static JLabel createTCPAxisLabel() {
		JLabel result = new JLabel();
		setSize(result, 75, 28);
		result.setText(Units.getText().unitMm());
		result.setHorizontalAlignment(SwingConstants.LEFT);
		result.setBorder(new EmptyBorder(0, 5, 0, 0));
		return result;
	}

	private static JPanel verticalBoxPanel() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		return p;
	}

	private static JPanel horizontalBoxPanel() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		return p;
	}
	/**
	 * Pins size, preferred, minimum and maximum to one dimension, so BoxLayout neither stretches
	 * nor shrinks the component.
	 */
	private static void setSize(Component component, int width, int height) {
		Dimension dimension = new Dimension(width, height);
		component.setSize(dimension);
		component.setPreferredSize(dimension);
		component.setMinimumSize(dimension);
		component.setMaximumSize(dimension);
	}

	/**
	 * Label above combo, in a 250-by-80 panel with 200-by-30 children. The combo list shows up to
	 * 10 rows before it scrolls.
	 */
	private static class SelectionPanel<T> extends JPanel {
		private JLabel panelLabel;
		JComboBox<T> comboBox;

		SelectionPanel(String labelText, String comboBoxName) {
			this.panelLabel = new JLabel(labelText);
			this.comboBox = new JComboBox<>();
			comboBox.setName(comboBoxName);
			setupComponent();
		}

		/**
		 * Unchecked cast of the combo's selection. It returns null when the leading empty entry is
		 * selected.
		 */
		T getSelectedItem() {
			return (T) comboBox.getSelectedItem();
		}

		private void setupComponent() {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setBorder(new EmptyBorder(5, 0, 5, 5));
			setAlignmentX(Component.LEFT_ALIGNMENT);

			setComponentSize();

			setSubComponentSize(panelLabel);

			panelLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			add(panelLabel);

			comboBox.setAlignmentX(Component.LEFT_ALIGNMENT);

			setSubComponentSize(comboBox);

			comboBox.setMaximumRowCount(10);
			add(comboBox);
		}

		private void setComponentSize() {
			Dimension dimension = new Dimension(250, 80);
			setPreferredSize(dimension);
			setMinimumSize(dimension);
			setMaximumSize(dimension);
		}

		void setSubComponentSize(JComponent subComponent) {
			Dimension dimension = new Dimension(200, 30);
			subComponent.setPreferredSize(dimension);
			subComponent.setMinimumSize(dimension);
			subComponent.setMaximumSize(dimension);
		}
	}

	/**
	 * Non-static so it can reach the outer textResource. Each panel binds its own rendering
	 * strategy once, in the constructor.
	 */
	private class IOSelectionPanel extends SelectionPanel<IO> {

		private IORenderingStrategy renderingStrategy;

		IOSelectionPanel(String labelText, String comboBoxName) {
			super(labelText, comboBoxName);
			this.renderingStrategy = new IORenderingStrategy(textResource);
			setup();
		}

		private void setup() {
			ComboBoxRenderer.bindRenderer(comboBox, renderingStrategy);
		}

		/**
		 * The rendering strategy gets the new list before the combo model is swapped in. The
		 * selection is matched by default name, but the passed selectedIO object itself is
		 * selected. If no element matches, the new model keeps no selection, because adding null
		 * first stops DefaultComboBoxModel from auto-selecting the next element.
		 */
		void updateComponent(Collection<IO> model, IO selectedIO) {
			renderingStrategy.updateModel(model);
			DefaultComboBoxModel<IO> comboBoxModel = createIOModel(model);

			if (selectedIO != null) {
				for (int i = 0; i < comboBoxModel.getSize(); i++) {
					IO element = comboBoxModel.getElementAt(i);
					if ((element != null) && (element.getDefaultName().equals(selectedIO.getDefaultName()))) {
						comboBoxModel.setSelectedItem(selectedIO);
						break;
					}
				}
			} else {
				comboBoxModel.setSelectedItem(null);
			}
			comboBox.setModel(comboBoxModel);
		}

		/**
		 * Listeners attach to the inner combo. They outlive model swaps, since setModel keeps the
		 * combo's registered listeners.
		 */
		void addActionListener(ActionListener actionListener) {
			comboBox.addActionListener(actionListener);
		}

		/**
		 * The leading null entry stands for "no signal" and lets the combo be cleared.
		 */
		private DefaultComboBoxModel<IO> createIOModel(Collection<IO> inputs) {
			DefaultComboBoxModel<IO> model = new DefaultComboBoxModel<>();
			model.addElement(null);
			inputs.forEach(model::addElement);
			return model;
		}
	}
}
