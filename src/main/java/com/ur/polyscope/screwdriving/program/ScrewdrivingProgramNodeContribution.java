/*
 * Backs a screwdriving program node by keeping its settings in the DataModel and managing the
 * child nodes under its root tree node. The settings are program selection, follow-screw force,
 * speed, acceleration and expression, the tightening flag and the move-node flag. Setters wrap
 * each write in an undo/redo record and then refresh the view through ProgramViewService or
 * updateFollowScrewView. Insertion creates the node's global variables and, on a fresh insert, a
 * success handler. Insertion and load register DynamicOperationParameters in the shared
 * ScrewdrivingProgramContext under the node name, and onRemoved drops that entry. Keyboard
 * factories and their callbacks route user input to the private setters. generateScript hands a
 * short-lived ScriptGenerationContext to ScriptGenerationService.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.polyscope.program.nodes.move.Positional;
import com.ur.polyscope.screwdriving.handlers.HandlerNodeType;
import com.ur.polyscope.screwdriving.handlers.HandlerType;
import com.ur.polyscope.screwdriving.handlers.MachineErrorHandlerType;
import com.ur.polyscope.screwdriving.handlers.ScrewdrivingHandlersNodeService;
import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeContribution;
import com.ur.polyscope.screwdriving.internal.ProgramNodeContext;
import com.ur.polyscope.screwdriving.internal.ScrewdrivingProgramContext;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.util.AbstractCustomProgramNodeContribution;
import com.ur.polyscope.screwdriving.util.ExpressionKeyboard;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionRemovedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionRemovedListener;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.menu.ProgramMenuCategory;
import com.ur.polyscope.urcaps.userinteraction.keyboard.KeyboardExpressionInput;
import com.ur.swing.units.Units;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.system.localization.Localization;
import com.ur.urcap.api.domain.system.localization.UnitType;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.value.expression.InvalidExpressionException;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.variable.GlobalVariable;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.api.domain.variable.VariableException;
import com.ur.urcap.api.domain.variable.VariableFactory;
import com.ur.util.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

public class ScrewdrivingProgramNodeContribution extends AbstractCustomProgramNodeContribution implements
                                                                                                Screwdriving,
                                                                                                ProgramMenuCategory,
                                                                                                Positional,
                                                                                                ContributionRemovedListener {

    /**
     * DataModel keys under which this node's settings are stored; values saved under a key are
     * only found again under the same string, so renaming one detaches existing stored data.
     */
    private static final String KEY_BITWISE_PROGRAM_SELECTION = "bitwiseProgram";
    private static final String KEY_PROGRAM_SELECTION_NAME = "programName";
    private static final String KEY_TEXT_PROGRAM_SELECTION = "textProgram";

    /**
     * Flag read by isUndefined and getPositional; removeMoveNode deletes the key instead of
     * storing false, so an absent key reads as false through the default.
     */
    private static final String KEY_MOVE_NODE_SELECTED = "selectedMoveNode";
    private static final String KEY_MACHINE_ERROR_NODE_SELECTED = "selectedMachineErrorNode";

    private static final String KEY_FORCE_VALUE = "forceValue";
    private static final String KEY_SPEED_VALUE_FORCE = "speedValueForce";
    private static final String KEY_SPEED_VALUE_SPEED = "speedValueSpeed";
    private static final String KEY_SPEED_VALUE_EXPRESSION = "speedValueExpression";
    private static final String KEY_ACCELERATION_VALUE = "accelerationValue";
    /**
     * Holds a FollowScrewMode constant name; getFollowScrewMode parses it with valueOf, so the
     * stored text must match an enum constant exactly.
     */
    private static final String KEY_FOLLOW_SCREW_MODE = "followScrewmode";
    private static final String KEY_FOLLOW_SCREW_ENABLED = "followScrewEnabled";
    private static final String KEY_FORCE_EXPRESSION = "forceExpression";
    private static final String KEY_FORCE_EXPRESSION_STRING_VALUE = "forceExpressionStringValue";
    private static final String KEY_NAME = "name";

    /**
     * Prefix of the name variable: initializeGlobalVariables asks for "SD_1", and every other
     * global variable name is built from the display name the factory returns for it.
     */
    private static final String SCREWDRIVING_NAME = "SD";
    private static final String KEY_CONTINUE_SCREWDRIVING_VARIABLE = "continueScrewDrivingVariable";
    private static final String KEY_MOVE_THREAD_VARIABLE = "moveThreadVariable";
    private static final String KEY_MOVE_THREAD_ID_VARIABLE = "moveThreadIDVariable";
    private static final String KEY_TIME_VARIABLE = "timeVariable";
    private static final String KEY_SCREW_POSITION_VARIABLE = "screwPositionVariable";
    private static final String KEY_SCREW_DISTANCE_VARIABLE = "screwDistanceVariable";
    /**
     * Protected so related classes can use it; onInserted treats its absence as a first insertion
     * and only then adds the success handler.
     */
    protected static final String KEY_IS_TIGHTENING = "isTightening";

    /**
     * Upper bound compared by allowMoreHandlers against the count of HandlerNodeType children.
     */
    private static final int MAXIMUM_NUMBER_OF_HANDLERS = 4;

    /**
     * Metric and imperial limits are kept as separate constants and passed together to
     * DoubleValidator by the force, speed and acceleration keyboards; MAX_FORCE and
     * MAX_FORCE_IMPERIAL are public so other classes can use them.
     */
    public final static Double MAX_FORCE = 125.0;
    public final static Double MAX_FORCE_IMPERIAL = 28.1;
    private final static Double MAX_ACCELERATION = 1200.0;
    private final static Double MAX_ACCELERATION_IMPERIAL = 47.24;
    private final static Double MAX_SPEED = 1500.0;
    private final static Double MAX_SPEED_IMPERIAL = 59.06;


    private static final Logger LOG =
            LogFactory.createLogger(ScrewdrivingProgramNodeContribution.class);
    /**
     * Static and set by injection through setExpressionKeyboard, so it is shared by every
     * instance; getUntilExpressionKeyboard and getExpressionCallback need it to be set before they
     * run.
     */
    private static ExpressionKeyboard expressionKeyboard;


    private final ProgramAPI programAPI;
    private final ScrewdrivingProgramNodeView view;
    private final DataModel dataModel;

    private final UndoRedoManager undoRedoManager;
    private final TextResource textResource;
    private final KeyboardInputFactory keyboardFactory;
    /**
     * Non-null only while generateScript is running; getScriptGenerationContext returns null at
     * any other time.
     */
    private ScriptGenerationContext scriptGenerationContext;
    private final Localization localization;
    private final ScrewdrivingProgramContext screwdrivingProgramContext;
    /**
     * Set to true at the end of onInserted and loadComplete, and set to false in onRemoved.
     */
    private boolean isActive;

    private final MachineErrorHandlerService machineErrorHandlerService;
    private final ProgramViewService programViewService;

    /**
     * Caches the API handles first, because the services built at the end receive this
     * contribution and may reach them through its getters.
     */
    ScrewdrivingProgramNodeContribution(ProgramAPIProvider programAPIProvider,
                                        ScrewdrivingProgramNodeView screwdrivingProgramNodeView,
                                        DataModel dataModel,
                                        TextResource textResource,
                                        ScrewdrivingProgramContext screwdrivingProgramContext) {

        this.programAPI = programAPIProvider.getProgramAPI();
        this.view = screwdrivingProgramNodeView;
        this.dataModel = dataModel;
        this.undoRedoManager = programAPI.getUndoRedoManager();
        this.textResource = textResource;
        this.keyboardFactory = programAPIProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.localization = programAPIProvider.getSystemAPI().getSystemSettings().getLocalization();
        this.screwdrivingProgramContext = screwdrivingProgramContext;

        // The child sequence is locked here and locked again in onInserted and loadComplete, so
        // the root stays locked whichever lifecycle path the node takes.
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        root.setChildSequenceLocked(true);

        programViewService = new ProgramViewService(this);
        machineErrorHandlerService = new MachineErrorHandlerService(this, programViewService);
    }

    /**
     * Static injection point; the keyboard it stores serves all instances of this class.
     */
    @Inject
    public static void setExpressionKeyboard(ExpressionKeyboard expressionKeyboard) {
        ScrewdrivingProgramNodeContribution.expressionKeyboard = expressionKeyboard;
    }

    /**
     * A node counts as undefined until the move-node flag has been stored as true; the default
     * false covers nodes that never had a move node.
     */
    @Override
    public boolean isUndefined() {
        return !dataModel.get(KEY_MOVE_NODE_SELECTED, false);
    }

    /**
     * Both Positional methods delegate to the first positional found under the move node and
     * return null when getPositional finds nothing.
     */
    @Override
    public JointPositionVector getActualJointPositionVector() {
        Positional positional = getPositional();
        return positional == null ? null : positional.getActualJointPositionVector();
    }

    @Override
    public PositionNodeType getPositionNodeType() {
        Positional positional = getPositional();
        return positional == null ? null : positional.getPositionNodeType();
    }

    /**
     * Searches only when the move-node flag is set and a MoveNode child exists. The TCP comes from
     * the capabilities definition, or is null when there is none. PositionalFinder traverses the
     * move node's subtree and reports the first positional it meets. The cast to MoveNode holds
     * because getMoveNodeTreeNode filters on instanceof MoveNode.
     */
    private Positional getPositional() {
        if (dataModel.get(KEY_MOVE_NODE_SELECTED, false)) {
            Optional<TreeNode> moveNodeTreeNode = getMoveNodeTreeNode();
            if (moveNodeTreeNode.isPresent()) {
                TreeNode treeNode = moveNodeTreeNode.get();
                TCP tcp = null;
                Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
                if (capabilitiesDefinition.isPresent()) {
                    tcp = capabilitiesDefinition.get().getTcp();
                }
                PositionalFinder positionalFinder = new PositionalFinder((MoveNode) treeNode.getProgramNode(), tcp);
                treeNode.traverse(positionalFinder);
                return positionalFinder.getFirstPositional();
            }
        }
        return null;
    }

    /**
     * Selects the follow-screw strategy. SpeedMode.fromFollowTheScrewMode maps each mode to its
     * own speed key, so every mode keeps a separate stored speed.
     */
    public enum FollowScrewMode {
        FORCE,
        SPEED,
        EXPRESSION
    }

    /**
     * Appends a handler node built by ScrewdrivingHandlersNodeService as the last root child,
     * marks it success-only and links it back to this contribution. All of this is one undo
     * record. A TreeStructureException is only logged, so the node may be left without a success
     * handler.
     */
    private void addSuccessHandler() {
        undoRedoManager.recordChanges(() -> {
            try {
                TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
                URCapProgramNode successHandler = programAPI.getProgramModel()
                        .getProgramNodeFactory()
                        .createURCapProgramNode(ScrewdrivingHandlersNodeService.class);
                root.addChild(successHandler);
                HandlerNodeType asHandler = successHandler.getAs(HandlerNodeType.class);
                asHandler.setSuccessHandlerOnly();
                ((AbstractCustomProgramNodeContribution) asHandler).setParentContribution(this);
            } catch (TreeStructureException e) {
                LOG.error("Unable to insert Success Handler", e);
            }
        });
    }

    /**
     * Creates the name variable "SD_1", then derived variables named from its display name. For a
     * display name of SD_1 these are SD_1_td, SD_1_tID starting at -1, SD_1_time, SD_1_pos,
     * SD_1_dist and SD_1_run starting at 1. A VariableException stops the remaining assignments,
     * and keys already set stay set.
     */
    private void initializeGlobalVariables() {
        undoRedoManager.recordChanges(() -> {
            try {
                VariableFactory variableFactory = programAPI.getVariableModel().getVariableFactory();

                GlobalVariable screwdriverNameVariable = variableFactory.createGlobalVariable(SCREWDRIVING_NAME + "_1");
                dataModel.set(KEY_NAME, screwdriverNameVariable);

                dataModel.set(KEY_MOVE_THREAD_VARIABLE,
                        variableFactory.createGlobalVariable(screwdriverNameVariable.getDisplayName() + "_td"));
                dataModel.set(KEY_MOVE_THREAD_ID_VARIABLE,
                        createNonInstallationVariable(screwdriverNameVariable.getDisplayName() + "_tID", "-1"));
                dataModel
                        .set(KEY_TIME_VARIABLE, variableFactory.createGlobalVariable(screwdriverNameVariable.getDisplayName() + "_time"));
                dataModel
                        .set(KEY_SCREW_POSITION_VARIABLE, variableFactory
                                .createGlobalVariable(screwdriverNameVariable.getDisplayName() + "_pos"));
                dataModel.set(KEY_SCREW_DISTANCE_VARIABLE, variableFactory
                        .createGlobalVariable(screwdriverNameVariable.getDisplayName() + "_dist"));

                dataModel.set(KEY_CONTINUE_SCREWDRIVING_VARIABLE,
                        createNonInstallationVariable(screwdriverNameVariable.getDisplayName() + "_run", "1"));
            } catch (VariableException e) {
                Log.error("Unable to create variables", e);
            }
        });
    }

    /**
     * Builds an expression from the given text and creates a global variable with it as the
     * initial value. Returns null when the expression or the variable cannot be made, after
     * logging, and the caller stores that null.
     */
    private Variable createNonInstallationVariable(String name, String value) {
        Variable result = null;
        try {
            Expression expr =
                    programAPI.getValueFactoryProvider()
                            .createExpressionBuilder()
                            .append(value)
                            .build();
            VariableFactory variableFactory = programAPI.getVariableModel().getVariableFactory();

            result = variableFactory.createGlobalVariable(name, expr);
        } catch (VariableException e) {
            Log.error("Unable to create non installation variable", e);
        } catch (InvalidExpressionException e) {
            Log.error("Unable to create initial variable expression", e);
        }
        return result;
    }

    /**
     * Returns the direct root children that are handler or machine-error-handler contributions, in
     * tree order. The move node and other built-in nodes are skipped. The casts rely on those
     * contributions extending AbstractCustomProgramNodeContribution.
     */
    @Override
    protected List<AbstractCustomProgramNodeContribution> getProgramNodeContributionChildren() {
        List<AbstractCustomProgramNodeContribution> result = new ArrayList<>();
        TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        for (TreeNode treeNode : rootTreeNode.getChildren()) {
            ProgramNode programNode = treeNode.getProgramNode();
            if (programNode instanceof URCapProgramNode) {
                if (((URCapProgramNode) programNode).canGetAs(HandlerNodeType.class)) {
                    HandlerNodeType handlerNode = ((URCapProgramNode) programNode).getAs(HandlerNodeType.class);
                    result.add((AbstractCustomProgramNodeContribution) handlerNode);
                } else if (((URCapProgramNode) programNode).canGetAs(MachineErrorHandlerType.class)) {
                    MachineErrorHandlerType machineErrorHandlerNode = ((URCapProgramNode) programNode).getAs(MachineErrorHandlerType.class);
                    result.add((AbstractCustomProgramNodeContribution) machineErrorHandlerNode);
                }
            }
        }
        return result;
    }

    /**
     * Variables are created on every insertion, including clones. The success handler and
     * tightening flag are added only when not cloning and the flag key is still absent, so a clone
     * or a node with stored data keeps its own children. Registration follows variable creation so
     * getNodeName returns the new name.
     */
    @Override
    public void onInserted(ContributionInsertedContext contributionInsertedContext) {
        super.onInserted(contributionInsertedContext);
        initializeGlobalVariables();
        if (!contributionInsertedContext.isCloning() && !dataModel.isSet(KEY_IS_TIGHTENING)) {
            addSuccessHandler();
            dataModel.set(KEY_IS_TIGHTENING, true);
        }
        registerDynamicOperationParameters();
        this.isActive = true;

        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        root.setChildSequenceLocked(true);
    }


    /**
     * Returns the name variable's display name, or an empty string when no name variable is
     * stored; this value keys the node's entry in ScrewdrivingProgramContext and the
     * installation's function-name lookup.
     */
    public String getNodeName() {
        Variable nameVariable = dataModel.get(KEY_NAME, (Variable) null);
        if (nameVariable != null) {
            return nameVariable.getDisplayName();
        }
        return "";
    }

    /**
     * Unlike onInserted, creates no variables and no success handler; it only relocks the children
     * and re-registers the operation parameters under the loaded name.
     */
    @Override
    public void loadComplete(ContributionLoadCompleteContext contributionLoadCompleteContext) {
        super.loadComplete(contributionLoadCompleteContext);

        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        root.setChildSequenceLocked(true);

        registerDynamicOperationParameters();
        this.isActive = true;
    }

    /**
     * Refreshes the general view first and then the follow-screw fields.
     */
    public void openView() {
        programViewService.updateView();
        updateFollowScrewView();
    }

    /**
     * True only when the capabilities require a TCP and none is set.
     */
    public boolean tcpMissingAndRequired(CapabilitiesDefinition definition) {
        return definition.requireTCP() && definition.getTcp() == null;
    }

    /**
     * Defaults to bitwise selection when the installation supplies no capabilities definition.
     */
    public boolean isBitwiseSelection() {
        Optional<CapabilitiesDefinition> capabilitiesDefinition =
                getCapabilitiesDefinition();
        return capabilitiesDefinition.map(CapabilitiesDefinition::isBitwiseProgramSelection).orElse(true);
    }

    /**
     * Pushes the stored values with the units of the current localization. The speed shown is the
     * one stored for the current follow-screw mode, and the enabled flag is passed to each field
     * update.
     */
    private void updateFollowScrewView() {
        boolean followScrewEnabled = isFollowScrewEnabledValue();
        view.updateForce(getForceValue(), getForceUnit(), followScrewEnabled);
        SpeedMode speedMode = SpeedMode.fromFollowTheScrewMode(getFollowScrewMode());
        view.updateSpeed(getSpeedValue(speedMode), getSpeedUnit(), followScrewEnabled);
        view.updateAccelerationValue(getAccelerationValue(), getAccelerationUnit(), followScrewEnabled);
        view.updateFollowScrewMode(getFollowScrewMode());
        view.updateExpressionValue(getUntilExpression(), followScrewEnabled);
        view.updateFollowScrewEnabled(followScrewEnabled);
    }

    @Override
    public ScriptGenerationContext getScriptGenerationContext() {
        return scriptGenerationContext;
    }

    /**
     * Stores the program id and display name in one undo step, so one undo restores both; the view
     * refresh runs after the change is recorded.
     */
    void setBitWiseProgramSelection(ScrewdriverProgram screwdriverProgram) {
        undoRedoManager.recordChanges(() -> {
            dataModel.set(KEY_BITWISE_PROGRAM_SELECTION, screwdriverProgram.getId());
            dataModel.set(KEY_PROGRAM_SELECTION_NAME, screwdriverProgram.getDisplayName());
        });
        programViewService.updateView();
    }

    /**
     * Stored as text and parsed back with Integer.parseInt by getProgramSelectionKeyboard.
     */
    private void setTextProgramSelection(int program) {
        undoRedoManager.recordChanges(() -> dataModel.set(KEY_TEXT_PROGRAM_SELECTION, String.valueOf(program)));
        programViewService.updateView();
    }

    @Override
    public ScrewdriverParameters getScrewdriverOperationParameters() {
        ProgramNodeContext context = screwdrivingProgramContext.getContextForProgramNode(getNodeName());
        return context.getOperationParameters();
    }

    /**
     * Chooses between adding and removing the move node inside one undo record.
     */
    void toggleMoveNode(boolean selected) {
        undoRedoManager.recordChanges(() -> {
            if (selected) {
                addMoveNode();
            } else {
                removeMoveNode();

            }
        });
    }

    /**
     * Sets the flag and creates a MoveL move node, then inserts it as the first child unless a
     * machine error handler is first, in which case it goes directly after that node. Examples: []
     * becomes [Move]; [Handler] becomes [Move, Handler]; [MachineError, Handler] becomes
     * [MachineError, Move, Handler].
     */
    private void addMoveNode() {
        undoRedoManager.recordChanges(() -> {
            dataModel.set(KEY_MOVE_NODE_SELECTED, true);
            ProgramModel programModel = programAPI.getProgramModel();

            TreeNode rootNode = programModel.getRootTreeNode(this);
            MoveNode moveNode = programModel.getProgramNodeFactory().createMoveNode();
            moveNode.setConfig(moveNode.getConfigBuilders().createMoveLConfigBuilder().build());

            List<TreeNode> children = rootNode.getChildren();
            TreeNode firstChild = null;
            if (!children.isEmpty()) {
                firstChild = children.get(0);
            }
            try {
                if (firstChild == null) {
                    rootNode.addChild(moveNode);
                } else {
                    ProgramNode firstChildProgramNode = firstChild.getProgramNode();
                    if (firstChildProgramNode instanceof URCapProgramNode
                            && ((URCapProgramNode) firstChildProgramNode).canGetAs(MachineErrorHandlerType.class)) {
                        rootNode.insertChildAfter(firstChild, moveNode);
                    } else {
                        rootNode.insertChildBefore(firstChild, moveNode);
                    }
                }
            } catch (TreeStructureException e) {
                LOG.error("Unable to insert Move node", e);
            }

        });
    }

    /**
     * Deletes the flag key first, then removes the first MoveNode child if there is one; a failed
     * removal is only logged.
     */
    private void removeMoveNode() {
        undoRedoManager.recordChanges(() -> {
            dataModel.remove(KEY_MOVE_NODE_SELECTED);

            Optional<TreeNode> moveNode = getMoveNodeTreeNode();
            if (moveNode.isPresent()) {
                try {
                    TreeNode rootNode = programAPI.getProgramModel().getRootTreeNode(this);
                    rootNode.removeChild(moveNode.get());
                } catch (TreeStructureException e) {
                    LOG.error("Unable to remove MoveNode", e);
                }
            }
        });
    }

    /**
     * Looks only at direct children of the root; a move node nested deeper is not found.
     */
    private Optional<TreeNode> getMoveNodeTreeNode() {
        TreeNode rootNode = programAPI.getProgramModel().getRootTreeNode(this);
        return rootNode.getChildren().stream()
                .filter(n -> n.getProgramNode() instanceof MoveNode)
                .findFirst();
    }

    /**
     * Adding and removing the machine error handler are delegated to MachineErrorHandlerService,
     * inside one undo record.
     */
    void toggleMachineErrorNode(boolean selected) {
        undoRedoManager.recordChanges(() -> {
            if (selected) {
                machineErrorHandlerService.addMachineErrorHandlerNode();
            } else {
                machineErrorHandlerService.removeMachineErrorHandlerNode();
            }
        });
    }


    /**
     * Returns "-1" when no bitwise program has been chosen.
     */
    public String getBitwiseProgramSelectionFromModel() {
        return dataModel.get(KEY_BITWISE_PROGRAM_SELECTION, "-1");
    }

    /**
     * Returns the stored text program when the capabilities include PROGRAM_SELECTION, or the
     * default when nothing is stored; otherwise it returns "-1". Examples: stored "5" with the
     * capability gives "5"; stored "5" without it gives "-1"; nothing stored gives "-1".
     */
    public String getTextProgramSelectionFromModel() {
        Optional<CapabilitiesDefinition> capabilitiesDefinition =
                getCapabilitiesDefinition();
        if ((capabilitiesDefinition.isPresent() && capabilitiesDefinition.get().getCapability(Capability.CapabilityType.PROGRAM_SELECTION).isPresent()) || dataModel
                .get(KEY_TEXT_PROGRAM_SELECTION, "").isEmpty()
        ) {
            return dataModel.get(KEY_TEXT_PROGRAM_SELECTION, "-1");
        }
        return "-1";
    }

    /**
     * The entered number is read in the current localization's force unit; the stored Force
     * carries that unit, so getters can convert it later.
     */
    private void setForceValue(double value) {
        Force.Unit unit = getForceUnit();
        SimpleValueFactory valueFactory = programAPI.getValueFactoryProvider().getSimpleValueFactory();
        undoRedoManager.recordChanges(() -> dataModel.set(KEY_FORCE_VALUE, valueFactory.createForce(value, unit)));

        updateFollowScrewView();
    }

    /**
     * METRIC uses newtons; any other unit type uses pound-force. The speed and acceleration unit
     * methods below follow the same rule.
     */
    public Force.Unit getForceUnit() {
        UnitType unitType = localization.getUnitType();
        return unitType == UnitType.METRIC ? Force.Unit.N : Force.Unit.LBF;
    }


    private Speed.Unit getSpeedUnit() {
        UnitType unitType = localization.getUnitType();
        return unitType == UnitType.METRIC ? Speed.Unit.MM_S : Speed.Unit.IN_S;
    }

    private Acceleration.Unit getAccelerationUnit() {
        UnitType unitType = localization.getUnitType();
        return unitType == UnitType.METRIC ? Acceleration.Unit.MM_S2 : Acceleration.Unit.IN_S2;
    }

    /**
     * The key comes from the speed mode, so a speed entered in one follow-screw mode does not
     * overwrite the speed stored for another.
     */
    private void setSpeedValue(double value, SpeedMode speedMode) {
        Speed.Unit speedUnit = getSpeedUnit();
        SimpleValueFactory valueFactory = programAPI.getValueFactoryProvider().getSimpleValueFactory();
        undoRedoManager.recordChanges(() -> dataModel.set(speedMode.getKeyValue(), valueFactory.createSpeed(value, speedUnit
        )));
        updateFollowScrewView();
    }

    private void setAccelerationValue(double value) {
        Acceleration.Unit accelerationUnit = getAccelerationUnit();
        SimpleValueFactory valueFactory = programAPI.getValueFactoryProvider().getSimpleValueFactory();
        undoRedoManager.recordChanges(() -> dataModel
                .set(KEY_ACCELERATION_VALUE, valueFactory.createAcceleration(value, accelerationUnit)));
        updateFollowScrewView();
    }

    /**
     * Stores the enum name, which getFollowScrewMode parses back.
     */
    void setFollowScrewMode(FollowScrewMode mode) {
        undoRedoManager.recordChanges(() -> dataModel.set(KEY_FOLLOW_SCREW_MODE, mode.name()));
        updateFollowScrewView();
    }

    private void setFollowScrewEnabled(boolean enabled) {
        undoRedoManager.recordChanges(() -> dataModel.set(KEY_FOLLOW_SCREW_ENABLED, enabled));
        updateFollowScrewView();
    }

    /**
     * The value getters return null when nothing is stored; the keyboard builders turn that null
     * into 0.
     */
    public Force getForceValue() {
        return dataModel.get(KEY_FORCE_VALUE, (Force) null);
    }

    public Speed getSpeedValue(SpeedMode speedMode) {
        return dataModel.get(speedMode.getKeyValue(), (Speed) null);
    }

    public Acceleration getAccelerationValue() {
        return dataModel.get(KEY_ACCELERATION_VALUE, (Acceleration) null);
    }

    /**
     * Defaults to FORCE when no mode has been stored.
     */
    public FollowScrewMode getFollowScrewMode() {
        String s = dataModel.get(KEY_FOLLOW_SCREW_MODE, "FORCE");
        return FollowScrewMode.valueOf(s);
    }

    public boolean isFollowScrewEnabledValue() {
        return dataModel.get(KEY_FOLLOW_SCREW_ENABLED, false);
    }

    public void closeView() {
    }

    public String getTitle() {
        return textResource.screwdriving();
    }

    /**
     * Builds a new ProgramValidationService on every call, so the result reflects the current tree
     * and settings.
     */
    public boolean isDefined() {
        ProgramValidationService programValidationService = new ProgramValidationService(this, screwdrivingProgramContext);
        return programValidationService.isProgramProperlyDefined();
    }

    /**
     * True when any HandlerNodeType child is marked success-only or has a handler type in the
     * success state. Because && binds tighter than ||, a null handler type counts only through the
     * success-only flag.
     */
    @Override
    public boolean hasSuccessHandler() {
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        for (TreeNode child : root.getChildren()) {
            if (child.getProgramNode() instanceof URCapProgramNode
                    && ((URCapProgramNode) child.getProgramNode()).canGetAs(HandlerNodeType.class)

            ) {
                HandlerNodeType handler = ((URCapProgramNode) child.getProgramNode()).getAs(HandlerNodeType.class);
                HandlerType handlerType = handler.getHandlerType();
                if (handler.isSuccessHandlerOnly() || handlerType != null && handlerType
                        .isSuccessState()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects non-null handler types of HandlerNodeType children in tree order; duplicates are
     * kept.
     */
    @Override
    public List<HandlerType> getDefinedHandlerTypes() {
        List<HandlerType> result = new ArrayList<>();
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        for (TreeNode child : root.getChildren()) {
            if (child.getProgramNode() instanceof URCapProgramNode
                    && ((URCapProgramNode) child.getProgramNode()).canGetAs(HandlerNodeType.class)
            ) {
                HandlerNodeType handler = ((URCapProgramNode) child.getProgramNode()).getAs(HandlerNodeType.class);
                if (handler.getHandlerType() != null) {
                    result.add(handler.getHandlerType());
                }
            }
        }

        return result;
    }

    /**
     * Counts direct children that can be viewed as HandlerNodeType; other children are not
     * counted.
     */
    private int getTotalNumberOfHandlers() {
        int result = 0;
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        for (TreeNode child : root.getChildren()) {
            if (child.getProgramNode() instanceof URCapProgramNode
                    && ((URCapProgramNode) child.getProgramNode()).canGetAs(HandlerNodeType.class)
            ) {
                result++;
            }
        }
        return result;
    }

    /**
     * For example, three handlers give true and four give false, since the check is strictly less
     * than MAXIMUM_NUMBER_OF_HANDLERS.
     */
    @Override
    public boolean allowMoreHandlers() {
        return getTotalNumberOfHandlers() < MAXIMUM_NUMBER_OF_HANDLERS;
    }

    /**
     * Casts the node's program node to URCapProgramNode. A machine error handler is removed
     * through MachineErrorHandlerService; any other handler is removed from the root in one undo
     * record, and a failure is only logged. No view refresh happens here.
     */
    @Override
    public void removeHandler(TreeNode handlerNode) {
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        boolean isMachineErrorHandler =
                ((URCapProgramNode) handlerNode.getProgramNode()).canGetAs(MachineErrorHandlerType.class);
        if (isMachineErrorHandler) {

            machineErrorHandlerService.removeMachineErrorHandlerNode();
        } else {
            undoRedoManager.recordChanges(() -> {
                try {
                    root.removeChild(handlerNode);
                } catch (TreeStructureException e) {
                    LOG.error("Unable to remove handler", e);
                }
            });
        }

    }

    /**
     * Generates script only when a capabilities definition exists. The context field is set for
     * the duration so that getScriptGenerationContext returns it to callers during generation, and
     * it is cleared afterwards.
     */
    public void generateScript(ScriptWriter scriptWriter) {
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        if (capabilitiesDefinition.isPresent()) {
            ScrewdriverParameters screwdriverOperationParameters = getScrewdriverOperationParameters();
            CapabilitiesDefinition definition = capabilitiesDefinition.get();
            scriptGenerationContext =
                    new ScriptGenerationContextImpl(definition, screwdriverOperationParameters, this);
            ScriptGenerationService scriptGenerationService =
                    new ScriptGenerationService(scriptGenerationContext, this, screwdrivingProgramContext, machineErrorHandlerService);
            scriptGenerationService.generateScript(scriptWriter);
            scriptGenerationContext = null;
        }
    }

    /**
     * The installation node resolves the function name from this node's name and the capability
     * type.
     */
    @Override
    public String getFunctionName(Capability.CapabilityType capabilityType) {
        return getScrewdrivingInstallationNode().getFunctionNameForCapability(getNodeName(), capabilityType);
    }

    public ProgramMenu getProgramMenu() {
        return ProgramMenuCategory.ProgramMenu.TEMPLATES;
    }

    /**
     * Appends a new handler node as the last root child and links it to this contribution in one
     * undo record. It does not check the handler limit itself; allowMoreHandlers reports whether
     * there is room.
     */
    @Override
    public void addHandler() {

        ProgramNodeFactory programNodeFactory = programAPI.getProgramModel().getProgramNodeFactory();
        TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        undoRedoManager.recordChanges(() -> {
            URCapProgramNode nodeToAdd =
                    programNodeFactory.createURCapProgramNode(ScrewdrivingHandlersNodeService.class);
            try {
                rootTreeNode.addChild(nodeToAdd);
                HandlerNodeType handlerNodeType = nodeToAdd.getAs(HandlerNodeType.class);
                ((AbstractCustomProgramNodeContribution) handlerNodeType).setParentContribution(this);
            } catch (TreeStructureException e) {
                Log.error("Unable to insert Action After node", e);
            }
        });

        programViewService.updateView();

    }


    @Override
    public boolean isFollowScrewEnabled() {
        return isFollowScrewEnabledValue();
    }

    /**
     * Records the tightening flag as one undo step, then refreshes the view.
     */
    void setIsTightening(boolean tightening) {
        undoRedoManager.recordChanges(() -> dataModel.set(KEY_IS_TIGHTENING, tightening));
        programViewService.updateView();
    }

    /**
     * Stores a new DynamicOperationParameters for this contribution under the current node name,
     * which getScrewdriverOperationParameters later looks up.
     */
    public void registerDynamicOperationParameters() {
        screwdrivingProgramContext.setContextForProgramNode(getNodeName(), new DynamicOperationParameters(this));
    }

    public Optional<CapabilitiesDefinition> getCapabilitiesDefinition() {
        return getScrewdrivingInstallationNode().getCapabilitiesDefinition();
    }

    /**
     * Returns false only when the stored flag is false and the capabilities definition supports
     * operation type. A stored false with no support, or no definition, gives true, and an unset
     * flag defaults to true.
     */
    public boolean isTightening() {
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        if (dataModel.get(KEY_IS_TIGHTENING, true) || capabilitiesDefinition.isPresent() && capabilitiesDefinition
                .get().isSupportOperationType()) {
            return dataModel.get(KEY_IS_TIGHTENING, true);
        }
        return true;
    }

    public ScrewdrivingInstallationNodeContribution getScrewdrivingInstallationNode() {
        return (ScrewdrivingInstallationNodeContribution) programAPI.getInstallationNode(ScrewdrivingInstallationNodeContribution.class);
    }

    /**
     * Sets an initial value only for a positive stored program, so the "-1" default shows an empty
     * keypad. The validator rejects null and Integer.MAX_VALUE and supplies no message.
     */
    KeyboardNumberInput<Integer> getProgramSelectionKeyboard() {
        KeyboardNumberInput<Integer> keyboard = keyboardFactory.createPositiveIntegerKeypadInput();
        String textProgramSelectionFromModel = getTextProgramSelectionFromModel();

        int program = Integer.parseInt(textProgramSelectionFromModel);
        if (program > 0) {
            keyboard.setInitialValue(program);
        }
        keyboard.setErrorValidator(new InputValidator<Integer>() {
            @Override
            public boolean isValid(Integer integer) {
                return integer != null && integer < Integer.MAX_VALUE;
            }

            @Override
            public String getMessage(Integer integer) {
                return null;
            }
        });
        return keyboard;
    }

    /**
     * On OK the entered number becomes the text program selection.
     */
    KeyboardInputCallback<Integer> getProgramEnteredCallback() {
        return new KeyboardInputCallback<Integer>() {

            @Override
            public void onOk(Integer integer) {
                setTextProgramSelection(integer);
            }
        };
    }

    /**
     * An initial value of 0, as used when nothing is stored, leaves the keypad empty, because only
     * positive values are preset.
     */
    private KeyboardNumberInput<Double> getDoubleKeyboard(double initialVal) {
        KeyboardNumberInput<Double> keyboard = keyboardFactory.createPositiveDoubleKeypadInput();
        if (initialVal > 0) {
            keyboard.setInitialValue(initialVal);
        }
        return keyboard;
    }

    /**
     * The stored force is converted to the current unit for the initial value, and the validator
     * receives both force limits.
     */
    KeyboardNumberInput<Double> getForceSelectionKeyboard() {
        Force forceValue = getForceValue();
        KeyboardNumberInput<Double> keyboard = getDoubleKeyboard(forceValue != null ? forceValue.getAs(getForceUnit()) : 0D);
        keyboard.setErrorValidator(new DoubleValidator(Units.getText().unitN(), ScrewdrivingProgramNodeContribution.MAX_FORCE, ScrewdrivingProgramNodeContribution.MAX_FORCE_IMPERIAL, this));
        return keyboard;
    }

    KeyboardInputCallback<Double> getForceEnteredCallback() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double aDouble) {
                setForceValue(aDouble);
            }
        };
    }

    /**
     * Uses the speed stored for the current follow-screw mode, so switching modes changes the
     * value offered here.
     */
    KeyboardNumberInput<Double> getSpeedSelectionKeyboard() {
        Speed speed = getSpeedValue(SpeedMode.fromFollowTheScrewMode(getFollowScrewMode()));
        KeyboardNumberInput<Double> keyboard = getDoubleKeyboard(speed != null ? speed.getAs(getSpeedUnit()) : 0D);
        keyboard.setErrorValidator(new DoubleValidator(Units.getText().unitMmS(), ScrewdrivingProgramNodeContribution.MAX_SPEED, ScrewdrivingProgramNodeContribution.MAX_SPEED_IMPERIAL, this));
        return keyboard;
    }

    KeyboardInputCallback<Double> getSpeedEnteredCallback() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double aDouble) {
                // The mode is read when OK is pressed, so the value goes to the speed key of the
                // mode active at that moment.
                setSpeedValue(aDouble, SpeedMode.fromFollowTheScrewMode(getFollowScrewMode()));
            }
        };
    }

    KeyboardNumberInput<Double> getAccelerationSelectionKeyboard() {
        Acceleration acceleration = getAccelerationValue();
        KeyboardNumberInput<Double> keyboard = getDoubleKeyboard(acceleration != null ? acceleration.getAs(getAccelerationUnit()) : 0D);
        keyboard.setErrorValidator(new DoubleValidator(Units.getText().unitMmS2(), ScrewdrivingProgramNodeContribution.MAX_ACCELERATION
                , ScrewdrivingProgramNodeContribution.MAX_ACCELERATION_IMPERIAL,
                this)
        );
        return keyboard;
    }

    KeyboardInputCallback<Double> getAccelerationEnteredCallback() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double aDouble) {
                setAccelerationValue(aDouble);
            }
        };
    }

    /**
     * Starts the shared expression keyboard with the current until-expression.
     */
    KeyboardExpressionInput getUntilExpressionKeyboard() {
        String initialValue = getUntilExpression();
        return expressionKeyboard.getExpressionKeyboard(initialValue);
    }

    /**
     * Prefers the stored display string and falls back to the stored script text when the string
     * is empty.
     */
    public String getUntilExpression() {
        String expression = getForceExpressionString();
        if (expression.isEmpty()) {
            expression = getForceExpressionScript();
        }
        return expression;
    }

    private String getForceExpressionScript() {
        return dataModel.get(KEY_FORCE_EXPRESSION, "");
    }

    private String getForceExpressionString() {
        return dataModel.get(KEY_FORCE_EXPRESSION_STRING_VALUE, "");
    }

    /**
     * The shared keyboard's callback writes both the script key and the display-string key through
     * the given undo manager.
     */
    KeyboardInputCallback<Expression> getExpressionCallback() {
        return expressionKeyboard.getExpressionCallback(dataModel, KEY_FORCE_EXPRESSION, KEY_FORCE_EXPRESSION_STRING_VALUE,
                undoRedoManager
        );
    }

    /**
     * Forwards to setFollowScrewEnabled, which also refreshes the follow-screw view.
     */
    void toggleFollowScrew(boolean selected) {
        setFollowScrewEnabled(selected);
    }

    /**
     * Removes the context entry under the current node name and marks the node inactive.
     */
    public void onRemoved(ContributionRemovedContext contributionRemovedContext) {
        screwdrivingProgramContext.removeContextForProgramNode(getNodeName());
        this.isActive = false;

    }


    /**
     * Static key accessors let other classes read and write the same DataModel entries without
     * repeating the strings.
     */
    public static String getKeySpeedValueForce() {
        return KEY_SPEED_VALUE_FORCE;
    }

    public static String getKeySpeedValueSpeed() {
        return KEY_SPEED_VALUE_SPEED;
    }

    public static String getKeySpeedValueExpression() {
        return KEY_SPEED_VALUE_EXPRESSION;
    }

    public static String getKeyContinueScrewdrivingVariable() {
        return KEY_CONTINUE_SCREWDRIVING_VARIABLE;
    }

    public static String getKeyMoveThreadVariable() {
        return KEY_MOVE_THREAD_VARIABLE;
    }

    public static String getKeyMoveThreadIdVariable() {
        return KEY_MOVE_THREAD_ID_VARIABLE;
    }

    public static String getKeyTimeVariable() {
        return KEY_TIME_VARIABLE;
    }

    public static String getKeyScrewPositionVariable() {
        return KEY_SCREW_POSITION_VARIABLE;
    }

    public static String getKeyScrewDistanceVariable() {
        return KEY_SCREW_DISTANCE_VARIABLE;
    }

    public static String getKeyMachineErrorNodeSelected() {
        return KEY_MACHINE_ERROR_NODE_SELECTED;
    }

    public static String getKeyProgramSelectionName() {
        return KEY_PROGRAM_SELECTION_NAME;
    }

    public static String getKeyMoveNodeSelected() {
        return KEY_MOVE_NODE_SELECTED;
    }

    /**
     * Accessors expose the shared collaborators to the services and helpers that receive this
     * contribution.
     */
    public TextResource getTextResource() {
        return textResource;
    }

    public ProgramAPI getProgramAPI() {
        return programAPI;
    }


    public DataModel getDataModel() {
        return dataModel;
    }

    public Localization getLocalization() {
        return localization;
    }

    public boolean isActive() {
        return isActive;
    }

    public UndoRedoManager getUndoRedoManager() {
        return undoRedoManager;
    }

    public ScrewdrivingProgramNodeView getView() {
        return view;
    }
}
