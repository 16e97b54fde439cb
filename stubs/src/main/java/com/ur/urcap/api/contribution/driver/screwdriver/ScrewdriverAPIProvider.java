// Stand-in for the host program's API, written for this project from the project's calls.
package com.ur.urcap.api.contribution.driver.screwdriver;

import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.io.IOModel;
import com.ur.urcap.api.domain.value.PoseFactory;

public interface ScrewdriverAPIProvider {

    SystemAPI getSystemAPI();

    PoseFactory getPoseFactory();

    IOModel getIOModel();
}
