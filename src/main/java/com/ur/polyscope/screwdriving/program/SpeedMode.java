/*
 * Maps a follow-screw mode to the key value of its speed setting, and each constant takes its key
 * from a static getter on the node contribution.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.program.ScrewdrivingProgramNodeContribution.FollowScrewMode;

public enum SpeedMode {

	SPEED_SPEED(ScrewdrivingProgramNodeContribution.getKeySpeedValueSpeed()),
	FORCE_SPEED(ScrewdrivingProgramNodeContribution.getKeySpeedValueForce()),
	EXPRESSION_SPEED(ScrewdrivingProgramNodeContribution.getKeySpeedValueExpression());
	private String keyValue;

	private SpeedMode(String keyValue) {
		this.keyValue = keyValue;
	}

	/**
	 * EXPRESSION, FORCE and SPEED each map to their constant, and any other mode gives null. A
	 * null argument throws NullPointerException at the first equals call.
	 */
	public static SpeedMode fromFollowTheScrewMode(FollowScrewMode followScrewMode) {
		if (followScrewMode.equals(FollowScrewMode.EXPRESSION))
			return EXPRESSION_SPEED;
		else if (followScrewMode.equals(FollowScrewMode.FORCE))
			return FORCE_SPEED;
		else if (followScrewMode.equals(FollowScrewMode.SPEED))
			return SPEED_SPEED;
		return null;
	}

	public String getKeyValue() {
		return keyValue;
	}

}
