package com.ur.polyscope.screwdriving.program;

import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 *Class that is used to generate the necessary script based on the IO selection and
 * {@link com.ur.urcap.api.domain.io.IO.InterfaceType}
 */
public final class IOscriptGeneration {
    private IOscriptGeneration() {
    }

    /**
     * Gets a String representation of the IO pin of a given {@link IO}
     * @param io
     * @return String representation of the pin number
     */
    private static String getIOPin(IO io) {
        // Expects a default name ending in a bracketed index, for example "digital_out[3]" gives
        // "3"; a name without brackets makes substring throw.
        String defaultName = io.getDefaultName();
        return defaultName.substring(defaultName.lastIndexOf('[') + 1, defaultName.lastIndexOf(']'));
    }

    /**
     * Generates a String representation of a boolean
     * @param value
     * @return String represntation of a boolean i.e. True or False not true or false.
     */
    private static String generateBoolean(boolean value) {
        if (value) {
            return "True";
        } else {
            return "False";
        }
    }

    /**
     * Generates script that writes the given value to an integer register
     * @param scriptWriter
     * @param io
     * @param value
     */
    private static void generateSetIntegerIO(ScriptWriter scriptWriter, IO io, Integer value) {
        // A null IO writes nothing, so no selection script is produced when no integer output is
        // chosen.
        if (io != null) {
            if (io.getInterfaceType() == IO.InterfaceType.UR_MODBUS) {
                scriptWriter.appendLine("modbus_set_output_register(\"" + io.getName() + "\"," + value + ")");
            } else {
                String pin = getIOPin(io);
                scriptWriter.appendLine("write_output_integer_register(" + pin + "," + value + ")");
            }
        }
    }

    /**
     * Generates script to turn on/off an IO based on the {@link IO.InterfaceType}
     * @param scriptWriter the script writer to use.
     * @param io the IO to generate input for.
     * @param turnOn if the IO should be turned on or off.
     */
    public static void generateSetBinaryIO(ScriptWriter scriptWriter, IO io, boolean turnOn) {
        // Modbus and the standard, tool and configurable interfaces are checked before the boolean
        // register case; any other interface that is not boolean writes nothing.
        String bool = generateBoolean(turnOn);
        if (io.getInterfaceType().equals(IO.InterfaceType.UR_MODBUS)) {
            scriptWriter.appendLine("modbus_set_output_signal(\"" + io.getName() + "\"," + bool + ")");
        } else if (io.getInterfaceType().equals(IO.InterfaceType.UR_STANDARD)) {
            scriptWriter.appendLine("set_standard_digital_out(" + getIOPin(io) + "," + bool + ")");
        } else if (io.getInterfaceType().equals(IO.InterfaceType.UR_TOOL)) {
            scriptWriter.appendLine("set_tool_digital_out(" + getIOPin(io) + "," + bool + ")");
        } else if (io.getInterfaceType().equals(IO.InterfaceType.UR_CONFIGURABLE)) {
            scriptWriter.appendLine("set_configurable_digital_out(" + getIOPin(io) + "," + bool + ")");
        } else if (io.getType().equals(IO.IOType.BOOLEAN)) {
            scriptWriter.appendLine("write_output_boolean_register(" + getIOPin(io) + "," + bool + ")");
        }
    }

