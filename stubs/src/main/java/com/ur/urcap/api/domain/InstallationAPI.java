// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.io.IOModel;
import com.ur.urcap.api.domain.resource.ControllableResourceModel;
import com.ur.urcap.api.domain.tcp.TCPModel;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;

public interface InstallationAPI {

    IOModel getIOModel();

    TCPModel getTCPModel();

    ValueFactoryProvider getValueFactoryProvider();

    ControllableResourceModel getControllableResourceModel();
}
