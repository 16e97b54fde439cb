// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.installation.urcap.proxy;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.driver.general.userinput.CustomUserInputConfiguration;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The host's builder of a third-party driver's installation node: its card shows the driver's logo,
 * its custom configuration has no inputs of its own and so is always defined.
 */
public final class DriverNodeFactory {

    private DriverNodeFactory() {
    }

    public static DriverNodeBuilder createBuilder() {
        return new DriverNodeBuilder() {
            @Override
            public SwingInstallationNodeView<? extends InstallationNodeContribution> createView(ViewAPIProvider apiProvider, ImageIcon logo) {
                return (panel, contribution) -> panel.add(new JLabel(logo));
            }

            @Override
            public CustomUserInputConfiguration createCustomConfiguration(DataModel dataModel) {
                return new CustomConfiguration();
            }

            @Override
            public InstallationNodeContribution createNodeContribution(Consumer<ScriptWriter> scriptGenerator, SwingInstallationNodeView view) {
                return new InstallationNodeContribution() {
                    @Override
                    public void openView() {
                    }

                    @Override
                    public void closeView() {
                    }

                    @Override
                    public void generateScript(ScriptWriter writer) {
                        scriptGenerator.accept(writer);
                    }
                };
            }
        };
    }

    private static class CustomConfiguration implements CustomUserInputConfiguration, Defined, DataModelResetable {

        @Override
        public boolean isDefined() {
            return true;
        }

        @Override
        public void finalizeDataModelReset() {
        }

        @Override
        public boolean isFinalizeRequired() {
            return false;
        }
    }
}
