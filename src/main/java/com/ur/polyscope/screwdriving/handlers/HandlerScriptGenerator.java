/*
 * Writes the URScript for screwdriving handler nodes. Each until method starts following the
 * screw, resets the time and distance counters, and opens a while loop that runs while the
 * continue variable is above zero. It then opens an if on its own condition, and each error method
 * adds an else-if branch to that if. Every branch ends in the same handler action: it stops the
 * driver and the screw-following motion, sets the continue variable to zero so the loop ends, and
 * writes the node's children. No block is closed here, so the open while and if carry over to
 * whatever the writer emits next.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.program.ScriptGeneration;
import com.ur.polyscope.screwdriving.program.ScriptGenerationContext;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.variable.Variable;

/**
 * Class defining how the handlers generate their scripts
 */
final class HandlerScriptGenerator {

  /**
   * Static helpers only; no instances are created.
   */
  private HandlerScriptGenerator() {

  }

  /**
   * The branch is taken when the named script function returns true; a name f gives the condition
   * f().
   */
  static void generateUntilOK(ScriptWriter scriptWriter, ScriptGenerationContext scriptGenerationContext, String functionName) {
    generateLoopInitialization(scriptWriter, scriptGenerationContext);
    scriptWriter.ifCondition(functionName + "()");
    generateHandlerAction(scriptWriter, scriptGenerationContext);
  }

  /**
   * The time variable grows by get_steptime() on each pass of the loop and is compared with time
   * unscaled, so time is in seconds.
   */
  static void generateUntilTime(ScriptWriter scriptWriter, double time, ScriptGenerationContext scriptGenerationContext) {
    generateLoopInitialization(scriptWriter, scriptGenerationContext);
    String timeVariable = resolveName(scriptWriter, scriptGenerationContext.getTimeVariable());
    String ifCondition = timeVariable + ">" + time;
    scriptWriter.ifCondition(ifCondition);
    generateHandlerAction(scriptWriter, scriptGenerationContext);
  }

  static void generateUntilDistance(ScriptWriter scriptWriter, double distance, ScriptGenerationContext scriptGenerationContext) {
    // For example 5 becomes 0.005, the unit point_dist reports, so the condition reads
    // displacement>0.005.
    distance = 0.001 * distance; // convert to meters
    generateLoopInitialization(scriptWriter, scriptGenerationContext);
    String distanceVariable = resolveName(scriptWriter, scriptGenerationContext.getScrewDistanceVariable());
    String ifCondition = distanceVariable + ">" + distance;
    scriptWriter.ifCondition(ifCondition);
    generateHandlerAction(scriptWriter, scriptGenerationContext);
  }

  static void generateUntilExpression(ScriptWriter scriptWriter, String expr, ScriptGenerationContext scriptGenerationContext) {
    generateLoopInitialization(scriptWriter, scriptGenerationContext);
    scriptWriter.ifCondition(expr);
    generateHandlerAction(scriptWriter, scriptGenerationContext);
  }

  /**
   * Writes an else-if, so it has to follow an if opened by one of the until methods. The limit is
   * scaled by 0.001 as in generateUntilDistance, so 12 gives 0.012.
   */
  static void generateErrorDistance(ScriptWriter scriptWriter, double distLimit, ScriptGenerationContext scriptGenerationContext) {
    distLimit = 0.001 * distLimit;
    String distanceVariable = resolveName(scriptWriter, scriptGenerationContext.getScrewDistanceVariable());

    String elseifCondition = distanceVariable + " > " + distLimit;
    scriptWriter.elseIfCondition(elseifCondition);
    generateHandlerAction(scriptWriter, scriptGenerationContext);
  }

  static void generateErrorNOK(ScriptWriter scriptWriter, ScriptGenerationContext scriptGenerationContext, String functionName) {
    scriptWriter.elseIfCondition(functionName + "()");
    generateHandlerAction(scriptWriter, scriptGenerationContext);
  }

  /**
   * Unlike the distance limit, timeout is compared unscaled against the accumulated step time.
   */
  static void generateErrorTimeout(ScriptWriter scriptWriter, double timeout, ScriptGenerationContext scriptGenerationContext) {
    String timeVariable = resolveName(scriptWriter, scriptGenerationContext.getTimeVariable());
    String elseifCondition = timeVariable + ">" + timeout;
    scriptWriter.elseIfCondition(elseifCondition);
    generateHandlerAction(scriptWriter, scriptGenerationContext);
  }

  /**
   * Starts or ends force-controlled following. The speed is converted from millimetres per second
   * by 0.001, so 20 mm/s becomes 0.02.
   */
  private static void generateForceMode(ScriptWriter scriptWriter, boolean start, ScriptGenerationContext scriptGenerationContext) {
    ScriptGenerationContext.FollowScrew followScrew = scriptGenerationContext.getFollowScrew();
    double speed = followScrew.getSpeed().getAs(Speed.Unit.MM_S) * 0.001;
    if (start) {
      // On start, a 0.02 s pause comes before zeroing the force-torque sensor. screw_driving then
      // receives the force in newtons and the scaled speed.
      scriptWriter.sleep(0.02);
      scriptWriter.appendLine("zero_ftsensor()");
      scriptWriter.appendLine("screw_driving(" + followScrew.getForce().getAs(Force.Unit.N) + "," + speed + ")");
    } else {
      scriptWriter.appendLine("end_screw_driving()");
    }
  }

