// Stand-in for a device: the robot controller, written for this project. It answers the host's
// kinematics queries from a plain model and runs (here: writes out) the program script.
//
// The kinematic model: the six joint values ARE the flange pose, x, y, z in metres and the rotation
// vector rx, ry, rz in radians, so forward kinematics is the flange pose composed with the
// controller's active TCP offset, and inverse kinematics the requested pose composed with that
// offset's inverse. There is a solution for every pose with no NaN in it.
package standin;

import com.ur.monitor.RobotState;
import com.ur.monitor.model.JointPositionVector;
import com.ur.monitor.model.Pose6d;
import com.ur.polyscope.controllerinterface.synchroneous.HMCInterface;
import com.ur.polyscope.controllerinterface.synchroneous.HMCResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.media.j3d.Transform3D;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

public class StandinController implements HMCInterface {
    private final double[] currentJoints = {0.3, -0.2, 0.4, 0.0, Math.PI, 0.0};
    private final Path scriptFile;

    public StandinController(Path scriptFile) {
        this.scriptFile = scriptFile;
        RobotState.publish(new RobotState(new Pose6d(0, 0, 0, 0, 0, 0)));
    }

    JointPositionVector currentJoints() {
        return joints(currentJoints);
    }

    static JointPositionVector joints(String text) {
        return joints(numbers(text));
    }

    private static JointPositionVector joints(double[] values) {
        JointPositionVector joints = new JointPositionVector();
        for (int i = 0; i < 6; i++) {
            joints.setJoint(i, values[i]);
        }
        return joints;
    }

    private static double[] numbers(String text) {
        return Arrays.stream(text.replaceAll("[\\[\\]()a-z_]", " ").split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).mapToDouble(Double::parseDouble).toArray();
    }

    /** Runs the program: the script is written to the script file and printed. */
    void run(String script) {
        try {
            Files.writeString(scriptFile, script, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.out.println(script);
        System.out.println("Script written to " + scriptFile.toAbsolutePath());
    }

    @Override
    public HMCResponse sendHMCMessageAndWait(String message) {
        double[] values = numbers(message.substring(message.indexOf('(')));
        Transform3D offset = transform(RobotState.getLatestRobotState().tcpOffset);
        Transform3D result;
        if (message.startsWith("get_tcp_pose")) {
            result = transform(new Pose6d(values));
            result.mul(offset);
        } else if (message.startsWith("get_inverse_kinematics")) {
            if (Arrays.stream(values, 0, 6).anyMatch(Double::isNaN)) {
                return new HMCResponse(new byte[0]);
            }
            offset.invert();
            result = transform(new Pose6d(values));
            result.mul(offset);
        } else {
            return new HMCResponse(new byte[0]);
        }
        Vector3d position = new Vector3d();
        result.get(position);
        Quat4d rotation = new Quat4d();
        result.get(rotation);
        double angle = 2 * Math.acos(Math.max(-1, Math.min(1, rotation.w)));
        double scale = angle < 1e-12 ? 0 : angle / Math.sin(angle / 2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (double value : new double[]{position.x, position.y, position.z,
                    rotation.x * scale, rotation.y * scale, rotation.z * scale}) {
                out.writeDouble(value);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new HMCResponse(bytes.toByteArray());
    }

    private static Transform3D transform(Pose6d pose) {
        Transform3D transform = new Transform3D();
        Vector3d rotation = pose.getRot();
        if (rotation.length() > 0) {
            transform.set(new AxisAngle4d(rotation, rotation.length()));
        }
        transform.setTranslation(pose.getPos());
        return transform;
    }
}
