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

/**
 * Builds the installation node parts of one third-party driver.
 */
public interface DriverNodeBuilder {

    SwingInstallationNodeView<? extends InstallationNodeContribution> createView(ViewAPIProvider apiProvider, ImageIcon logo);

    CustomUserInputConfiguration createCustomConfiguration(DataModel dataModel);

    InstallationNodeContribution createNodeContribution(Consumer<ScriptWriter> scriptGenerator, SwingInstallationNodeView view);
}
