// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.monitor.model;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Six joint angles in radians; undefined until every joint is set.
 */
public class JointPositionVector {

    private final double[] joints = {Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN};

    public void setJoint(int index, double value) {
        joints[index] = value;
    }

    public boolean isUndefined() {
        return Arrays.stream(joints).anyMatch(Double::isNaN);
    }

    @Override
    public String toString() {
        return Arrays.stream(joints).mapToObj(Double::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
