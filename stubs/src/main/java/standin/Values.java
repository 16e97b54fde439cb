// Stand-in for the host program's runtime, written for this project: plain implementations of the
// host's value types (data model, quantities with real unit conversion, poses, TCPs, I/O,
// variables, expressions).
package standin;

import com.ur.polyscope.urcaps.extensions.io.IOextension;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.value.Pose;
import com.ur.urcap.api.domain.value.Position;
import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Angle;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.variable.GlobalVariable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds plain host value types built on one conversion rule: toSI multiplies a value by its unit's
 * size from UNIT_SIZE, looked up by the enum constant's name, and every getAs, toArray and
 * coordinate getter divides the stored SI amount by toSI(1, unit). For example, a Quantity of
 * 0.0254 read in IN gives 0.0254 / 0.0254 = 1. PoseValue keeps metres and radians and converts
 * angles only for DEG, by π/180. In Model, setting null removes the key, so isSet then answers
 * false. Tcp always reports itself resolvable.
 */
final class Values {

    /** Size of each unit in SI units (N, m/s, m/s², m). */
    private static final Map<String, Double> UNIT_SIZE = Map.of("N", 1.0, "LBF", 4.4482216152605,
            "MM_S", 0.001, "IN_S", 0.0254, "MM_S2", 0.001, "IN_S2", 0.0254, "M_S2", 1.0,
            "MM", 0.001, "IN", 0.0254, "M", 1.0);

    private Values() {
    }

    static double toSI(double value, Enum<?> unit) {
        return value * UNIT_SIZE.get(unit.name());
    }

    /** A node's typed values; a value of another type than the default reads as the default. */
    static class Model implements DataModel {
        final Map<String, Object> values = new LinkedHashMap<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(String key, T defaultValue) {
            Object value = values.get(key);
            if (value == null || defaultValue != null && !defaultValue.getClass().isInstance(value)) {
                return defaultValue;
            }
            return (T) value;
        }

        @Override
        public void set(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public boolean isSet(String key) {
            return values.containsKey(key);
        }

        @Override
        public void remove(String key) {
            values.remove(key);
        }
    }

    /** A force, speed, acceleration or length, kept in SI units. */
    static class Quantity implements Force, Speed, Acceleration, Length {
        final double si;

        Quantity(double si) {
            this.si = si;
        }

        @Override
        public double getAs(Force.Unit unit) {
            return si / toSI(1, unit);
        }

        @Override
        public double getAs(Speed.Unit unit) {
            return si / toSI(1, unit);
        }

        @Override
        public double getAs(Acceleration.Unit unit) {
            return si / toSI(1, unit);
        }

        @Override
        public double getAs(Length.Unit unit) {
            return si / toSI(1, unit);
        }
    }

    /** Position in metres and rotation vector in radians. */
    static class PoseValue implements Pose, Position {
        final double[] values;

        PoseValue(double... values) {
            this.values = values;
        }

        @Override
        public double[] toArray(Length.Unit lengthUnit, Angle.Unit angleUnit) {
            double length = toSI(1, lengthUnit);
            double angle = angleUnit == Angle.Unit.DEG ? Math.PI / 180 : 1;
            return new double[]{values[0] / length, values[1] / length, values[2] / length,
                    values[3] / angle, values[4] / angle, values[5] / angle};
        }

        @Override
        public Position getPosition() {
            return this;
        }

        @Override
        public double getX(Length.Unit unit) {
            return values[0] / toSI(1, unit);
        }

        @Override
        public double getY(Length.Unit unit) {
            return values[1] / toSI(1, unit);
        }

        @Override
        public double getZ(Length.Unit unit) {
            return values[2] / toSI(1, unit);
        }

        @Override
        public String toString() {
            return "p[" + values[0] + "," + values[1] + "," + values[2] + "," + values[3] + "," + values[4] + "," + values[5] + "]";
        }
    }

    static class Tcp implements TCP {
        final String name;
        final PoseValue offset;

        Tcp(String name, PoseValue offset) {
            this.name = name;
            this.offset = offset;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public Pose getOffset() {
            return offset;
        }

        @Override
        public boolean isResolvable() {
            return true;
        }
    }

    /** A controller signal; outputs carry the action taken when the program stops. */
    static class Signal implements IO, IOextension {
        final String defaultName;
        final String name;
        final IOType type;
        final InterfaceType interfaceType;
        final boolean input;
        OutputAction outputAction = OutputAction.NONE;

        Signal(String defaultName, String name, IOType type, InterfaceType interfaceType, boolean input) {
            this.defaultName = defaultName;
            this.name = name;
            this.type = type;
            this.interfaceType = interfaceType;
            this.input = input;
        }

        @Override
        public String getDefaultName() {
            return defaultName;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public IOType getType() {
            return type;
        }

        @Override
        public InterfaceType getInterfaceType() {
            return interfaceType;
        }

        @Override
        public boolean isInput() {
            return input;
        }

        @Override
        public OutputAction getOutputIOAction() {
            return outputAction;
        }

        @Override
        public void setOutputIOAction(OutputAction outputAction) {
            this.outputAction = outputAction;
        }
    }

    /** A program variable, declared global in the script with its initial value or 0. */
    static class Variable implements GlobalVariable {
        final String name;
        final String initialValue;

        Variable(String name, String initialValue) {
            this.name = name;
            this.initialValue = initialValue;
        }

        @Override
        public String getDisplayName() {
            return name;
        }
    }

    static class ExpressionValue implements Expression {
        final String text;

        ExpressionValue(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
