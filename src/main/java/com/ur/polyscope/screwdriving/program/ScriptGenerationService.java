/*
 * Writes the URScript for one screwdriving program node into a ScriptWriter. When no machine error
 * handler node exists, generateScript first emits the preamble calls, the start-drive capability
 * and an OK/NOK wait. It then writes the optional follow-screw thread, the node's children, the
 * optional follow-screw expression handling and a restart-if-paused check, and finally sets the
 * continue variable to 1. Capabilities and settings come from the CapabilitiesDefinition in the
 * ScriptGenerationContext, function names come from the node contribution, and the restart's
 * parameters come from the node's program context.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.internal.ProgramNodeContext;
import com.ur.polyscope.screwdriving.internal.ScrewdrivingProgramContext;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ScriptGenerationService {
    private final ScriptGenerationContext scriptGenerationContext;
    private final ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution;
    private final ScrewdrivingProgramContext screwdrivingProgramContext;
    private final MachineErrorHandlerService machineErrorHandlerService;

    public ScriptGenerationService(ScriptGenerationContext scriptGenerationContext, ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution, ScrewdrivingProgramContext screwdrivingProgramContext, MachineErrorHandlerService machineErrorHandlerService) {
        this.scriptGenerationContext = scriptGenerationContext;
        this.screwdrivingProgramNodeContribution = screwdrivingProgramNodeContribution;
        this.screwdrivingProgramContext = screwdrivingProgramContext;
        this.machineErrorHandlerService = machineErrorHandlerService;
    }

    public void generateScript(ScriptWriter scriptWriter) {
        CapabilitiesDefinition definition = scriptGenerationContext.getCapabilitiesDefinition();

        // Computed once, so the skipped preamble here and the extra end() at the bottom always
        // follow the same answer.
        boolean hasMachineErrorHandler = machineErrorHandlerService.getMachineErrorHandlerNode().isPresent();
        if (!hasMachineErrorHandler) {
            // The four preamble capabilities are called in this fixed order, each only if it is
            // registered. For example, with only PREPARE and MACHINE_READY registered, the
            // MACHINE_READY function call is written before the PREPARE one.
            List<Capability> capabilities = new ArrayList<>();

            definition.getCapability(Capability.CapabilityType.MACHINE_READY).ifPresent(capabilities::add);
            definition.getCapability(Capability.CapabilityType.PROGRAM_SELECTION).ifPresent(capabilities::add);
            definition.getCapability(Capability.CapabilityType.FEED_SCREW).ifPresent(capabilities::add);
            definition.getCapability(Capability.CapabilityType.PREPARE).ifPresent(capabilities::add);

            for (Capability cap : capabilities) {
                scriptWriter.appendLine(screwdrivingProgramNodeContribution.getFunctionName(cap.getCapabilityType()) + "()");
            }

            Optional<Capability> startCap = definition.getCapability(Capability.CapabilityType.START_DRIVE_SCREW);
            // Unlike the restart branch, the start here takes the screwdriver parameters from the
            // generation context, not the node's operation parameters.
            startCap.ifPresent(capability -> capability.generateScript(scriptWriter, scriptGenerationContext.getScrewdriverParameters()));

            generateWaitForOKNOKLow(scriptWriter, definition);
        }
        ScrewdrivingProgramNodeContribution.FollowScrewMode followScrewMode = scriptGenerationContext.getFollowScrew().getFollowScrewMode();
        // The thread code is written ahead of the children, and only SPEED and EXPRESSION modes
        // get it. Any other mode, or not following the screw, writes none.
        if (scriptGenerationContext.isFollowingScrew() && (followScrewMode == ScrewdrivingProgramNodeContribution.FollowScrewMode.SPEED || followScrewMode == ScrewdrivingProgramNodeContribution.FollowScrewMode.EXPRESSION)) {
            ScriptGeneration.generateFollowScrewThread(scriptWriter, scriptGenerationContext);
        }
        scriptWriter.writeChildren();
        // Written after the children and only for EXPRESSION mode, so SPEED mode gets the thread
        // without this step.
        if (scriptGenerationContext.isFollowingScrew() && followScrewMode == ScrewdrivingProgramNodeContribution.FollowScrewMode.EXPRESSION) {
            ScriptGeneration.generateFollowScrewExpressionHandling(scriptWriter, scriptGenerationContext);
        }
        // Closes a block this method did not open, and the end() after sync does the same, so the
        // writer must already hold both open.
        scriptWriter.end();

        // The restart check is written inside the block closed below, before the continue variable
        // is set to 1.
        generateRestartScrewdriverIfPaused(scriptWriter, definition);

        scriptWriter.sync();
        scriptWriter.end();
        //After completion
        scriptWriter.assign(scriptWriter.getResolvedVariableName(scriptGenerationContext.getContinueScrewDrivingVariable()), "1");

        if (hasMachineErrorHandler) {
            //End of machine error handler service
            scriptWriter.end();
        }
    }

    /**
     * Writes nothing unless a start-active condition is registered. Otherwise it guards a second
     * START_DRIVE_SCREW with the text "cv> 0 and c", for a resolved variable cv and condition c.
     */
    private void generateRestartScrewdriverIfPaused(ScriptWriter scriptWriter, CapabilitiesDefinition capabilitiesDefinition) {
        Optional<String> startActiveCondition = capabilitiesDefinition.getStartActiveCondition();
        if (startActiveCondition.isPresent()) {
            String continueVariable = scriptWriter.getResolvedVariableName(scriptGenerationContext.getContinueScrewDrivingVariable());

            String condition = continueVariable + "> 0";
            condition += " and " + startActiveCondition.get();
            scriptWriter.ifCondition(condition);

            Optional<Capability> startCap = capabilitiesDefinition.getCapability(Capability.CapabilityType.START_DRIVE_SCREW);
            startCap.ifPresent(capability -> capability.generateScript(scriptWriter, getScrewdriverOperationParameters()));

            scriptWriter.end();
        }
    }

    /**
     * Looks up the program node context by this node's name, so the restart uses the node's own
     * operation parameters.
     */
    private ScrewdriverParameters getScrewdriverOperationParameters() {
        ProgramNodeContext context = screwdrivingProgramContext.getContextForProgramNode(screwdrivingProgramNodeContribution.getNodeName());
        return context.getOperationParameters();
    }

    /**
     * Only native definitions wait. With both OK and NOTOK registered, the condition reads "<OK
     * function>() or <NOTOK function>()". With one registered it is that call alone, and with
     * neither no loop is written.
     */
    private void generateWaitForOKNOKLow(ScriptWriter scriptWriter, CapabilitiesDefinition capabilitiesDefinition) {
        if (capabilitiesDefinition.isNative()) {
            Optional<Capability> okCap = capabilitiesDefinition.getCapability(Capability.CapabilityType.OK);
            Optional<Capability> nokCap = capabilitiesDefinition.getCapability(Capability.CapabilityType.NOTOK);
            if (!okCap.isPresent() && !nokCap.isPresent()) {
                return;
            }
            String condition = "";
            if (okCap.isPresent()) {
                condition = screwdrivingProgramNodeContribution.getFunctionName(Capability.CapabilityType.OK) + "()";
            }
            if (nokCap.isPresent()) {
                if (!condition.isEmpty()) {
                    condition += " or ";
                }
                condition += screwdrivingProgramNodeContribution.getFunctionName(Capability.CapabilityType.NOTOK) + "()";
            }
            generateWait(scriptWriter, condition);
        }
    }

    /**
     * The written loop sleeps 0.01 s per pass, polling until the condition becomes false.
     */
    private void generateWait(ScriptWriter scriptWriter, String condition) {
        scriptWriter.whileCondition(condition);
        scriptWriter.sleep(0.01);
        scriptWriter.end();
    }
}
