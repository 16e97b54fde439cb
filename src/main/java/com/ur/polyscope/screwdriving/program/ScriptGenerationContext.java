/*
 * Describes what script generation reads from a screwdriving program node: the follow screw and
 * time or distance handler flags, the script variables used by the generated code, the TCP, the
 * stop capability, the parameters and the capabilities definition.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.variable.Variable;

public interface ScriptGenerationContext {

    boolean isFollowingScrew();

    FollowScrew getFollowScrew();

    boolean isUsingTime();

    boolean isUsingDistance();

    Variable getContinueScrewDrivingVariable();

    Variable getMoveThreadVariable();

    Variable getMoveThreadIDVariable();

    Variable getTimeVariable();

    Variable getScrewPositionVariable();

    Variable getScrewDistanceVariable();

    TCP getTCP();

    Capability getStopCapability();

    ScrewdriverParameters getOperationParameters();

    CapabilitiesDefinition getCapabilitiesDefinition();

    ScrewdriverParameters getScrewdriverParameters();

    /**
     * Groups the follow screw settings that drive the generated speedl move thread and its start
     * or stop condition.
     */
    interface FollowScrew {


        Force getForce();

        Speed getSpeed();

        Acceleration getAcceleration();

        String getExpression();

        ScrewdrivingProgramNodeContribution.FollowScrewMode getFollowScrewMode();

        /**
         * True when tightening; false flips the sign of the follow screw speed.
         */
        boolean screwIn();
    }
}
