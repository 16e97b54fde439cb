// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.monitor.model;

import javax.vecmath.Vector3d;

/**
 * Position in metres and rotation vector in radians.
 */
public class Pose6d {

    private final Vector3d pos;
    private final Vector3d rot;

    public Pose6d(Vector3d pos, Vector3d rot) {
        this.pos = new Vector3d(pos);
        this.rot = new Vector3d(rot);
    }

    public Pose6d(double x, double y, double z, double rx, double ry, double rz) {
        this(new Vector3d(x, y, z), new Vector3d(rx, ry, rz));
    }

    public Pose6d(double[] values) {
        this(values[0], values[1], values[2], values[3], values[4], values[5]);
    }

    public Vector3d getPos() {
        return new Vector3d(pos);
    }

    public Vector3d getRot() {
        return new Vector3d(rot);
    }

    public double getX() {
        return pos.x;
    }

    public double getY() {
        return pos.y;
    }

    public double getZ() {
        return pos.z;
    }

    public double getRX() {
        return rot.x;
    }

    public double getRY() {
        return rot.y;
    }

    public double getRZ() {
        return rot.z;
    }

    public boolean epsilonEquals(Pose6d other, double epsilon) {
        return pos.epsilonEquals(other.pos, epsilon) && rot.epsilonEquals(other.rot, epsilon);
    }

    @Override
    public String toString() {
        return "p[" + getX() + "," + getY() + "," + getZ() + "," + getRX() + "," + getRY() + "," + getRZ() + "]";
    }
}
