/*
 * Finds the first fixed, defined position among the nodes passed to the visit methods. When that
 * position is a waypoint under a move that uses the active TCP, it re-solves the joint angles so
 * the pose matches a given screwdriving TCP instead of the controller's current TCP offset.
 * visit(MoveNode) records each move's TCP selection by depth. The other visit methods look for a
 * position until one is found, and the waypoint path then reads the selection stored one level up.
 * Forward and inverse kinematics are requested from the controller through a statically injected
 * HMCInterface, and its replies are read as big-endian doubles.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.monitor.RobotState;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.controllerinterface.synchroneous.HMCInterface;
import com.ur.polyscope.controllerinterface.synchroneous.HMCResponse;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.polyscope.program.nodes.move.Positional;
import com.ur.polyscope.urcaps.programnodes.ProgramNodeProxy;
import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.builtin.CircleMoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.DirectionNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.builtin.PalletNode;
import com.ur.urcap.api.domain.program.nodes.builtin.ScrewdrivingNode;
import com.ur.urcap.api.domain.program.nodes.builtin.UntilNode;
import com.ur.urcap.api.domain.program.nodes.builtin.WaypointNode;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveJMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveLMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.MovePMoveNodeConfig;
import com.ur.urcap.api.domain.program.nodes.builtin.configurations.movenode.TCPSelection;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.util.logging.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.vecmath.Point3d;

public class PositionalFinder extends ProgramNodeVisitor {
    /**
     * Shared by every instance and set only through the injected setter; getTCPPose and
     * getInverseKinematics need it set before they are called.
     */
    private static HMCInterface hmcInterface;
    /**
     * Tolerance passed to epsilonEquals when deciding whether the controller's and the
     * screwdriving TCP offsets already match.
     */
    private static final double TCP_EPSILON = 0.05;

    /**
     * Holds the TCP selection type of the last move node seen at each depth; a later move at the
     * same depth overwrites the entry.
     */
    private Map<Integer, TCPSelection.SelectionType> tcpTypes = new HashMap<>();
    /**
     * Stays null until a matching node is found; once it is set, later nodes are ignored.
     */
    private Positional positional;
    private TCP tcp;


    public PositionalFinder(MoveNode programNode, TCP tcp) {
        this.tcp = tcp;
        // Field initializers have run and tcp is assigned before this call, so the overridden
        // visit can use both; the start node is recorded at depth 0.
        visit(programNode, 0, 0);
    }

    public Positional getFirstPositional() {
        return positional;
    }


    @Inject
    public static void setHmcInterface(HMCInterface hmcInterface) {
        PositionalFinder.hmcInterface = hmcInterface;
    }

    //----------------------move ----------------------------
    @Override
    public void visit(MoveNode programNode, int index, int depth) {
        MoveNodeConfig config = programNode.getConfig();
        MoveNodeConfig.ConfigType configType = config.getConfigType();
        TCPSelection tcpSelection = null;
        // Only MoveJ, MoveL and MoveP configurations are read for a TCP selection. Any other type
        // returns without an entry, so waypoints below it are never adjusted.
        if (configType == MoveNodeConfig.ConfigType.MOVE_J) {
            MoveJMoveNodeConfig moveJMoveNodeConfig = (MoveJMoveNodeConfig) config;
            tcpSelection = moveJMoveNodeConfig.getTCPSelection();
        } else if (configType == MoveNodeConfig.ConfigType.MOVE_L) {
            MoveLMoveNodeConfig moveLMoveNodeConfig = (MoveLMoveNodeConfig) config;
            tcpSelection = moveLMoveNodeConfig.getTCPSelection();
        } else if (configType == MoveNodeConfig.ConfigType.MOVE_P) {
            MovePMoveNodeConfig movePMoveNodeConfig = (MovePMoveNodeConfig) config;
            tcpSelection = movePMoveNodeConfig.getTCPSelection();
        } else {
            return;
        }
        TCPSelection.SelectionType type = tcpSelection.getType();
        tcpTypes.put(depth, type);
    }

    //---------------------circle move----------------------
    @Override
    public void visit(CircleMoveNode programNode, int index, int depth) {
        // Circle moves, pallets, until, direction, screwdriving and URCap nodes are only checked
        // for a position, with no TCP adjustment.
        findPositional(programNode);
    }
    //---------------------pallet---------------------------

    @Override
    public void visit(PalletNode programNode, int index, int depth) {
        findPositional(programNode);
    }

    //---------------------until----------------------------
    @Override
    public void visit(UntilNode programNode, int index, int depth) {
        findPositional(programNode);
    }
    //---------------------waypoint-------------------------

    @Override
    public void visit(WaypointNode programNode, int index, int depth) {
        // Only waypoints pass the depth on, because it is needed to look up the enclosing move's
        // TCP selection.
        findPositionalWaypoint(programNode, depth);
    }


    //---------------------moving direction ---------------------------
    public void visit(DirectionNode programNode, int index, int depth) {
        findPositional(programNode);
    }

    //------------------driving node-----------------------------------
    public void visit(ScrewdrivingNode programNode, int index, int depth) {
        findPositional(programNode);
    }
    //----------------------URCapNodes----------------------------------

    @Override
    public void visit(URCapProgramNode programNode, int index, int depth) {
        findPositional(programNode);
    }

    //------------------------------------------------------------------------

    private void findPositional(ProgramNode programNode) {
        // Only the first match is kept. The node must be a ProgramNodeProxy for the cast to
        // succeed. The wrapped node qualifies only if it is a Positional that is defined and of
        // type FIXED.
        if (positional == null) {
            ProgramNodeProxy programNodeProxy = (ProgramNodeProxy) programNode;
            Object realProgramNode = programNodeProxy.getRealProgramNode();
            if (realProgramNode instanceof Positional) {
                if (!((Positional) realProgramNode).isUndefined()) {
                    if (((Positional) realProgramNode).getPositionNodeType() == PositionNodeType.FIXED) {
                        positional = (Positional) realProgramNode;
                    }
                }
            }
        }
    }

    private void findPositionalWaypoint(WaypointNode programNode, int depth) {
        if (positional == null) {
            // positional was null before this call, so a non-null value afterwards means this very
            // waypoint matched.
            findPositional(programNode);
            if (positional != null) {
                // The enclosing move node sits one level above the waypoint, hence depth − 1. With
                // no tcp given, the waypoint is kept as found.
                TCPSelection.SelectionType selectionType = tcpTypes.get(depth - 1);
                if (selectionType != null && selectionType == TCPSelection.SelectionType.USE_ACTIVE_TCP) {
                    if (tcp != null) {
                        adjustPositionalToScrewdrivingTCP();
                    }
                }
            }
        }
    }

    private void adjustPositionalToScrewdrivingTCP() {
        // The controller's current TCP offset is read from the latest robot state. The
        // screwdriving TCP is converted to a Pose6d so the two can be compared.
        Pose6d controllerTCPOffset = RobotState.getLatestRobotState().tcpOffset;
        Pose6d screwdrivingTCPOffset = getPolyScopePose(tcp.getOffset());

        // If the two offsets already agree within TCP_EPSILON, the waypoint's joints need no
        // change.
        if (controllerTCPOffset.epsilonEquals(screwdrivingTCPOffset, TCP_EPSILON)) {
            return;
        }

        JointPositionVector actualJointPositionVector = positional.getActualJointPositionVector();

        // Forward kinematics are run on the controller. A null result, from undefined joints, no
        // reply or a parse error, leaves the found positional as it is.
        Pose6d tcpPose = getTCPPose(actualJointPositionVector);
        if (tcpPose == null) {
            return;
        }
        // Computes tcpPose · screwdrivingOffset⁻¹ · controllerOffset, i.e. the same pose
        // re-expressed with the two offsets swapped.
        Pose6d poseWithScrewdrivingTCP = Pose6dTransformUtils.getPoseWithModifiedOffset(tcpPose, screwdrivingTCPOffset, controllerTCPOffset);
        if (!poseIsUndefined(poseWithScrewdrivingTCP)) {
            // Solving near the waypoint's own joints asks for the solution close to them. No
            // solution or undefined joints keep the original positional.
            JointPositionVector inverseKinematics = getInverseKinematics(poseWithScrewdrivingTCP, actualJointPositionVector);
            if (inverseKinematics != null && !inverseKinematics.isUndefined()) {
                // The found node is replaced by an anonymous Positional that is always defined and
                // FIXED and returns the newly solved joints.
                positional = new Positional() {
                    @Override
                    public boolean isUndefined() {
                        return false;
                    }

                    @Override
                    public JointPositionVector getActualJointPositionVector() {
                        return inverseKinematics;
                    }

                    @Override
                    public PositionNodeType getPositionNodeType() {
                        return PositionNodeType.FIXED;
                    }
                };
            }
        }
    }

    private static boolean poseIsUndefined(Pose6d pose) {
        // Any NaN in a position or rotation component marks the pose as unusable for inverse
        // kinematics.
        boolean posIsNaN = Double.isNaN(pose.getX()) || Double.isNaN(pose.getY()) || Double.isNaN(pose.getZ());
        boolean rotIsNaN = Double.isNaN(pose.getRX()) || Double.isNaN(pose.getRY()) || Double.isNaN(pose.getRZ());
        return posIsNaN || rotIsNaN;
    }

    private Pose6d getPolyScopePose(Pose pose) {
        // The components are read in metres and radians before the Pose6d is built from the array.
        double[] doubles = pose.toArray(Length.Unit.M, Angle.Unit.RAD);
        return new Pose6d(doubles);
    }

    public static Pose6d getTCPPose(JointPositionVector jpv) {
        // Null or undefined joints return null without contacting the controller.
        if (jpv == null || jpv.isUndefined())
            return null;

        // Blocks until the controller answers the command text, which is built from the joint
        // vector's string form; a null reply yields null.
        HMCResponse hmcResponseMessage = hmcInterface.sendHMCMessageAndWait("get_tcp_pose(" + jpv + ")");
        if (hmcResponseMessage != null) {
            DataInputStream dis = null;
            if (hmcResponseMessage.getResponseData() == null) {
                Log.error("HMC Message buffer is null!?");
                return null;
            }

            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(hmcResponseMessage.getResponseData());
                dis = new DataInputStream(bais);
                // The reply must hold six big-endian doubles, passed in order to the Pose6d
                // constructor. A shorter reply makes readDouble throw EOFException, an
                // IOException, so null is returned.
                return new Pose6d(dis.readDouble(), dis.readDouble(),dis.readDouble(), dis.readDouble(), dis.readDouble(), dis.readDouble());
            } catch (IOException e) {
                Log.error("HMC.getJointPath: Parse error (or similar) " + e);
            } finally {
                // The stream is closed on every path, including after a parse failure.
                try {
                    if (dis != null) {
                        dis.close();
                    }
                } catch (IOException e) {
                    Log.error("", e);
                }
            }
        }
        return null;
    }

    public static JointPositionVector getInverseKinematics(Pose6d pose, JointPositionVector near_jpv) {
        // Position and rotation vector are wrapped as points only to feed the overload that builds
        // the command string.
        Point3d p = new Point3d(pose.getPos());
        Point3d r = new Point3d(pose.getRot());
        return getInverseKinematics(p, r, near_jpv);
    }

    public static JointPositionVector getInverseKinematics(Point3d pos, Point3d axisangle, JointPositionVector near_jpv) {
        // The command puts the six pose values in brackets as x, y, z, rx, ry, rz, followed by a
        // comma and the reference joint vector's string form.
        final String s =
                "get_inverse_kinematics(" +
                        "[" +
                        pos.x + "," +
                        pos.y + "," +
                        pos.z + "," +
                        axisangle.x + "," +
                        axisangle.y + "," +
                        axisangle.z +
                        "]," +
                        near_jpv +
                        ")";
        return receiveJointPositionVector(hmcInterface.sendHMCMessageAndWait(s));
    }

    private static JointPositionVector receiveJointPositionVector(HMCResponse hmcResponseMessage) {
        if (hmcResponseMessage != null) {
            if (hmcResponseMessage.getResponseData() == null) {
                Log.error("HMC Message buffer is null!?");
                return null;
            }
            // An empty reply means the controller found no inverse kinematics solution; a null
            // reply or null data also give null.
            if (hmcResponseMessage.getResponseData().length == 0) {
                Log.error("Inverse kinematics failed, no solution found.");
                return null;
            }
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(hmcResponseMessage.getResponseData());
                DataInputStream dis = new DataInputStream(bais);
                JointPositionVector newjpv = new JointPositionVector();
                // Six big-endian doubles fill joints 0 to 5 in order; a short reply throws
                // EOFException, which is logged, and null is returned.
                for (int i = 0; i < 6; i++) {
                    newjpv.setJoint(i, dis.readDouble());
                }
                dis.close();
                return newjpv;
            } catch (IOException e) {
                Log.error("HMC.getJointPath: Parse error (or similar) " + e);
            }
        }
        return null;
    }


}
