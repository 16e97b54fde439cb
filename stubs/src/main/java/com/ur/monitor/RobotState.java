// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.monitor;

import com.ur.monitor.model.Pose6d;

/**
 * The latest state the robot reported; the launcher's stand-in controller publishes it.
 */
public class RobotState {

    private static RobotState latest = new RobotState(new Pose6d(0, 0, 0, 0, 0, 0));

    public final Pose6d tcpOffset;

    public RobotState(Pose6d tcpOffset) {
        this.tcpOffset = tcpOffset;
    }

    public static RobotState getLatestRobotState() {
        return latest;
    }

    public static void publish(RobotState state) {
        latest = state;
    }
}
