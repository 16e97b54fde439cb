/*
 * Decides whether a screwdriving program node is complete enough to run by checking the
 * installation, the tool's capabilities and the selected tool program. When follow-screw is on, it
 * also checks the parameters of the chosen mode. isProgramProperlyDefined starts from the
 * installation node's state and lets each check clear the flag. It adds the follow-screw check
 * only if everything else passed. Every call also registers the node's operation parameters when
 * the node is active and no context exists yet for its name.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.internal.ProgramNodeContext;
import com.ur.polyscope.screwdriving.internal.ScrewdrivingProgramContext;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.simpsons.installation.ProgramList;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Speed;

import java.util.Optional;

public class ProgramValidationService {
    private final ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution;
    private final ScrewdrivingProgramContext screwdrivingProgramContext;

    public ProgramValidationService(ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution,
            ScrewdrivingProgramContext screwdrivingProgramContext) {
        this.screwdrivingProgramNodeContribution = screwdrivingProgramNodeContribution;
        this.screwdrivingProgramContext = screwdrivingProgramContext;
    }

    public boolean isProgramProperlyDefined() {
        boolean isInstallationWellDefined = screwdrivingProgramNodeContribution.getScrewdrivingInstallationNode().isDefined();
        Optional<CapabilitiesDefinition> capabilitiesDefinition = screwdrivingProgramNodeContribution.getCapabilitiesDefinition();
        // Without a capabilities definition the node is never defined. Otherwise the start-drive
        // capability must be offered and a required TCP must be present.
        if (capabilitiesDefinition.isPresent()) {
            CapabilitiesDefinition definition = capabilitiesDefinition.get();
            if (!definition.getCapability(Capability.CapabilityType.START_DRIVE_SCREW).isPresent()) {
                isInstallationWellDefined = false;
            }
            if (screwdrivingProgramNodeContribution.tcpMissingAndRequired(definition)) {
                isInstallationWellDefined = false;
            }
            // When the tool offers program selection and lists any programs, the stored selection
            // must equal one of their ids. An empty list skips this check, and a null selection
            // never matches.
            if (definition.getCapability(Capability.CapabilityType.PROGRAM_SELECTION).isPresent()) {
                ProgramList possiblePrograms = definition.getProgramList();
                if(!possiblePrograms.getPrograms().isEmpty()) {
                    String selection = screwdrivingProgramNodeContribution.getBitwiseProgramSelectionFromModel();
                    isInstallationWellDefined &= possiblePrograms.getPrograms().stream().anyMatch(p->p.getId().equals(selection));
                }                
            }
        } else {
            isInstallationWellDefined = false;
        }

        // Follow-screw is checked only after everything else has passed, and its result replaces
        // the flag.
        if (isInstallationWellDefined && screwdrivingProgramNodeContribution.isFollowScrewEnabledValue()) {
            isInstallationWellDefined = isFollowTheScrewDefined();
        }

        // Runs on every validation whatever the result, so registration can happen even for an
        // incomplete node.
        registerOperationParametersIfNecessary();

        return isInstallationWellDefined;
    }

    private void registerOperationParametersIfNecessary() {
        // An empty node name, an existing context for that name or an inactive node each skip
        // registration.
        if (!screwdrivingProgramNodeContribution.getNodeName().isEmpty()) {
            ProgramNodeContext context = screwdrivingProgramContext
                    .getContextForProgramNode(screwdrivingProgramNodeContribution.getNodeName());
            if (context == null && screwdrivingProgramNodeContribution.isActive()) {
                screwdrivingProgramNodeContribution.registerDynamicOperationParameters();
            }
        }
    }

    private boolean isFollowTheScrewDefined() {

        ScrewdrivingProgramNodeContribution.FollowScrewMode followScrewMode = screwdrivingProgramNodeContribution.getFollowScrewMode();
        // FORCE needs a force above zero in the node's force unit plus a force speed, so a force
        // of 0 fails. SPEED needs an acceleration and a speed. A mode not listed here counts as
        // defined.
        switch (followScrewMode) {
        case FORCE:
            Force forceValue = screwdrivingProgramNodeContribution.getForceValue();
            Speed speedValueForce = screwdrivingProgramNodeContribution.getSpeedValue(SpeedMode.FORCE_SPEED);
            return forceValue != null
                    && forceValue.getAs(screwdrivingProgramNodeContribution.getForceUnit()) > 0
                    && speedValueForce != null;
        case SPEED:
            Acceleration accelerationValue = screwdrivingProgramNodeContribution.getAccelerationValue();
            Speed speedValueSpeed = screwdrivingProgramNodeContribution.getSpeedValue(SpeedMode.SPEED_SPEED);
            return accelerationValue != null && speedValueSpeed != null;
        case EXPRESSION:
            return isExpressionDefined();
        default:
            return true;
        }
    }

    /**
     * The expression counts as defined only if it is non-null and non-empty and the expression
     * speed is set.
     */
    private boolean isExpressionDefined() {
        String untilExpression = screwdrivingProgramNodeContribution.getUntilExpression();
        Speed speedValueExpr = screwdrivingProgramNodeContribution.getSpeedValue(SpeedMode.EXPRESSION_SPEED);
        boolean defined = true;
        defined &= untilExpression != null && !untilExpression.isEmpty();
        defined &= speedValueExpr != null;
        return defined;
    }
}