  /**
   * Shared body of every handler branch. The driver's stop capability is written first, then the
   * following motion is halted by the mode that started it. Continue is then set to 0 so the
   * enclosing while does not repeat, and the node's children run last inside the branch.
   */
  private static void generateHandlerAction(ScriptWriter scriptWriter, ScriptGenerationContext scriptGenerationContext) {
    String continueVariable = resolveName(scriptWriter, scriptGenerationContext.getContinueScrewDrivingVariable());

    scriptGenerationContext.getStopCapability().generateScript(scriptWriter, scriptGenerationContext.getOperationParameters());
    if (scriptGenerationContext.isFollowingScrew()) {
      switch (scriptGenerationContext.getFollowScrew().getFollowScrewMode()) {
        case FORCE:
          generateForceMode(scriptWriter, false, scriptGenerationContext);
          break;
        case SPEED:
          // The configured follow-screw acceleration is read in m/s² and passed to stopl.
          double acc = scriptGenerationContext.getFollowScrew().getAcceleration().getAs(Acceleration.Unit.M_S2);
          String moveThreadIDVariable = resolveName(scriptWriter, scriptGenerationContext.getMoveThreadIDVariable());
          stopMoveThread(scriptWriter, moveThreadIDVariable, acc);
          break;
        case EXPRESSION:
          moveThreadIDVariable = resolveName(scriptWriter, scriptGenerationContext.getMoveThreadIDVariable());
          // Expression mode stops with the default acceleration, not the configured one.
          stopMoveThread(scriptWriter, moveThreadIDVariable, ScriptGeneration.DEFAULT_ACCELERATION);
          break;
        default:
          break;
      }
    }
    scriptWriter.assign(continueVariable, "0");
    scriptWriter.writeChildren();
  }

  /**
   * Kills the thread whose id is held in threadID, then decelerates linear motion with the given
   * acceleration.
   */
  private static void stopMoveThread(ScriptWriter scriptWriter, String threadID, double acceleration) {
    scriptWriter.appendLine("kill " + threadID); // stop moving
    scriptWriter.appendLine("stopl(" + acceleration + ")"); // stop
  }

  /**
   * Writes the setup that runs once before the loop and the counter updates that run inside it.
   * The continue variable is only tested here, so it has to be above zero on entry or the loop
   * body never runs.
   */
  private static void generateLoopInitialization(ScriptWriter scriptWriter, ScriptGenerationContext scriptGenerationContext) {
    String timeVariable = resolveName(scriptWriter, scriptGenerationContext.getTimeVariable());
    String startPosVariable = resolveName(scriptWriter, scriptGenerationContext.getScrewPositionVariable());
    String continueVariable = resolveName(scriptWriter, scriptGenerationContext.getContinueScrewDrivingVariable());
    String displacementVariable = resolveName(scriptWriter, scriptGenerationContext.getScrewDistanceVariable());

    handleTCP(scriptWriter, scriptGenerationContext);

    if (scriptGenerationContext.isFollowingScrew()) {
      switch (scriptGenerationContext.getFollowScrew().getFollowScrewMode()) {
        case FORCE:
          // generate force_driving
          generateForceMode(scriptWriter, true, scriptGenerationContext);
          break;
        case SPEED:
          // Starts the move thread and stores its id so generateHandlerAction can kill it later.
          String moveThread = scriptWriter.getResolvedVariableName(scriptGenerationContext.getMoveThreadVariable());
          scriptWriter.assign(scriptGenerationContext.getMoveThreadIDVariable(), "run " + moveThread + "()");
          break;
        default:
          break;
      }
    }

    // Counters are reset only when the context reports that time or distance is used, so a context
    // using neither emits no counter code.
    if (scriptGenerationContext.isUsingTime()) {
      scriptWriter.assign(scriptGenerationContext.getTimeVariable(), "0");
    }

    if (scriptGenerationContext.isUsingDistance()) {
      // The start pose is captured before the loop, so displacement measures travel from where the
      // loop began.
      scriptWriter.assign(startPosVariable, "get_actual_tcp_pose()");
    }

    if (scriptGenerationContext.isUsingDistance()) {
      scriptWriter.assign(displacementVariable, "0");
    }

    // The loop header is written after all resets so they run once, not on every pass.
    scriptWriter.whileCondition(continueVariable + ">0");

    if (scriptGenerationContext.isUsingTime()) {
      // Each pass adds one controller step time, so the variable tracks seconds since the loop
      // started.
      scriptWriter.assign(timeVariable, timeVariable + " + get_steptime()");
    }

    if (scriptGenerationContext.isUsingDistance()) {
      // Distance is recomputed from the start pose on every pass rather than accumulated.
      scriptWriter.assign(displacementVariable, "point_dist(" + startPosVariable + ",get_actual_tcp_pose())");
    }
  }

  /**
   * With a null TCP no set_tcp is written, and the TCP already active stays in effect.
   */
  private static void handleTCP(ScriptWriter scriptWriter, ScriptGenerationContext scriptGenerationContext) {
    if (scriptGenerationContext.getTCP() != null) {
      // Set the TCP value defined in the program
      scriptWriter.set_tcp(scriptGenerationContext.getTCP());
    }
  }

  private static String resolveName(ScriptWriter scriptWriter, Variable variable) {
    return scriptWriter.getResolvedVariableName(variable);
  }
}
