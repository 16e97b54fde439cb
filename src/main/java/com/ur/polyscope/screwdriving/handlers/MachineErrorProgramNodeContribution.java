/*
 * Program node that checks whether the screwdriver is ready. Its script assigns a machine-error
 * flag from the driver's readiness functions and runs the node's children when the flag is set.
 * Otherwise it starts the screwdriver and, for native drivers, waits on the OK and not-OK signals.
 * Capabilities are read from the screwdriving installation node on every call, while function
 * names and operation parameters come from the parent Screwdriving node. A fresh insert gets a
 * comment child, and the node is defined only when the installation reports machine-error handler
 * capability.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;
import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeContribution;
import com.ur.polyscope.screwdriving.internal.ImageResource;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.program.Screwdriving;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.util.AbstractCustomProgramNodeContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.IconContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.Icon;

/**
 * Machine error handler node. Its children are executed when the screwdriver is not ready,
 * otherwise the screwdriver is started.
 */
public class MachineErrorProgramNodeContribution extends AbstractCustomProgramNodeContribution
    implements IconContribution, MachineErrorHandlerType {

    /**
     * Name of the URScript variable that holds the negated readiness result; the if in
     * generateScript tests it.
     */
    private static final String MACHINE_ERROR_VARIABLE_NAME = "machineError";
    private static final Logger LOG = LogFactory.createLogger(MachineErrorProgramNodeContribution.class);

    private final TextResource textResource;
    private final ProgramAPI programAPI;
    private final MachineErrorProgramNodeView view;

    public MachineErrorProgramNodeContribution(TextResource textResource, ProgramAPI programAPI, MachineErrorProgramNodeView machineErrorProgramNodeView) {
        this.textResource = textResource;
        this.programAPI = programAPI;
        this.view = machineErrorProgramNodeView;
    }

    /**
     * Runs inside recordChanges so the comment insertion is recorded as one undoable change. A
     * tree-structure failure is only logged, leaving the node without a comment.
     */
    private void addCommentNode() {
        programAPI.getUndoRedoManager().recordChanges(() -> {
            CommentNode commentNode = programAPI.getProgramModel().getProgramNodeFactory().createCommentNode();
            commentNode.setComment(textResource.handlerComment());
            try {
                programAPI.getProgramModel().getRootTreeNode(this).addChild(commentNode);
            } catch (TreeStructureException e) {
                LOG.error("Unable to insert comment node", e);
            }
        });
    }

    @Override
    public void onInserted(ContributionInsertedContext contributionInsertedContext) {
        super.onInserted(contributionInsertedContext);
        // Cloned nodes are skipped, and so are nodes that already have children, so the comment is
        // added only to a new, empty node.
        if (!contributionInsertedContext.isCloning()) {
            TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
            if (rootTreeNode.getChildren().isEmpty()) {
                addCommentNode();
            }
        }
    }

    @Override
    public void openView() {
        // Refreshes the warning each time the view opens, because the capabilities are read from
        // the installation at that moment.
        updateView();
    }

    @Override
    public void closeView() {

    }

    @Override
    public String getTitle() {
        return textResource.machineErrorHandler();
    }

    @Override
    public boolean isDefined() {
        // Whether the node is defined depends on the installation's capabilities, not on any
        // setting of this node.
        return hasSufficientCapabilities();
    }

    @Override
    public void generateScript(ScriptWriter scriptWriter) {
        // The assignment has to come before the if that reads the variable. The children form the
        // error branch, and the start sequence forms the else branch.
        generateMachineErrorAssignmentStatement(scriptWriter);
        scriptWriter.ifCondition(MACHINE_ERROR_VARIABLE_NAME);
        scriptWriter.writeChildren();
        scriptWriter.elseCondition();
        generateStartScrewDriver(scriptWriter);
    }

    @Override
    public Icon getIcon(boolean isUndefined) {
        if (isUndefined) {
            return ImageResource.programUntilUndefined();
        }
        return ImageResource.programUntil();
    }

    /**
     * Returns false both when no capabilities definition is present and when it lacks
     * machine-error handler support.
     */
    private boolean hasSufficientCapabilities() {
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        return capabilitiesDefinition.isPresent() && capabilitiesDefinition.get().hasMachineErrorHandlerCapability();
    }

    void updateView() {
        view.showCapabilitiesWarning(!hasSufficientCapabilities());
    }

    private void generateMachineErrorAssignmentStatement(ScriptWriter scriptWriter) {
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        if (capabilitiesDefinition.isPresent()) {
            // Only the readiness capabilities the definition actually has are gathered, in the
            // order machine ready, program selection, feed screw, prepare.
            List<Capability> capabilities = new ArrayList<>();

            CapabilitiesDefinition definition = capabilitiesDefinition.get();
            definition.getCapability(Capability.CapabilityType.MACHINE_READY).ifPresent(capabilities::add);
            definition.getCapability(Capability.CapabilityType.PROGRAM_SELECTION).ifPresent(capabilities::add);
            definition.getCapability(Capability.CapabilityType.FEED_SCREW).ifPresent(capabilities::add);
            definition.getCapability(Capability.CapabilityType.PREPARE).ifPresent(capabilities::add);

            // Joins one call per capability with and, then negates the whole expression. With
            // machine ready and prepare present as functions a and b, the text is not(a() and
            // b()), so the flag is true when any of them returns false.
            StringBuilder machineErrorString = new StringBuilder();
            boolean initialized = false;
            machineErrorString.append("not(");
            for (Capability capability : capabilities) {
                if (initialized) {
                    machineErrorString.append(" and ");
                }
                machineErrorString.append(getScrewdriving().getFunctionName(capability.getCapabilityType())).append("()");
                initialized = true;
            }
            machineErrorString.append(')');
            scriptWriter.assign(MACHINE_ERROR_VARIABLE_NAME, machineErrorString.toString());
        }
    }

    private Optional<CapabilitiesDefinition> getCapabilitiesDefinition() {
        ScrewdrivingInstallationNodeContribution installationNode = (ScrewdrivingInstallationNodeContribution) programAPI.getInstallationNode(ScrewdrivingInstallationNodeContribution.class);
        return installationNode.getCapabilitiesDefinition();
    }

    /**
     * The start capability is written only if it is defined, but the native wait that follows is
     * written either way.
     */
    private void generateStartScrewDriver(ScriptWriter scriptWriter) {
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        if (capabilitiesDefinition.isPresent()) {
            CapabilitiesDefinition definition = capabilitiesDefinition.get();
            Optional<Capability> startCap = definition.getCapability(Capability.CapabilityType.START_DRIVE_SCREW);
            ScrewdriverParameters screwdriverOperationParameters = getScrewdriving().getScrewdriverOperationParameters();
            startCap.ifPresent(capability -> capability.generateScript(scriptWriter, screwdriverOperationParameters));
            handleNativeWaitForOKNOK(scriptWriter, definition);
        }
    }

    private void handleNativeWaitForOKNOK(ScriptWriter scriptWriter, CapabilitiesDefinition definition) {
        if (definition.isNative()) {
            Optional<Capability> okCap = definition.getCapability(Capability.CapabilityType.OK);
            Optional<Capability> nokCap = definition.getCapability(Capability.CapabilityType.NOTOK);

            boolean hasOKCapability = okCap.isPresent();
            boolean hasNOKCapability = nokCap.isPresent();

            // With neither OK nor not-OK available, no wait loop is written.
            if (!hasOKCapability && !hasNOKCapability) {
                return;
            }

            // Builds f() for OK alone, g() for not-OK alone, or f() or g() when both exist.
            String condition = "";

            if (hasOKCapability) {
                condition = getScrewdriving().getFunctionName(Capability.CapabilityType.OK) + "()";
            }
            if (hasNOKCapability) {
                if (!condition.isEmpty()) {
                    condition += " or ";
                }
                condition += getScrewdriving().getFunctionName(Capability.CapabilityType.NOTOK) + "()";
            }

            // The loop polls every 0.01 s while either function returns true, so the script moves
            // on once both report false.
            scriptWriter.whileCondition(condition);
            scriptWriter.sleep(0.01);
            scriptWriter.end();
        }
    }

    /**
     * The cast assumes the parent contribution is a Screwdriving node.
     */
    private Screwdriving getScrewdriving() {
        return (Screwdriving) getParentContribution();
    }

    /**
     * Removal is delegated to the parent, which receives this node's tree node.
     */
    void deleteNode() {
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        getScrewdriving().removeHandler(root);
    }
}
