// Stand-in for a device's driver, written for this project: a third-party screwdriver driver as it
// would come in another vendor's plug-in, registered as a ScrewdriverContribution OSGi service. Its
// capabilities write plain URScript from the parameters they are given. The Failing driver throws in
// configureScrewdriver, to show the host's error path.
package standin;

import com.ur.urcap.api.contribution.driver.general.DriverContributionConfiguration;
import com.ur.urcap.api.contribution.driver.general.tcp.TCPConfiguration;
import com.ur.urcap.api.contribution.driver.general.userinput.CustomUserInputConfiguration;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverAPIProvider;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverConfiguration;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverContribution;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.SystemConfiguration;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.ProgramSelectionParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.ScrewdriverCapabilities;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.ScrewdriverFeedbackCapabilities;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * Imitates a screwdriver driver whose capabilities and start/stop hooks append URScript to the
 * writer they are given. configureScrewdriver offers three fixed controller programs and registers
 * feed, prepare and three feedback checks. Each check compares standin_screwdriver_result, which
 * the preamble defines as a read of input integer register 0, against 0, 1 or 2, so the preamble
 * must come before them. Starting writes any chosen program id to output integer register 1 and
 * the operation ordinal plus one to register 2, then raises digital output 7, which stopping
 * lowers. Failing throws before it registers anything.
 */
public class StandinScrewdriver implements ScrewdriverContribution {

    /** A program of the screwdriver's own controller. */
    record Program(String id, String name) implements ScrewdriverProgram {
        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDisplayName() {
            return name;
        }
    }

    /** Another vendor's driver, whose screwdriver does not answer. */
    static class Failing extends StandinScrewdriver {
        @Override
        public String getTitle(Locale locale) {
            return "Failing Screwdriver";
        }

        @Override
        public void configureScrewdriver(ScrewdriverConfiguration configuration, ScrewdriverAPIProvider apiProvider) {
            throw new IllegalStateException("the screwdriver does not answer");
        }
    }

    @Override
    public void configureContribution(DriverContributionConfiguration configuration) {
        configuration.setLogo(new ImageIcon(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)));
    }

    @Override
    public String getTitle(Locale locale) {
        return "Stand-in Screwdriver";
    }

    @Override
    public void configureScrewdriver(ScrewdriverConfiguration configuration, ScrewdriverAPIProvider apiProvider) {
        ScrewdriverCapabilities capabilities = configuration.getScrewdriverCapabilities();
        capabilities.registerProgramSelectionCapability(
                list -> list.addAll(List.of(new Program("1", "Wood screw M4"), new Program("2", "Metal screw M5"), new Program("3", "Plastic screw M3"))),
                (writer, parameters) -> {
                    ScrewdriverProgram program = parameters.getScrewdriverProgram();
                    writer.appendLine("write_output_integer_register(1, " + (program == null ? "0" : program.getId()) + ")");
                    writer.appendLine("return True");
                });
        capabilities.registerOperationTypeCapability();
        capabilities.registerFeedScrewCapability((writer, parameters) -> {
            writer.appendLine("set_standard_digital_out(6, True)");
            writer.appendLine("return True");
        });
        capabilities.registerPrepareToStartScrewdriverCapability((writer, parameters) -> writer.appendLine("return True"));
        ScrewdriverFeedbackCapabilities feedback = configuration.getScrewdriverFeedbackCapabilities();
        feedback.registerScrewdriverReadyCapability((writer, parameters) -> writer.appendLine("return standin_screwdriver_result() == 0"));
        feedback.registerDriveScrewOKCapability((writer, parameters) -> writer.appendLine("return standin_screwdriver_result() == 1"));
        feedback.registerDriveScrewNotOKCapability((writer, parameters) -> writer.appendLine("return standin_screwdriver_result() == 2"));
    }

    @Override
    public void configureInstallation(CustomUserInputConfiguration configuration, SystemConfiguration systemConfiguration,
                                      TCPConfiguration tcpConfiguration, ScrewdriverAPIProvider apiProvider) {
    }

    @Override
    public void generatePreambleScript(ScriptWriter writer) {
        writer.defineFunction("standin_screwdriver_result");
        writer.appendLine("return read_input_integer_register(0)");
        writer.end();
    }

    /** Writes the program and the operation (1 tighten, 2 loosen) to the screwdriver, then starts it. */
    @Override
    public void generateStartScrewdriverScript(ScriptWriter writer, ScrewdriverParameters parameters) {
        if (parameters instanceof ProgramSelectionParameters && ((ProgramSelectionParameters) parameters).getScrewdriverProgram() != null) {
            writer.appendLine("write_output_integer_register(1, " + ((ProgramSelectionParameters) parameters).getScrewdriverProgram().getId() + ")");
        }
        writer.appendLine("write_output_integer_register(2, " + (parameters.getScrewdriverOperationType().ordinal() + 1) + ")");
        writer.appendLine("set_standard_digital_out(7, True)");
    }

    @Override
    public void generateStopScrewdriverScript(ScriptWriter writer, ScrewdriverParameters parameters) {
        writer.appendLine("set_standard_digital_out(7, False)");
    }
}
