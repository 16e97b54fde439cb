/*
 * Backs a screwdriving installation node: it stores the user's choices in the DataModel, refreshes
 * the view after each change, and writes URScript for the installation. The stored choices are a
 * TCP, OK/NOK/ready inputs, up to four program-selection outputs, a start output and a delay.
 * Script generation adds the preamble of a selected contributed screwdriver and defines, for each
 * program node context, one function per available capability, suffixed with that node's index.
 * The capabilities come from the selected proxy or, when nothing is selected, are built from the
 * stored configuration and cached until a DataModel write or screwdriver change marks them stale.
 * While no screwdriver is selected, the stored start output is also switched to
 * LOW_WHEN_PROGRAM_STOPPED, and its earlier action is restored when that changes.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.internal.ProgramNodeContext;
import com.ur.polyscope.screwdriving.internal.ScrewdrivingProgramContext;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.model.IOFilter;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.simpsons.installation.ProxyScrewdriverInstallationNodeService;
import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;
import com.ur.polyscope.screwdriving.util.ImageUtilities;
import com.ur.polyscope.urcaps.exception.ProxiedException;
import com.ur.polyscope.urcaps.extensions.installationnodecontribution.menu.InstallationMenuCategory;
import com.ur.polyscope.urcaps.extensions.io.IOextension;
import com.ur.swing.units.Units;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverContribution;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.util.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ScrewdrivingInstallationNodeContribution implements InstallationNodeContribution, InstallationMenuCategory {

    /**
     * DataModel keys. IO keys hold the IO's default name rather than the IO itself, so every read
     * resolves the name again through findIO against the current IO model.
     */
    private static final String KEY_TCP = "tcp";
    private static final String KEY_OK_INPUT = "okInput";
    private static final String KEY_NOK_INPUT = "nokInput";
    private static final String KEY_READY_INPUT = "readyInput";
    private static final String KEY_PROGRAM_OUTPUT_1 = "programOutput1";
    private static final String KEY_PROGRAM_OUTPUT_2 = "programOutput2";
    private static final String KEY_PROGRAM_OUTPUT_3 = "programOutput3";
    private static final String KEY_PROGRAM_OUTPUT_4 = "programOutput4";
    private static final String KEY_START_OUTPUT = "startOutput";
    private static final String KEY_DELAY = "programSelectionDelay";
    /**
     * Base names of the generated script functions; getFunctionNameFromCapabilityType appends "_"
     * and a program node index so each node gets its own set.
     */
    private static final String CHECK_OK_FUNCTION = "screwdriver_is_ok_set";
    private static final String CHECK_NOK_FUNCTION = "screwdriver_is_nok_set";
    private static final String CHECK_READY_FUNCTION = "screwdriver_is_ready_set";
    private static final String PERFORM_PROGRAM_SELECTION_FUNCTION = "screwdriver_perform_program_selection";
    private static final String PERFORM_PREPARE_FUNCTION = "screwdriver_prepare_to_drive";
    private static final String PERFORM_FEED_SCREW_FUNCTION = "screwdriver_perform_feed_screw";

    private final DataModel dataModel;
    private final InstallationAPI installationAPI;
    private final ScrewdrivingInstallationNodeView view;
    private final KeyboardInputFactory keyboardFactory;
    /**
     * Copied in the constructor, so later changes to the caller's list do not reach the
     * screwdriver choices offered in the view.
     */
    private final List<? extends SelectableScrewdriver> screwdriverServices;
    private final ScrewdriverSelection screwdriverSelection;
    private final ScrewdrivingProgramContext screwdrivingProgramContext;

    /**
     * Null means no IO category has been chosen, in which case the input and output filters accept
     * IOs of a suitable type on any interface.
     */
    private IOFilter selectedIOType;
    private Locale locale;
    private TextResource textResource;

    /**
     * Output action the start IO had before setStartOutputIOAction forced
     * LOW_WHEN_PROGRAM_STOPPED; resetCurrentStartIOAction writes it back and clears it to NONE.
     */
    private IOextension.OutputAction previousOutputAction = IOextension.OutputAction.NONE;
    /**
     * Dirty flag for the cached native capabilities; starts true so the first
     * getCapabilitiesDefinition call builds them, and every DataModel writer plus setSD sets it
     * again.
     */
    private boolean datamodelUpdated = true;
    private CapabilitiesDefinition nativeCapabilitiesDefinition;

    /**
     * The locale is read once here and reused for titles and native capability generation, so a
     * later system language change is not picked up by this instance.
     */
    ScrewdrivingInstallationNodeContribution(DataModel dataModel, InstallationAPIProvider installationAPIProvider,
                                             ScrewdrivingInstallationNodeView view, TextResource textResource, List<ProxyScrewdriverInstallationNodeService> services,
                                             ScrewdriverSelection screwdriverSelection, ScrewdrivingProgramContext screwdrivingProgramContext) {
        this.dataModel = dataModel;
        this.installationAPI = installationAPIProvider.getInstallationAPI();
        this.view = view;
        this.keyboardFactory = installationAPIProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.locale = installationAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        this.textResource = textResource;
        this.screwdriverServices = new ArrayList<>(services);
        this.screwdriverSelection = screwdriverSelection;
        this.screwdrivingProgramContext = screwdrivingProgramContext;
    }

    @Override
    public void openView() {
        // Rebuilds all view data, so IOs or TCPs added elsewhere since the last opening show up.
        updateView();
    }

    @Override
    public void closeView() {
        // nothing to do
    }

    @Override
    public void generateScript(ScriptWriter scriptWriter) {

        // A missing screwdriver writes nothing at all, not even utility functions; a null
        // selection skips only the preamble block and still gets the utility functions below.
        final SelectableScrewdriver sd = screwdriverSelection.get();
        if (sd instanceof MissingScrewDriver) {
            return;
        }

        if (sd != null) {
            // Any selection that is neither missing nor null is cast to the proxy type, since the
            // preamble, title and symbolic name come from it.
            final ProxyScrewdriverInstallationNodeService proxy = (ProxyScrewdriverInstallationNodeService) sd;
            final ScrewdriverContribution contribution = proxy.getScrewdriverContribution();
            scriptWriter.appendLine("# begin: URCap Installation Node");
            scriptWriter.appendLine("#  Source: " + proxy.getSymbolicName());
            scriptWriter.appendLine("#  Type: " + getContributionTitle(contribution));
            addPreamble(scriptWriter, contribution);
            scriptWriter.appendLine("# end: URCap Installation Node");

        }
        // One full set of capability functions is written per program node context, each set
        // distinguished by that context's index.
        for (ProgramNodeContext programNodeParameter : screwdrivingProgramContext.getAllProgramNodeContexts()) {
            generateUtilityFunctions(scriptWriter, programNodeParameter);
        }
    }

    /**
     * Exceptions thrown by the contributed screwdriver's code are wrapped in ProxiedException
     * naming the contribution class and this method, so the failure is attributed to the
     * contribution.
     */
    private void addPreamble(ScriptWriter scriptWriter, ScrewdriverContribution contribution) {
        try {
            contribution.generatePreambleScript(scriptWriter);
        } catch (RuntimeException e) {
            throw new ProxiedException(e, contribution.getClass(), ScrewdrivingInstallationNodeContribution.class.getCanonicalName(), "addPreamble");
        }
    }

    private String getContributionTitle(ScrewdriverContribution contribution) {
        try {
            return contribution.getTitle(locale);
        } catch (RuntimeException e) {
            throw new ProxiedException(e, contribution.getClass(), ScrewdrivingInstallationNodeContribution.class.getCanonicalName(), "getContributionTitle");
        }
    }

    /**
     * Scales the selected screwdriver's logo to 100 by 100; returns null when nothing is selected
     * or the screwdriver has no logo.
     */
    public Icon getLogo() {

        final SelectableScrewdriver sd = screwdriverSelection.get();
        if (sd != null) {
            ImageIcon logo = sd.getLogo();
            return logo != null ? ImageUtilities.createScaledLogo(logo, 100, 100) : null;
        } else
            return null;
    }

    @Override
    public String getTitle() {

        // A null selection means the native configuration, which is titled with the user-defined
        // screwdriver text.
        final SelectableScrewdriver sd = screwdriverSelection.get();
        if (sd != null) {
            return sd.getTitle(locale);
        } else {
            return textResource.userDefinedScrewdriver();
        }
    }

    /**
     * Fetches the definition once per context; for the native case repeated calls reuse the cached
     * definition unless the DataModel changed in between. An absent definition yields no functions
     * for that context.
     */
    private void generateUtilityFunctions(ScriptWriter writer, ProgramNodeContext context) {
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        if (capabilitiesDefinition.isPresent()) {
            CapabilitiesDefinition definition = capabilitiesDefinition.get();
            createCapabilityFunction(writer, Capability.CapabilityType.OK, definition, context);
            createCapabilityFunction(writer, Capability.CapabilityType.NOTOK, definition, context);
            createCapabilityFunction(writer, Capability.CapabilityType.MACHINE_READY, definition, context);
            createCapabilityFunction(writer, Capability.CapabilityType.PROGRAM_SELECTION, definition, context);
            createCapabilityFunction(writer, Capability.CapabilityType.FEED_SCREW, definition, context);
            createCapabilityFunction(writer, Capability.CapabilityType.PREPARE, definition, context);
        }
    }

    /**
     * Capabilities missing from the definition are skipped, so a program node must not call a
     * function for a capability the driver does not offer. The function body is produced by the
     * capability using this context's operation parameters.
     */
    private void createCapabilityFunction(ScriptWriter scriptWriter, Capability.CapabilityType capabilityType, CapabilitiesDefinition capabilitiesDefinition, ProgramNodeContext context) {
        Optional<Capability> capability = capabilitiesDefinition.getCapability(capabilityType);
        capability.ifPresent(cap -> {
            final String functionName = getFunctionNameFromCapabilityType(capabilityType, context.getIndex());
            scriptWriter.defineFunction(functionName);
            cap.generateScript(scriptWriter, context.getOperationParameters());
            scriptWriter.end();
        });
    }

    /**
     * Example: PREPARE with index 2 gives "screwdriver_prepare_to_drive_2", OK with index 0 gives
     * "screwdriver_is_ok_set_0". The result stays null only for a type outside the six handled
     * cases.
     */
    private String getFunctionNameFromCapabilityType(Capability.CapabilityType capabilityType, int index) {
        String result = null;
        switch (capabilityType) {
            case MACHINE_READY:
                result = CHECK_READY_FUNCTION;
                break;
            case PROGRAM_SELECTION:
                result = PERFORM_PROGRAM_SELECTION_FUNCTION;
                break;
            case FEED_SCREW:
                result = PERFORM_FEED_SCREW_FUNCTION;
                break;
            case PREPARE:
                result = PERFORM_PREPARE_FUNCTION;
                break;
            case OK:
                result = CHECK_OK_FUNCTION;
                break;
            case NOTOK:
                result = CHECK_NOK_FUNCTION;
                break;
        }
        if (result != null) {
            result = result + "_" + index;
        }
        return result;
    }

    /**
     * Lets a program node find the name under which generateScript defined its function; an
     * unknown node ID yields index -1 and thus a name ending in "_-1".
     */
    public String getFunctionNameForCapability(String programNodeId, Capability.CapabilityType type) {
        final int index = getIndexForProgramNode(programNodeId);
        return getFunctionNameFromCapabilityType(type, index);
    }

    /**
     * Matches by program node ID and takes the first matching context.
     */
    private int getIndexForProgramNode(String programNodeId) {
        Optional<ProgramNodeContext> context = screwdrivingProgramContext.getAllProgramNodeContexts().stream()
                .filter(programNodeContext -> programNodeContext.getProgramNodeId().equals(programNodeId))
                .findFirst();
        return context.map(ProgramNodeContext::getIndex).orElse(-1);
    }

    /**
     * Snapshot of the stored native settings used both for the view and for native capability
     * generation. IOs or a TCP that no longer resolve come back as null, and the delay defaults to
     * 1.0 when never set.
     */
    private NativeScrewdrivingConfiguration getScrewdrivingConfiguration() {

        NativeScrewdrivingConfiguration result = new NativeScrewdrivingConfiguration();
        result.setTcp(getTCP());
        result.setOkInput(getIOFromDataModel(KEY_OK_INPUT));
        result.setNokInput(getIOFromDataModel(KEY_NOK_INPUT));
        result.setReadyInput(getIOFromDataModel(KEY_READY_INPUT));
        result.setProgramSelectionOutputs(getSelectedProgramIOs());
        result.setStartOutput(getIOFromDataModel(KEY_START_OUTPUT));
        result.setDelayTimeInSeconds(dataModel.get(KEY_DELAY, 1.0));
        result.setSD(screwdriverSelection.get());
        return result;
    }

    /**
     * Missing screwdriver counts as undefined; a null (native) selection counts as defined
     * whatever IOs are stored; otherwise the proxy decides.
     */
    public boolean isDefined() {

        SelectableScrewdriver currentSimpsonScrewdriver = screwdriverSelection.get();
        if (currentSimpsonScrewdriver instanceof MissingScrewDriver) {
            return false;
        } else {
            return currentSimpsonScrewdriver == null || ((ProxyScrewdriverInstallationNodeService) currentSimpsonScrewdriver).isDefined();
        }
    }

    /**
     * Three cases: a proxy supplies its own definition, a non-null selection of another type gives
     * empty, and no selection uses the native definition, rebuilt only when datamodelUpdated is
     * set.
     */
    public Optional<CapabilitiesDefinition> getCapabilitiesDefinition() {

        final SelectableScrewdriver currentSimpsonScrewdriver = screwdriverSelection.get();
        CapabilitiesDefinition result = null;
        if (currentSimpsonScrewdriver != null) {
            if (currentSimpsonScrewdriver instanceof ProxyScrewdriverInstallationNodeService) {
                result = ((ProxyScrewdriverInstallationNodeService) currentSimpsonScrewdriver).getScrewdriverContext().getCapabilitiesDefinition();
            }

        } else {
            // Regenerating on every call would repeat the IO and TCP lookups in
            // getScrewdrivingConfiguration for each program node context during script generation.
            if (datamodelUpdated) {
                result = CapabilityGenerator.generateNativeCapabilitiesDefinition(getScrewdrivingConfiguration(), textResource, locale);
                nativeCapabilitiesDefinition = result;
                datamodelUpdated = false;
            } else {
                result = nativeCapabilitiesDefinition;
            }
        }
        return Optional.ofNullable(result);
    }

    /**
     * Stores the TCP and marks the native capabilities stale before refreshing the view.
     */
    void setTCP(TCP selectedTCP) {

        setTCPInDataModel(selectedTCP);
        updateView();
    }

    /**
     * setNativeStartIOAction must run before the selection is replaced because it reads the
     * previous selection through isEmpty. The dirty flag is set because the native configuration
     * includes the selected screwdriver.
     */
    void setSD(SelectableScrewdriver selectedSD) {

        setNativeStartIOAction(selectedSD);
        screwdriverSelection.set(selectedSD);
        datamodelUpdated = true;
        updateView();
    }

    /**
     * Only a switch between native (null) and a contributed screwdriver changes the start IO.
     * Native to contributed restores its earlier action; contributed to native forces
     * LOW_WHEN_PROGRAM_STOPPED on the stored start output, if it still resolves. Other transitions
     * change nothing.
     */
    private void setNativeStartIOAction(SelectableScrewdriver selectedSD) {

        boolean previousDriverNative = screwdriverSelection.isEmpty();
        boolean selectedDriverNative = selectedSD == null;
        if (previousDriverNative && !selectedDriverNative) {
            resetCurrentStartIOAction();
        } else if (!previousDriverNative && selectedDriverNative) {
            IO startIO = getIOFromDataModel(KEY_START_OUTPUT);
            if (startIO != null) {
                setStartOutputIOAction(startIO);
            }
        }
    }

    /**
     * Changes only which IOs the view offers; IOs already stored are kept even if the new filter
     * would exclude them.
     */
    void setSelectedIOType(IOFilter ioType) {

        this.selectedIOType = ioType;
        updateView();
    }

    /**
     * A null input removes the key, so the configuration then resolves this input to null.
     */
    void setOKInput(IO input) {

        if (input != null) {
            setStringInDataModel(KEY_OK_INPUT, input.getDefaultName());
        } else {
            removeValueFromDataModel(KEY_OK_INPUT);
        }
        updateView();
    }

    void setNOKInput(IO input) {

        if (input != null) {
            setStringInDataModel(KEY_NOK_INPUT, input.getDefaultName());
        } else {
            removeValueFromDataModel(KEY_NOK_INPUT);
        }
        updateView();
    }

    void setReadyInput(IO input) {

        if (input != null) {
            setStringInDataModel(KEY_READY_INPUT, input.getDefaultName());
        } else {
            removeValueFromDataModel(KEY_READY_INPUT);
        }
        updateView();
    }

    /**
     * Only indexes 1 to 4 have keys; any other index is ignored entirely, including the view
     * refresh.
     */
    void setProgramOutput(IO output, int index) {

        String key = getProgramOutputKey(index);
        if (key != null) {
            if (output != null) {
                setStringInDataModel(key, output.getDefaultName());
                handleIntegerRegister(output, index);
            } else {
                removeValueFromDataModel(key);
            }
            updateView();
        }
    }

    /**
     * An integer-register output is kept as the sole program-selection output. Example: choosing
     * an integer register for slot 2 removes the entries for slots 1, 3 and 4. Non-integer outputs
     * leave the other slots alone.
     */
    private void handleIntegerRegister(IO output, int index) {

        if (output.getType() == IO.IOType.INTEGER) {
            switch (index) {
                case 1:
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_2);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_3);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_4);
                    break;
                case 2:
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_1);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_3);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_4);
                    break;
                case 3:
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_1);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_2);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_4);
                    break;
                case 4:
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_1);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_2);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_3);
                    break;
            }
        }
    }

    /**
     * Maps slot numbers 1 to 4 to their DataModel keys and anything else to null, which
     * setProgramOutput uses to reject the index.
     */
    private static String getProgramOutputKey(int index) {

        String key;
        switch (index) {
            case 1:
                key = KEY_PROGRAM_OUTPUT_1;
                break;
            case 2:
                key = KEY_PROGRAM_OUTPUT_2;
                break;
            case 3:
                key = KEY_PROGRAM_OUTPUT_3;
                break;
            case 4:
                key = KEY_PROGRAM_OUTPUT_4;
                break;
            default:
                key = null;
        }
        return key;
    }

    /**
     * The reset has to come first because it reads the old start output from the DataModel before
     * the new name overwrites it; otherwise the old IO would keep the forced action.
     */
    void setStartOutput(IO output) {

        resetCurrentStartIOAction();
        if (output != null) {
            setStringInDataModel(KEY_START_OUTPUT, output.getDefaultName());
            setStartOutputIOAction(output);
        } else {
            removeValueFromDataModel(KEY_START_OUTPUT);
        }
        updateView();
    }

    /**
     * Only IOextension instances carry an output action; after writing the remembered action back,
     * it is cleared to NONE so it is not applied to another IO later.
     */
    private void resetCurrentStartIOAction() {

        IO previousIO = getIOFromDataModel(KEY_START_OUTPUT);
        if (previousIO instanceof IOextension) {
            ((IOextension) previousIO).setOutputIOAction(previousOutputAction);
        }
        previousOutputAction = IOextension.OutputAction.NONE;
    }

    /**
     * Remembers the IO's current action before overriding it, so resetCurrentStartIOAction can
     * restore it.
     */
    private void setStartOutputIOAction(IO startIO) {

        if (startIO instanceof IOextension) {
            IOextension iOextension = (IOextension) startIO;
            previousOutputAction = iOextension.getOutputIOAction();
            iOextension.setOutputIOAction(IOextension.OutputAction.LOW_WHEN_PROGRAM_STOPPED);
        }
    }

    /**
     * Pre-fills the keypad only when the stored delay is positive. The validator accepts values
     * above 0 and up to 300: 0 gets the larger-than-zero message, 450 gets the
     * less-than-300-seconds message.
     */
    KeyboardNumberInput<Double> getDelayKeyboard() {

        KeyboardNumberInput<Double> keyboard = keyboardFactory.createPositiveDoubleKeypadInput();
        double delay = getProgramSelectionDelay();
        if (delay > 0) {
            keyboard.setInitialValue(delay);
        }
        keyboard.setErrorValidator(new InputValidator<Double>() {
            @Override
            public boolean isValid(Double aDouble) {
                return aDouble != null && aDouble > 0.0 && aDouble <= 300.0;
            }

            @Override
            public String getMessage(Double aDouble) {
                return aDouble.doubleValue() > 0 ? textResource.valueMustBeLessThan("300", Units.getText().unitSeconds())
                        : textResource.valueMustBeLargerThanZero();
            }
        });
        return keyboard;
    }

    /**
     * The delay is stored only when the user confirms with OK; cancelling leaves it unchanged.
     */
    KeyboardInputCallback<Double> getDelayCallback() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double aDouble) {
                setProgramSelectionDelay(aDouble);
            }
        };
    }

    private double getProgramSelectionDelay() {
        return dataModel.get(KEY_DELAY, 1.0);
    }

    private void setProgramSelectionDelay(double delay) {
        setDoubleInDataModel(delay);
        updateView();
    }

    /**
     * Program-selection outputs may include integer registers, while start outputs are limited to
     * digital or boolean ones. The selected screwdriver refreshes its wrapped view before this
     * view is given the new data.
     */
    private void updateView() {

        final ScrewdrivingInstallationNodeView.ViewData viewData = new ScrewdrivingInstallationNodeView.ViewData();
        viewData.allInputs = installationAPI.getIOModel().getIOs(getInputFilter());
        viewData.programSelectionOutputs = installationAPI.getIOModel().getIOs(getOutputFilter(true));
        viewData.startOutputs = installationAPI.getIOModel().getIOs(getOutputFilter(false));
        viewData.selectableScrewdrivers = new ArrayList(screwdriverServices);
        final SelectableScrewdriver selectedScrewdriver = screwdriverSelection.get();
        viewData.selectedScrewdriver = selectedScrewdriver;
        viewData.tcps = installationAPI.getTCPModel().getTCPs();
        if (selectedScrewdriver != null) {
            selectedScrewdriver.updateWrappedView();
        }
        view.updateView(getScrewdrivingConfiguration(), viewData);
    }

    /**
     * With no category chosen, any digital or boolean input on any interface is offered.
     */
    private Filter<IO> getInputFilter() {

        Filter<IO> result;
        if (selectedIOType == null) {
            result = io -> io.isInput() &&
                    (io.getType() == IO.IOType.DIGITAL ||
                            io.getType() == IO.IOType.BOOLEAN);
        } else {
            result = createInputFilter();
        }
        return result;
    }

    /**
     * DIGITAL covers the standard, configurable and tool digital inputs; REGISTERS the
     * general-purpose boolean registers; MODBUS the Modbus digital inputs. Any other category
     * throws.
     */
    private Filter<IO> createInputFilter() {

        Filter<IO> result;
        switch (selectedIOType) {
            case DIGITAL:
                result = io -> io.isInput() &&
                        io.getType() == IO.IOType.DIGITAL &&
                        assertIOInterfaceTypes(io, IO.InterfaceType.UR_STANDARD, IO.InterfaceType.UR_CONFIGURABLE, IO.InterfaceType.UR_TOOL);
                break;
            case REGISTERS:
                result = io -> io.isInput() &&
                        io.getInterfaceType() == IO.InterfaceType.UR_GENERAL_PURPOSE &&
                        io.getType() == IO.IOType.BOOLEAN;
                break;
            case MODBUS:
                result = io -> io.isInput() &&
                        io.getInterfaceType() == IO.InterfaceType.UR_MODBUS &&
                        io.getType() == IO.IOType.DIGITAL;
                break;
            default:
                throw new IllegalArgumentException(selectedIOType + " is not applicable");
        }
        return result;
    }

    /**
     * allowIntegerRegister adds integer outputs to the accepted types; it is true only for the
     * program-selection list.
     */
    private Filter<IO> getOutputFilter(boolean allowIntegerRegister) {

        Filter<IO> result;
        if (selectedIOType == null) {
            result = io -> {
                boolean isOutput = !io.isInput();
                boolean correctType = io.getType() == IO.IOType.DIGITAL ||
                        io.getType() == IO.IOType.BOOLEAN ||
                        allowIntegerRegister && io.getType() == IO.IOType.INTEGER;
                return isOutput && correctType;
            };
        } else {
            result = createOutputFilter(allowIntegerRegister);
        }
        return result;
    }

    private Filter<IO> createOutputFilter(boolean allowIntegerRegister) {

        Filter<IO> result;
        switch (selectedIOType) {
            case DIGITAL:
                result = digitalOutputFilter();
                break;
            case REGISTERS:
                result = registersOutputFilter(allowIntegerRegister);
                break;
            case MODBUS:
                result = modbusOutputFilter(allowIntegerRegister);
                break;
            default:
                throw new IllegalArgumentException(selectedIOType + " is not applicable");
        }
        return result;
    }

    private Filter<IO> digitalOutputFilter() {

        return io -> {
            boolean correctType = io.getType() == IO.IOType.DIGITAL &&
                    assertIOInterfaceTypes(io, IO.InterfaceType.UR_STANDARD, IO.InterfaceType.UR_TOOL, IO.InterfaceType.UR_CONFIGURABLE);
            return !io.isInput() && correctType;
        };
    }

    /**
     * Example: with allowIntegerRegister true, both general-purpose boolean and integer output
     * registers pass; with false, only the boolean ones do.
     */
    private Filter<IO> registersOutputFilter(boolean allowIntegerRegister) {

        return io -> {
            boolean correctType = assertIOInterfaceTypes(io, IO.InterfaceType.UR_GENERAL_PURPOSE) &&
                    (allowIntegerRegister && io.getType() == IO.IOType.INTEGER || io.getType() == IO.IOType.BOOLEAN);
            return !io.isInput() && correctType;
        };
    }

    /**
     * Same rule as the register filter, but for Modbus outputs, where the non-integer type is
     * DIGITAL.
     */
    private Filter<IO> modbusOutputFilter(boolean allowIntegerRegister) {

        return io -> {
            boolean correctType = assertIOInterfaceTypes(io, IO.InterfaceType.UR_MODBUS) &&
                    (allowIntegerRegister && io.getType() == IO.IOType.INTEGER || io.getType() == IO.IOType.DIGITAL);
            return !io.isInput() && correctType;
        };
    }

    /**
     * Always four slots in slot order; a slot whose name is unset or no longer found stays null.
     */
    private IO[] getSelectedProgramIOs() {

        IO[] result = new IO[4];
        String[] bits = getProgramSelectionFromDataModel();
        for (int i = 0; i < bits.length; i++) {
            String bit = bits[i];
            IO io = findIO(bit);
            if (io != null) {
                result[i] = io;
            }
        }
        return result;
    }

    /**
     * True if the IO's interface type equals any of the given ones; with no types given it is
     * false.
     */
    private boolean assertIOInterfaceTypes(IO io, IO.InterfaceType... types) {

        for (IO.InterfaceType type : types) {
            if (io.getInterfaceType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stored TCP is matched by display name against the current TCP model, so the live
     * instance is returned, and a TCP no longer present gives null.
     */
    private TCP getTCP() {

        TCP datamodelTCP = dataModel.get(KEY_TCP, (TCP) null);

        if (datamodelTCP != null) {
            Collection<TCP> tcps = installationAPI.getTCPModel().getTCPs();
            for (TCP tcp : tcps) {
                if (tcp.getDisplayName().equals(datamodelTCP.getDisplayName())) {
                    return tcp;
                }
            }
        }
        return null;
    }

    private IO getIOFromDataModel(String key) {

        String ioName = dataModel.get(key, (String) null);
        return findIO(ioName);
    }

    /**
     * Returns the first IO whose default name equals the given one; a null name matches nothing
     * and yields null.
     */
    private IO findIO(String ioName) {

        Collection<IO> foundIOs = installationAPI.getIOModel().getIOs(io -> io.getDefaultName().equals(ioName));
        return foundIOs.isEmpty() ? null : foundIOs.iterator().next();
    }

    private String[] getProgramSelectionFromDataModel() {

        String io1 = dataModel.get(KEY_PROGRAM_OUTPUT_1, (String) null);
        String io2 = dataModel.get(KEY_PROGRAM_OUTPUT_2, (String) null);
        String io3 = dataModel.get(KEY_PROGRAM_OUTPUT_3, (String) null);
        String io4 = dataModel.get(KEY_PROGRAM_OUTPUT_4, (String) null);

        return new String[]{io1, io2, io3, io4};
    }

    /**
     * Every DataModel writer sets the dirty flag so the next native capabilities request rebuilds
     * the definition.
     */
    private void setStringInDataModel(String key, String value) {

        dataModel.set(key, value);
        datamodelUpdated = true;
    }

    private void removeValueFromDataModel(String key) {

        dataModel.remove(key);
        datamodelUpdated = true;
    }

    /**
     * A null TCP removes the key instead of storing null.
     */
    private void setTCPInDataModel(TCP tcp) {

        if (tcp != null) {
            dataModel.set(KEY_TCP, tcp);
        } else {
            removeValueFromDataModel(KEY_TCP);
        }
        datamodelUpdated = true;
    }

    private void setDoubleInDataModel(double delay) {

        dataModel.set(KEY_DELAY, delay);
        datamodelUpdated = true;
    }

    /**
     * Places this node in the GENERAL installation menu category.
     */
    @Override
    public InstallationMenu getInstallationMenu() {
        return InstallationMenu.GENERAL;
    }
}
