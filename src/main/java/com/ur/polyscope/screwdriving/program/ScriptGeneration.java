package com.ur.polyscope.screwdriving.program;

import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Speed;

/**
 * Generates the script code for {@link ScrewdrivingProgramNodeContribution}
 */
public final class ScriptGeneration {

    public static final double DEFAULT_ACCELERATION = 1.2;

    private ScriptGeneration(){}

    /**
     * Defines a script thread that drives the TCP linearly along its tool Z axis at the follow
     * screw speed.
     */
    static void generateFollowScrewThread(ScriptWriter scriptWriter, ScriptGenerationContext scriptGenerationContext) {
        double followScrewSpeed = getFollowScrewSpeed(scriptGenerationContext);
        double acceleration = getAcceleration(scriptGenerationContext);
        String moveThreadName = scriptWriter.getResolvedVariableName(scriptGenerationContext.getMoveThreadVariable());
        scriptWriter.defineThread(moveThreadName);
        addMoveScript(scriptWriter, followScrewSpeed, acceleration);
        scriptWriter.end();
    }

    /**
     * Emits an elseif branch, so it must follow an already opened if in the caller's script.
     */
    static void generateFollowScrewExpressionHandling(ScriptWriter scriptWriter, ScriptGenerationContext scriptGenerationContext) {
        String moveThreadId = scriptWriter.getResolvedVariableName(scriptGenerationContext.getMoveThreadIDVariable());
        String moveThreadName = scriptWriter.getResolvedVariableName(scriptGenerationContext.getMoveThreadVariable());
        String continueScrewDrivingVariableName = scriptWriter.getResolvedVariableName(scriptGenerationContext.getContinueScrewDrivingVariable());

        //if continueScrewdriving is set we are still screwdriving, so start or stop the follow screw movement
        scriptWriter.elseIfCondition(continueScrewDrivingVariableName+ " > 0");

        ScriptGenerationContext.FollowScrew followScrew = scriptGenerationContext.getFollowScrew();
        scriptWriter.ifCondition(followScrew.getExpression());
        // A thread id below zero means no move thread is running, which prevents starting a second
        // one.
        scriptWriter.ifCondition(moveThreadId + " < 0");
        scriptWriter.assign(moveThreadId, "run " + moveThreadName + "()");
        scriptWriter.end();
        //when the follow screw expression no longer holds
        scriptWriter.elseCondition();
        //stop the move thread and the linear movement
        scriptWriter.appendLine("kill " + moveThreadId);
        // Resetting to -1 lets the next true evaluation start the thread again.
        scriptWriter.assign(moveThreadId, "-1");
        scriptWriter.appendLine("stopl("+DEFAULT_ACCELERATION+")");
        scriptWriter.end();
    }

    /**
     * Speed in m/s, negated when loosening; for example 20 mm/s gives 0.02, or -0.02 when not
     * screwing in.
     */
    private static double getFollowScrewSpeed(ScriptGenerationContext scriptGenerationContext) {
        //convert from mm/s to m/s
        double followScrewSpeed = 1.0e-3d * scriptGenerationContext.getFollowScrew().getSpeed().getAs(Speed.Unit.MM_S);
       if(!scriptGenerationContext.getFollowScrew().screwIn()){
            //flip the sign of followScrewSpeed based on the user direction
            followScrewSpeed *= -1;
        }
        return followScrewSpeed;
    }

    /**
     * Speed mode uses the user's acceleration converted to m/s²; any other mode uses 1.2. For
     * example 500 mm/s² gives 0.5.
     */
    private static double getAcceleration(ScriptGenerationContext scriptGenerationContext) {
        double acceleration;


        ScriptGenerationContext.FollowScrew followScrew = scriptGenerationContext.getFollowScrew();
        if(followScrew.getFollowScrewMode() == ScrewdrivingProgramNodeContribution.FollowScrewMode.SPEED) {
            acceleration = 1.0e-3d * followScrew.getAcceleration().getAs(Acceleration.Unit.MM_S2);
        } else {
            acceleration = DEFAULT_ACCELERATION;
        }
        // speedl takes the acceleration as a magnitude; the speed's sign alone sets the direction.
        return acceleration;
    }

    private static void addMoveScript(ScriptWriter scriptWriter, double followScrewSpeed, double acceleration) {
        // The largest signed 32-bit integer, so speedl keeps moving until the thread is killed.
        String moveTime = "2147483647"; //2^31-1

        //Add the follow screw script
        scriptWriter.assign("local actualTCPPose", "get_actual_tcp_pose()");
        // Rotates a unit Z vector by the current TCP orientation only, giving the tool axis
        // direction in the base frame.
        String ori = "p[0,0,0,actualTCPPose[3],actualTCPPose[4],actualTCPPose[5]]";
        String z = "p[0,0,1,0,0,0]";
        scriptWriter.assign("local poseTrans", "pose_trans(" + ori + "," + z + ")");
        String pos = "poseTrans[0],poseTrans[1],poseTrans[2],0,0,0";
        // Normalising keeps the speed magnitude equal to followScrewSpeed whatever the vector length.
        scriptWriter.assign("local normal", "normalize([" + pos + "])");
        String speed = "[normal[0]*" + followScrewSpeed + "," + "normal[1]*" + followScrewSpeed + "," + "normal[2]*" + followScrewSpeed + ",0,0,0]";
        scriptWriter.appendLine("speedl(" + speed + "," + acceleration + "," + moveTime + ")");
    }
}