    /**
     * Generate the script to select the progam to use
     * @param scriptWriter the script writer to generate the selection for
     * @param programSelectionOutputs the outputs used for program selection
     * @param programFromModel the program that is being used
     */
    public static void generateProgramSelection(ScriptWriter scriptWriter, IO[] programSelectionOutputs, Integer programFromModel) {
        // The program number is written bit by bit over boolean outputs, or as one value to the
        // first integer output.
        if (isUsingBitWiseProgramSelection(programSelectionOutputs)) {
            List<IO> ios = Arrays.asList(programSelectionOutputs);
            // Filter possible null values if user does not select consecutive IOs
            // (e.g. selects digital_out[0] and digital_out[2] which is not sensible)
            ios = ios.stream().filter(Objects::nonNull).collect(Collectors.toList());
            // Least significant bit first after reversing, for example program 6 gives "011":
            // output 0 false, output 1 true, output 2 true.
            String bin = Integer.toBinaryString(programFromModel);
            bin = new StringBuilder(bin).reverse().toString();
            int i;
            // Requires at least as many non null outputs as the number has binary digits,
            // otherwise get throws IndexOutOfBoundsException; a negative number gives 32 digits.
            for (i = 0; i < bin.length(); i++) {
                if (bin.charAt(i) == '1') {
                    generateSetBinaryIO(scriptWriter, ios.get(i), true);
                } else {
                    generateSetBinaryIO(scriptWriter, ios.get(i), false);
                }
            }
            // reset all binary IOs to false, when they are not used
            for (; i < ios.size(); i++) {
                generateSetBinaryIO(scriptWriter, ios.get(i), false);
            }
        } else {
            generateSetIntegerIO(scriptWriter, programSelectionOutputs[0], programFromModel);
        }
    }

    /**
     * Method to determine if bitwise program selection is being using
     * @param programSelectionOutputs the outputs used to store the program number
     * @return true if bitwise selection is being used
     */
    private static boolean isUsingBitWiseProgramSelection(IO[] programSelectionOutputs) {
        // One non integer output is enough to choose bitwise mode; nulls are ignored, so an all
        // null array selects the integer path.
        return Arrays.stream(programSelectionOutputs).anyMatch(io -> io != null && io.getType() != IO.IOType.INTEGER);
    }

    /**
     * Method to generate the proper condition that matches the IO and the current Interface type
     * @param io the IO to be used
     * @param value the value the IO is compared against
     * @return the IO left hand side of == and the expected value right hand side
     */
    public static String generateIOCondition(IO io, boolean value) {
        // Yields an expression such as "get_standard_digital_in(2) == True"; an unsupported IO
        // yields " == True" with an empty left side.
        return generateGetBinaryIO(io) + " == " + generateBoolean(value);
    }

    /**
     * Inputs and outputs need different read functions, except for Modbus, which uses one status
     * call for both.
     */
    private static String generateGetBinaryIO(IO io) {
        if (io.isInput()) {
            return generateGetBinaryInputIO(io);
        } else {
            return generateGetBinaryOutputIO(io);
        }
    }

    private static String generateGetBinaryInputIO(IO io) {
        if (io.getInterfaceType().equals(IO.InterfaceType.UR_MODBUS)) {
            return "modbus_get_signal_status(\"" + io.getName() + "\")";
        } else if (io.getInterfaceType().equals(IO.InterfaceType.UR_STANDARD)) {
            return "get_standard_digital_in(" + getIOPin(io) + ")";
        } else if (io.getInterfaceType().equals(IO.InterfaceType.UR_TOOL)) {
            return "get_tool_digital_in(" + getIOPin(io) + ")";
        } else if (io.getInterfaceType().equals(IO.InterfaceType.UR_CONFIGURABLE)) {
            return "get_configurable_digital_in(" + getIOPin(io) + ")";
        } else if (io.getType().equals(IO.IOType.BOOLEAN)) {
            return "read_input_boolean_register(" + getIOPin(io) + ")";
        }
        return "";
    }

    private static String generateGetBinaryOutputIO(IO io) {
        if (io.getInterfaceType().equals(IO.InterfaceType.UR_MODBUS)) {
            return "modbus_get_signal_status(\"" + io.getName() + "\")";
        } else if (io.getInterfaceType().equals(IO.InterfaceType.UR_STANDARD)) {
            return "get_standard_digital_out(" + getIOPin(io) + ")";
        } else if (io.getInterfaceType().equals(IO.InterfaceType.UR_TOOL)) {
            return "get_tool_digital_out(" + getIOPin(io) + ")";
        } else if (io.getInterfaceType().equals(IO.InterfaceType.UR_CONFIGURABLE)) {
            return "get_configurable_digital_out(" + getIOPin(io) + ")";
        } else if (io.getType().equals(IO.IOType.BOOLEAN)) {
            return "read_output_boolean_register(" + getIOPin(io) + ")";
        }
        return "";
    }
}
