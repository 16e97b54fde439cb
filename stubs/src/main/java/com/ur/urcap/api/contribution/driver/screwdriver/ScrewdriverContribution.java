// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.screwdriver;

import com.ur.urcap.api.contribution.driver.general.DriverContributionConfiguration;
import com.ur.urcap.api.contribution.driver.general.tcp.TCPConfiguration;
import com.ur.urcap.api.contribution.driver.general.userinput.CustomUserInputConfiguration;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.Locale;

/**
 * A third-party screwdriver driver, registered as an OSGi service.
 */
public interface ScrewdriverContribution {

    void configureContribution(DriverContributionConfiguration configuration);

    String getTitle(Locale locale);

    void configureScrewdriver(ScrewdriverConfiguration configuration, ScrewdriverAPIProvider apiProvider);

    void configureInstallation(CustomUserInputConfiguration configuration, SystemConfiguration systemConfiguration,
                               TCPConfiguration tcpConfiguration, ScrewdriverAPIProvider apiProvider);

    void generatePreambleScript(ScriptWriter writer);

    void generateStartScrewdriverScript(ScriptWriter writer, ScrewdriverParameters parameters);

    void generateStopScrewdriverScript(ScriptWriter writer, ScrewdriverParameters parameters);
}
