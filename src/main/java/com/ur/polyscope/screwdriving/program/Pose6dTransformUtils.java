/*
 * Converts poses given as a position plus rotation vector into Java3D transforms and back, so that
 * poses can be composed and re-expressed by matrix multiplication. getTransform3D builds the
 * matrix. The composing methods multiply copies of the given transforms, and getPos and getRot
 * split the result back into a Pose6d. getRotationVector turns a rotation matrix into a vector
 * whose length is the angle in radians. aggregatedDistanceTo scores how far apart two poses are by
 * mixing translation distance and rotation angle, and every method is static and keeps no state.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.monitor.model.Pose6d;
import com.ur.util.logging.Log;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

public final class Pose6dTransformUtils {

    private Pose6dTransformUtils() {
    }

    public static Pose6d getTransformed(Pose6d pose6d, Transform3D transformation) {
        // The argument is copied so that mul does not change the caller's transform; the result is
        // the transformation multiplied on the left of the pose's transform.
        Transform3D t3d = new Transform3D(transformation);
        t3d.mul(getTransform3D(pose6d));
        return getPose6dEquivalentOfTransform3D(t3d);
    }

    public static Pose6d getInverseTransformed(Pose6d pose6d, Transform3D transformation) {
        Transform3D t3d = new Transform3D(transformation);
        // An untouched copy is kept so the log shows the matrix as it was given, because invert
        // works in place on t3d.
        Transform3D t3dCopy = new Transform3D(transformation);
        try {
            t3d.invert();
        }
        catch (Exception e) {
            Log.error("Inversion of transform failed: " + t3dCopy, e);
            // A singular transform falls back to identity, so the pose comes back unchanged in
            // value instead of the call failing.
            t3d.setIdentity();
        }
        t3d.mul(getTransform3D(pose6d));
        return getPose6dEquivalentOfTransform3D(t3d);
    }

    public static Pose6d getPoseWithModifiedOffset(Pose6d pose6d, Pose6d oldOffset, Pose6d newOffset) {
        // Computes pose · oldOffset⁻¹ · newOffset: first oldOffset⁻¹ · newOffset is formed, then
        // the pose is multiplied on the left of it.
        Pose6d temp = getInverseTransformed(newOffset, getTransform3D(oldOffset));
        return getTransformed(temp, getTransform3D(pose6d));
    }

    public static Transform3D getTransform3D(Pose6d pose6d) {
        Transform3D t3d = new Transform3D();
        double angle = pose6d.getRot().length();
        AxisAngle4d aa4d = new AxisAngle4d(pose6d.getRot(), angle);
        // Setting from an axis-angle rewrites the whole matrix, so the translation has to be set
        // after it. The rotation vector's length is the angle in radians, and the vector itself
        // serves as the axis.
        t3d.set(aa4d);
        t3d.setTranslation(pose6d.getPos());
        return t3d;
    }

    public static Pose6d getPose6dEquivalentOfTransform3D(Transform3D t3d) {
        return new Pose6d(getPos(t3d), getRot(t3d));
    }

    private static Vector3d getRotationVector(Matrix3d rot) {
        double eps1 = 0.000001;
        double eps2 = 0.00000000000001;
        // For a rotation by θ the trace is 1 + 2cosθ, and clamping keeps acos from getting values
        // just past ±1 through rounding. Example: a 90° turn about z has trace 1, so cosθ = 0 and
        // θ = π/2.
        double trace = rot.m00 + rot.m11 + rot.m22;
        double cosTheta = (trace - 1) * 0.5;
        if (cosTheta > 1) {
            cosTheta = 1;
        } else if (cosTheta < -1) {
            cosTheta = -1;
        }
        double angleLocal = Math.acos(cosTheta);
        Vector3d axisLocal = new Vector3d();
        // The antisymmetric part equals 2·sinθ times the unit axis; for the 90° z turn m10 − m01 =
        // 2, which gives (0, 0, 2).
        axisLocal.x = rot.m21 - rot.m12;
        axisLocal.y = rot.m02 - rot.m20;
        axisLocal.z = rot.m10 - rot.m01;

        // Near zero, normalizing would divide by a tiny sinθ, so half the antisymmetric part,
        // sinθ·axis ≈ θ·axis, is returned directly. Below eps2 the rotation counts as none at all.
        if (Math.abs(angleLocal) < eps1) {
            if (Math.abs(angleLocal) < eps2) {
                return new Vector3d(0, 0, 0);
            }
            axisLocal.scale(0.5);
            return axisLocal;
        }
        else if (Math.abs(angleLocal - Math.PI) < eps1) {
            double xx = (rot.m00 + 1) / 2;
            double yy = (rot.m11 + 1) / 2;
            double zz = (rot.m22 + 1) / 2;
            double xy = (rot.m01 + rot.m10) / 4;
            double xz = (rot.m02 + rot.m20) / 4;
            double yz = (rot.m12 + rot.m21) / 4;
            double x, y, z;
            // The largest squared component is square-rooted and the others are divided by it,
            // which avoids dividing by a near-zero value. If even that component is below eps2,
            // fixed values are used.
            if (xx > yy && xx > zz) {
                if (xx < eps2) {
                    x = 0;
                    y = Math.PI / 2;
                    z = Math.PI / 2;
                }
                else {
                    x = Math.sqrt(xx);
                    y = xy / x;
                    z = xz / x;
                }
            }
            else if (yy > zz) {
                if (yy < eps2) {
                    x = Math.PI / 2;
                    y = 0;
                    z = Math.PI / 2;
                }
                else {
                    y = Math.sqrt(yy);
                    x = xy / y;
                    z = yz / y;
                }
            }
            else {
                if (zz < eps2) {
                    x = Math.PI / 2;
                    y = Math.PI / 2;
                    z = 0;
                }
                else {
                    z = Math.sqrt(zz);
                    x = xz / z;
                    y = yz / z;
                }
            }
            axisLocal.x = x;
            axisLocal.y = y;
            axisLocal.z = z;
        }
        // Scaling the unit axis by θ gives the rotation vector; in the 90° z example, (0, 0, 2)
        // becomes (0, 0, π/2).
        axisLocal.normalize();
        axisLocal.scale(angleLocal);
        return axisLocal;
    }

    public static double aggregatedDistanceTo(Pose6d pose, Pose6d otherPose) {
        return aggregatedDistanceTo(pose, otherPose.getPos(), otherPose.getRot());
    }

    private static double aggregatedDistanceTo(Pose6d pose, Vector3d p, Vector3d r) {
        // Translation part: the straight-line distance between the two positions.
        Vector3d dp = new Vector3d(p);
        dp.sub(pose.getPos());


        Vector3d axis1 = new Vector3d(r);
        double angle1 = axis1.length();
        double epsilon = 0.00000001;
        // A zero rotation vector cannot be normalized, so the z axis is used with an angle of
        // zero, which gives the same identity rotation.
        if (angle1 < -epsilon || angle1 > epsilon) {
            axis1.normalize();
        } else {
            axis1.set(0.0, 0.0, 1.0);
        }
        AxisAngle4d aa4d1 = new AxisAngle4d(axis1, angle1);


        Vector3d axis2 = new Vector3d(pose.getRot());
        double angle2 = axis2.length();
        if (angle2 < -epsilon || angle2 > epsilon) {
            axis2.normalize();
        } else {
            axis2.set(0.0, 0.0, 1.0);
        }
        AxisAngle4d aa4d2 = new AxisAngle4d(axis2, angle2);

        Quat4d q4d1 = new Quat4d();
        q4d1.set(aa4d1);
        Quat4d q4d2 = new Quat4d();
        q4d2.set(aa4d2);


        // q1·q2⁻¹ is the rotation between the two orientations. Its angle, weighted by 0.1, is
        // added to the distance; for example, poses 0.3 apart and 90° off give 0.3 + 0.1·π/2 ≈
        // 0.457.
        q4d1.mulInverse(q4d2);
        aa4d1.set(q4d1);
        return dp.length() + 0.1 * Math.abs(calculateAngleWithAbsoluteValueNoMoreThanPi(aa4d1.angle));
    }

    private static double calculateAngleWithAbsoluteValueNoMoreThanPi(double angle) {
        double result = angle;
        // Shifts the angle by whole turns into [−π, π], e.g. 3.5π → 1.5π → −0.5π, so a turn just
        // short of 2π scores as a small one.
        while (result > Math.PI) {
            result -= 2 * Math.PI;
        }
        while (result < -Math.PI) {
            result += 2 * Math.PI;
        }
        return result;
    }

    public static Vector3d getPos(Transform3D transform) {
        Vector3d pos = new Vector3d();
        transform.get(pos);
        return pos;
    }

    public static Vector3d getRot(Transform3D transform) {
        Matrix3d rotMatrix = new Matrix3d();
        // Only the 3×3 rotation part is read, then turned into a rotation vector.
        transform.get(rotMatrix);
        return getRotationVector(rotMatrix);
    }


}
