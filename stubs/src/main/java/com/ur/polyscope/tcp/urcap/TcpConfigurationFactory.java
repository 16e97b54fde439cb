// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.polyscope.tcp.urcap;

import com.ur.urcap.api.contribution.driver.general.tcp.TCPConfiguration;

public interface TcpConfigurationFactory {
    TCPConfiguration createTCPConfiguration(Class<?> contributionClass, String name);
}
