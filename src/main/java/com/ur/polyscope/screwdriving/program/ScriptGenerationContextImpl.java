/*
 * Supplies script generation with data from one screwdriving program node. The constructor scans
 * the node's direct child handler nodes to set the time and distance flags, requires a stop
 * capability and caches the TCP. Variables and follow screw settings are instead read from the
 * contribution on each call, so they reflect the model at the time of the call rather than at
 * construction.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.handlers.HandlerNodeType;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.variable.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ScriptGenerationContextImpl implements ScriptGenerationContext {

    private boolean isUsingTime;
    private boolean isUsingDistance;
    private Capability stopCapability;
    private ScrewdriverParameters operationParameters;
    private TCP tcp;
    private final ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution;
    private final CapabilitiesDefinition capabilitiesDefinition;
    private final ScrewdriverParameters screwdriverOperationParameters;

    /**
     * Throws IllegalStateException when the definition has no STOP_DRIVE_SCREW capability, so a
     * context can only be built for drivers that register one. Example: children with
     * HANDLER_UNTIL_DISTANCE and HANDLER_ERROR_TIMEOUT set both flags; a repeated handler type
     * just sets the same flag again.
     */
    ScriptGenerationContextImpl(CapabilitiesDefinition capabilitiesDefinition, ScrewdriverParameters operationParameters, ScrewdrivingProgramNodeContribution screwdrivingProgramNodeContribution) {
        this.screwdrivingProgramNodeContribution = screwdrivingProgramNodeContribution;
        this.capabilitiesDefinition = capabilitiesDefinition;
        this.screwdriverOperationParameters = operationParameters;
        //check whether distance or time handlers are being used
        for (HandlerNodeType handlerNodeType : getHandlerNodes()) {
            switch (handlerNodeType.getHandlerType()) {
                case HANDLER_ERROR_DISTANCE:
                case HANDLER_UNTIL_DISTANCE:
                    isUsingDistance = true;
                    break;
                case HANDLER_UNTIL_TIME:
                case HANDLER_ERROR_TIMEOUT:
                    isUsingTime = true;
                    break;
                // Any other handler type leaves both flags unchanged, and they start out false.
                default:
                    break;
            }
        }

        Optional<Capability> stopCap = capabilitiesDefinition.getCapability(Capability.CapabilityType.STOP_DRIVE_SCREW);

        if(!stopCap.isPresent()){
            throw new IllegalStateException("No Stop Capability Registered");
        } else {
            stopCapability = stopCap.get();
        }

        // The same parameters reference is held in two fields, returned by getOperationParameters
        // and getScrewdriverParameters respectively.
        this.operationParameters = operationParameters;
        tcp = capabilitiesDefinition.getTcp();
    }

    public boolean isFollowingScrew() {
        return screwdrivingProgramNodeContribution.isFollowScrewEnabledValue();
    }

    @Override
    public FollowScrew getFollowScrew() {
        // Each call returns a new object whose getters query the contribution each time they are
        // called.
        return new FollowScrew() {
            // speedMode is fixed when the object is created. A later mode change therefore does
            // not alter getSpeed on an existing instance, while getFollowScrewMode reports the
            // current mode.
            SpeedMode speedMode = SpeedMode.fromFollowTheScrewMode(getFollowScrewMode());

            @Override
            public Force getForce() {
                return screwdrivingProgramNodeContribution.getForceValue();
            }

            @Override
            public Speed getSpeed() {
                return screwdrivingProgramNodeContribution.getSpeedValue(speedMode);
            }

            @Override
            public Acceleration getAcceleration() {
                return screwdrivingProgramNodeContribution.getAccelerationValue();
            }

            @Override
            public String getExpression() {
                return screwdrivingProgramNodeContribution.getUntilExpression();
            }

            @Override
            public ScrewdrivingProgramNodeContribution.FollowScrewMode getFollowScrewMode() {
                return screwdrivingProgramNodeContribution.getFollowScrewMode();
            }

            @Override
            public boolean screwIn() {
                return screwdrivingProgramNodeContribution.isTightening();
            }
        };
    }

    @Override
    public boolean isUsingTime() {
        return isUsingTime;
    }

    @Override
    public boolean isUsingDistance() {
        return isUsingDistance;
    }

    @Override
    public Variable getContinueScrewDrivingVariable() {
        // Each variable getter reads the data model on every call and returns null when its key
        // has never been set.
        return screwdrivingProgramNodeContribution.getDataModel().get(ScrewdrivingProgramNodeContribution.getKeyContinueScrewdrivingVariable(), (Variable) null);
    }

    @Override
    public Variable getMoveThreadVariable() {
        return screwdrivingProgramNodeContribution.getDataModel().get(ScrewdrivingProgramNodeContribution.getKeyMoveThreadVariable(), (Variable) null);
    }

    @Override
    public Variable getMoveThreadIDVariable() {
        return screwdrivingProgramNodeContribution.getDataModel().get(ScrewdrivingProgramNodeContribution.getKeyMoveThreadIdVariable(), (Variable) null);
    }

    @Override
    public Variable getTimeVariable() {
        return screwdrivingProgramNodeContribution.getDataModel().get(ScrewdrivingProgramNodeContribution.getKeyTimeVariable(), (Variable) null);
    }

    @Override
    public Variable getScrewPositionVariable() {
        return screwdrivingProgramNodeContribution.getDataModel().get(ScrewdrivingProgramNodeContribution.getKeyScrewPositionVariable(), (Variable) null);
    }

    @Override
    public Variable getScrewDistanceVariable() {
        return screwdrivingProgramNodeContribution.getDataModel().get(ScrewdrivingProgramNodeContribution.getKeyScrewDistanceVariable(), (Variable) null);
    }

    @Override
    public TCP getTCP() {
        return tcp;
    }

    @Override
    public Capability getStopCapability() {
        return stopCapability;
    }

    @Override
    public ScrewdriverParameters getOperationParameters() {
        return operationParameters;
    }

    @Override
    public CapabilitiesDefinition getCapabilitiesDefinition() {
        return capabilitiesDefinition;
    }

    @Override
    public ScrewdriverParameters getScrewdriverParameters() {
        return screwdriverOperationParameters;
    }

    private List<HandlerNodeType> getHandlerNodes() {
        List<HandlerNodeType> list = new ArrayList<>();
        // The tree node for this contribution is the one whose children are scanned. Only direct
        // children are examined; deeper descendants, nodes that are not URCap nodes, and URCap
        // nodes that cannot be viewed as HandlerNodeType are skipped.
        TreeNode rootTreeNode = screwdrivingProgramNodeContribution.getProgramAPI().getProgramModel()
                .getRootTreeNode(screwdrivingProgramNodeContribution);
        for (TreeNode treeNode : rootTreeNode.getChildren()) {
            ProgramNode programNode = treeNode.getProgramNode();
            if (programNode instanceof URCapProgramNode &&
                    ((URCapProgramNode) programNode).canGetAs(HandlerNodeType.class)) {
                HandlerNodeType handlerNodeTypeInstance = ((URCapProgramNode) programNode).getAs(HandlerNodeType.class);
                list.add(handlerNodeTypeInstance);
            }
        }
        return list;
    }
}
